/*
 * Stand-in for the liveness SDK's wrapper of its native library, which is not available here.
 * Only the holder NativeWrapperHolder creates it; no native call is made through it.
 */
package com.megvii.action.fmp.liveness.lib;

public final class NativeWrapper {
}
