/*
 * Static helpers that each build a new, unconfigured step object with default settings. Callers
 * then configure and link the returned step themselves.
 */
package com.lorritor.component;

public class AuthComponentFactory {
    public static OCRComponent getOcrComponenet() {
        return new OCRComponent();
    }

    public static CompareComponent getCompareComponent() {
        return new CompareComponent();
    }

    public static VedioComponent getVedioComponent() {
        return new VedioComponent();
    }

    public static LivingComponent getLivingComponent() {
        return new LivingComponent();
    }

    public static VerifyComponent getVerifyComponent() {
        return new VerifyComponent();
    }

}
