package com.megvii.action.fmp.liveness.lib.b;

public final class e_2 {
    public com.megvii.action.fmp.liveness.lib.a.d_2 a;
    private static e_2 b = null;

    private e_2() {
        this.a = new com.megvii.action.fmp.liveness.lib.a.d_2();
    }

    /**
     * Synchronized lazy creation, so only one instance is ever built even with concurrent callers.
     */
    public static synchronized e_2 a() {
        if (b == null) {
            b = new e_2();
        }
        return b;
    }
}
