package com.briviza.taqto;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TaqtoFeaturesTest {

    /**
     * TaqtoFeatures asks the manager that the provider registered for Togglz builds, where every
     * feature starts switched off.
     */
    @Test
    void featuresAnswerThroughRegisteredProvider() {
        for (TaqtoFeatures feature : TaqtoFeatures.values()) {
            assertFalse(feature.isActive());
        }
    }
}
