/*
 * Plain stand-in for the native face liveness engine behind FVSdk (a native library that can't be
 * had): it takes an action as done once the preview's brightness in the frame centre has changed
 * enough since the action began, i.e. something moved in front of the camera.
 */
package com.lianlian.face;

public class LiveEngine {
    private static final int THRESHOLD = 12;
    private int baseline = -1;

    /** Starts a new action: the next frame becomes the baseline. */
    public void reset() {
        baseline = -1;
    }

    /** Feeds one NV21 preview frame; true once the frame differs enough from the baseline. */
    public boolean feed(byte[] nv21, int width, int height) {
        long sum = 0;
        int count = 0;
        for (int y = height / 4; y < height * 3 / 4; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                sum += nv21[y * width + x] & 0xff;
                count++;
            }
        }
        int mean = count == 0 ? 0 : (int) (sum / count);
        if (baseline < 0) {
            baseline = mean;
            return false;
        }
        return Math.abs(mean - baseline) >= THRESHOLD;
    }
}
