package com.cytalin.face.livenessdetectorsdk.config;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import com.cytalin.libcommon.util.LogUtil;

/**
 * 帧缓存类，用于缓存帧
 */
public class FrameBuffer {
  /** 缓冲区 */
  private LinkedBlockingDeque<FrameConfig> queue = null;

  /** 缓冲区容量 */
  private int capacity = 0;

  /** 早于此时间时不接受新帧，初始化为创建时间 */
  private long startMillis = System.currentTimeMillis();

  /** 累计尝试放入缓冲区的帧数 */
  private Long putCount = 0L;

  /**
   * 构造函数
   * @param capacity 缓冲区容量
   */
  public FrameBuffer(int capacity) {
    // The deque is bounded, so offer returns false once capacity is reached instead of blocking. A
    // capacity of 0 or less throws here.
    queue = new LinkedBlockingDeque<FrameConfig>(capacity);
    this.capacity = capacity;
  }

  /**
   * 当前时间是否早于 startMillis
   */
  private boolean isBeforeStart() {
    long currentTime = System.currentTimeMillis();
    // Frames are refused while the current time is before startMillis. It is set to the
    // creation time, so new frames are accepted at once.
    return currentTime < startMillis ? true : false;
  }

  // 控制锁
  private Object lock = new Object();

  /**
   * 向缓冲区中加入一帧
   * @param config 待加入的帧的参数
   * @return 是否添加成功
   */
  public boolean offerFrame(FrameConfig config) {
    if (queue == null) return false;
    try {
      // putCount grows even for refused frames, so the thinning pattern follows attempts, not
      // stored frames.
      putCount++;
      boolean isAccepted = shouldAcceptFrame(putCount);
      boolean isBeforeStart = isBeforeStart();
      // Frames rejected by thinning or the start time are dropped without waiting.
      return isAccepted && !isBeforeStart ? queue.offer(config) : false;
    } catch (NullPointerException e) {
      LogUtil.logException("FrameBuffer", "buffer put:", e);
    }
    return false;
  }

  /**
   * 清空缓冲区
   */
  public void clear() {
    if (queue == null) return;
    // Only clear holds this lock, so offer and take can still run during a clear.
    synchronized (lock) {
      try {
        queue.clear();
      } catch (NullPointerException e) {
      }
    }
  }

  /**
   * 从缓冲区中取出一帧
   * @return 取出的帧，如200ms内缓冲区中没有帧，返回null
   */
  public FrameConfig takeFrame() throws InterruptedException {
    if (queue == null) return null;
    try {
      // Waits at most 200 ms. A null return means a timeout, not the end of the stream.
      FrameConfig config = queue.poll(200, TimeUnit.MILLISECONDS);//最多等待200ms，取出后删除元素
      return config == null ? null : config;
    } catch (NullPointerException e) {
      LogUtil.logException("FrameBuffer", "buffer take: ", e);
    }
    return null;
  }

  /**
   * 根据缓冲区的填充比例和放入次数决定此次是否接受该帧
   *
   * @param count 累计尝试放入的帧数
   * @return 是否接受该帧
   */
  private boolean shouldAcceptFrame(long count) {
    // Cast to float so the division is not integer; for example, 5 of 10 gives 0.5.
    double fillPercent = queue.size() / (float) capacity;
    if (fillPercent < 0.5) {
      return true;
    }
    // Below 50% full every frame is kept. From 50% to 80% every 2nd attempt is kept, and from 80%
    // up every 3rd. The 0.9 and 100000 branches are never reached because the 0.8 test matches
    // first.
    int mod = fillPercent >= 0.5 && fillPercent < 0.8 ? 2 : fillPercent >= 0.8 ? 3 : fillPercent >= 0.9 ? 4 : 100000;
    return (count % mod == 0);
  }


}
