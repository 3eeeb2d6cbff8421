package org.vellevio.devicefp.exception;

/**
 * <p>
 *     设备指纹异常
 * </p>
 * <p>
 *     传入的参数不合法时将抛 FPException 异常
 * </p>
 */
public class FPException extends RuntimeException {
    /**
     * Thrown unchecked, so callers are not forced to catch invalid-argument failures.
     */
    public FPException(String message) {
        super(message);
    }
}
