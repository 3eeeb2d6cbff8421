/*
 * Holds camera frames in a bounded deque between a producer calling put and a consumer calling
 * take, thinning input as the deque fills. put counts every incoming frame and keeps only those
 * whose count is a multiple of a step chosen from the current fill ratio. Kept frames are offered
 * without blocking, and take waits at most 200 ms for the oldest one.
 */
package com.cytalin.face.idcardcaptorsdk.capture.frame;

import com.cytalin.libcommon.util.LogUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 帧缓冲区.
 * 适当对每帧采样, 采样率基于缓冲区当前的存量动态变化.
 */

public class FrameBuffer {
    private LinkedBlockingDeque<FrameData> frames;
    private Long putCount = 0L;
    private int capacity;
    private long startTime = System.currentTimeMillis();

    public FrameBuffer(int capacity) {
        // Capacity must be at least 1, or the deque constructor throws IllegalArgumentException;
        // the same value is the denominator of the fill ratio.
        this.frames = new LinkedBlockingDeque<FrameData>(capacity);
        this.capacity = capacity;
    }

    /**
     * 是否对该帧进行保留. 采样间隔取决于缓冲区的填充比例.
     */
    private boolean shouldSample(long counter) {
        int sample_step;
        // For example, 6 frames in a buffer of capacity 10 gives 0.6 and a step of 2, so only even
        // counts are kept.
        double fillPercent = (float) this.frames.size() / this.capacity;
        // Below half full every frame is kept, from 50% to under 80% every second one, and at 80%
        // or more every third one.
        if (fillPercent < 0.5) {
            sample_step = 1;
        } else if (fillPercent >= 0.5 && fillPercent < 0.8) {
            sample_step = 2;
        } else if (fillPercent >= 0.8) {
            sample_step = 3;
        } else if (fillPercent >= 0.9) {
            sample_step = 4;
        } else {
            sample_step = 100000;
        }
        return (counter % sample_step == 0);
    }

    private boolean isWithinStartWindow() {
        return System.currentTimeMillis() < this.startTime;
    }

    public FrameData take() throws InterruptedException {
        if (this.frames == null) {
            return null;
        }

        FrameData data;
        try {
            // Waits up to 200 ms for the head of the deque; a null result means no frame arrived
            // in that time.
            data = this.frames.poll(200L, TimeUnit.MILLISECONDS);
        } catch (NullPointerException nullPtr) {
            LogUtil.error("FrameBuffer", "buffer take: ", nullPtr);
            return null;
        }
        if (data == null) {
            return null;
        }
        return data;
    }

    public boolean put(FrameData data) {
        if (this.frames == null) {
            return false;
        }
        boolean res = false;

        try {
            // The counter advances on every call, including for frames that are then dropped, so
            // the first frame tested has count 1.
            putCount++;
            boolean sample = shouldSample(putCount);
            boolean blocked = isWithinStartWindow();
            if (sample && !blocked) {
                // offer does not block: with the deque at capacity it returns false and the frame
                // is lost.
                res = this.frames.offer(data);
            }
        } catch (NullPointerException nullPtr) {
            LogUtil.error("FrameBuffer", "buffer put:", nullPtr);
            return false;
        }
        return res;
    }
}
