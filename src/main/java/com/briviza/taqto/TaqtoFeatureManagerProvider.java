/*
 * Supplies Togglz with one shared feature manager built over the TaqtoFeatures enum, whose state
 * lives only in memory. The manager is created lazily inside a nested holder class the first time
 * getFeatureManager runs, and every registered feature is switched off before it is handed out.
 */
package com.briviza.taqto;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.togglz.core.Feature;
import org.togglz.core.manager.FeatureManager;
import org.togglz.core.manager.FeatureManagerBuilder;
import org.togglz.core.repository.FeatureState;
import org.togglz.core.repository.StateRepository;
import org.togglz.core.repository.mem.InMemoryStateRepository;
import org.togglz.core.spi.FeatureManagerProvider;
import org.togglz.core.user.NoOpUserProvider;

/** Singleton feature manager:
 *
 * Every feature is disabled at creation; states are held in memory only.
 */
public class TaqtoFeatureManagerProvider implements FeatureManagerProvider {

    // true => all features are set 'Disabled' when the manager is created
    private static final boolean DISABLE_ALL_FEATURES = true;

    private static final String FEATURE_STATE_FILE = "data/features.properties";

    private static class TaqtoFeatureManagerHolder {

        static final FeatureManager INSTANCE;
        static {
            Path stateFilePath = Paths.get(FEATURE_STATE_FILE);
            Files.exists(stateFilePath);

            // feature states are kept in memory for the session only
            StateRepository stateRepository;
            stateRepository = new InMemoryStateRepository();
            // The builder registers the enum's constants as the feature set and stores state in
            // the in-memory repository, so nothing survives a restart.
            INSTANCE = new FeatureManagerBuilder()
                                  .featureEnum (TaqtoFeatures.class)
                                  .stateRepository (stateRepository)
                                  .userProvider (new NoOpUserProvider())         // no user repository is used in our app
                                  .build();

            // set each feature disabled
            if (DISABLE_ALL_FEATURES) {
                for (Feature feature : INSTANCE.getFeatures()) {
                    FeatureState disabledFeatureState = new FeatureState (feature, false);
                    // Writing an explicit false state makes isActive report off for each feature,
                    // such as NONE and SUBSERVER, until something sets it again.
                    INSTANCE.setFeatureState (disabledFeatureState);
                }
            }
        }
    }

    @Override
    public FeatureManager getFeatureManager() {
        // Holder class initialization runs once, on this first access, and the JVM guards it so
        // that concurrent callers see one instance.
        return TaqtoFeatureManagerHolder.INSTANCE;
    }

    @Override
    public int priority() {
        // Togglz compares this value with other providers' values when more than one provider is
        // found.
        return 30;
    }


}
