package com.lorritor.util;

/**
 * Liveness actions and safety levels of the face liveness engine.
 */
public class FVSdk {
    public enum LivingType {
        BLINK, SMILE, TURN_LEFT, TURN_RIGHT, SHAKE_HEAD
    }

    /**
     * Only the high safety mode is defined, so every caller uses FVSafeHighMode.
     */
    public enum FvSafeMode {
        FVSafeHighMode
    }
}
