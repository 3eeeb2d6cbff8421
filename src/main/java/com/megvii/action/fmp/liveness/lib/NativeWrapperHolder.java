package com.megvii.action.fmp.liveness.lib;

public final class NativeWrapperHolder {
    /**
     * This field is public and assignable, and every caller of getInstance shares the same
     * NativeWrapper.
     */
    public NativeWrapper nativeWrapper;
    private static NativeWrapperHolder instance = null;

    private NativeWrapperHolder() {
        this.nativeWrapper = new NativeWrapper();
    }

    /**
     * Synchronized lazy creation, so only one instance is ever built even with concurrent callers.
     */
    public static synchronized NativeWrapperHolder getInstance() {
        if (instance == null) {
            instance = new NativeWrapperHolder();
        }
        return instance;
    }
}
