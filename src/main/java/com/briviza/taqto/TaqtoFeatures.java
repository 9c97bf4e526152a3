/*
 * Declares the application's toggles as enum constants; each one answers isActive by asking
 * whichever manager FeatureContext currently returns, so results follow that manager's stored
 * state.
 */
package com.briviza.taqto;

import org.togglz.core.Feature;
import org.togglz.core.annotation.Label;
import org.togglz.core.context.FeatureContext;

/** List of application features; each one is checked through isActive().
 */
public enum TaqtoFeatures implements Feature {

    // placeholder first feature
    @Label("Insert feature name here")
    NONE,
    SUBSERVER;

    public boolean isActive() {
        return FeatureContext.getFeatureManager().isActive (this);
    }
}
