package com.gmail.mexp0624.MCtracker;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs every server tick, measuring wall-clock ms between runs, and keeps mean, max and variance
 * over the last 12000 ticks (10 min at 20 TPS).
 */
class TickMonitor extends BukkitRunnable {
  public double lastTickTime = 0.0;
  public long lastTickDuration = 0;
  /**
   * The first recorded tick replaces this value entirely, since it is divided by a count of 1.
   */
  public double average = 50.0;
  public double maxTick = 0.0;
  public long tickCount = 0;

  private double sumSqDev = 0.0;
  private long lastTimestamp = 0L;
  private long now = System.currentTimeMillis();
  private final long window[] = new long[12000];
  private int windowIndex = 0;
  final SysInfo plugin;

  TickMonitor(SysInfo plugin) {
    this.plugin = plugin;
    reset();
  }

  public void run() {
    // A duration needs two runs, so the first run after start or reset only records the timestamp.
    if (lastTimestamp != 0) {
      now = System.currentTimeMillis();
      lastTickDuration = (now - lastTimestamp);
      lastTimestamp = now;
      recordTick(lastTickDuration);
    } else
      lastTimestamp = System.currentTimeMillis();
  }

  /**
   * The window is not cleared: in the filling phase entries are only written, so all are
   * overwritten before a rescan reads them.
   */
  public synchronized void reset() {
    lastTimestamp = 0L;
    now = System.currentTimeMillis();
    tickCount = 0;
    sumSqDev = 0.0;
    average = 50.0;
    windowIndex = 0;
    maxTick = 0.0;
  }

  public synchronized void recordTick(long elapsed) {
    if (tickCount < window.length) {
      /* Phase 1: Fill up the history array. */
      accumulate(elapsed);
      if (maxTick < elapsed) {
        maxTick = elapsed;
      }
    } else {
      /* Phase 2: The array is already filled, subtract old, add new. */
      double outgoing = window[windowIndex];
      replaceSample(outgoing, elapsed);

      // The max can only drop when the outgoing sample held it, which triggers a full 12000-entry
      // rescan.
      if (outgoing == maxTick) {
        // the removed sample was the maximum: rescan the rest plus the new sample
        maxTick = elapsed;
        for (int i = 0; i < window.length; i++) {
          // windowIndex still holds the outgoing sample, so it is skipped; the new sample is
          // already counted in maxTick.
          if (maxTick < window[i] && i != windowIndex)
            maxTick = window[i];
        }
      } else if (maxTick < elapsed) {
        maxTick = elapsed;
      }
    }
    window[windowIndex] = elapsed;
    windowIndex = (windowIndex + 1) % window.length;
  }

  /*
   * Formula for updating average in phase 1:
   *
   * new average = old average + (new value - old average) / #elements
   *
   * and for updating the sum of the squared deviation:
   *
   * new sumSqDev = sumSqDev + (new value - old average) * (new value - new average)
   */
  synchronized void accumulate(double newTick) {
    // Welford's online update: sumSqDev is the running sum of squared deviations from the mean.
    tickCount++;
    double diff = newTick - average;
    average += diff / tickCount;
    sumSqDev += diff * (newTick - average);
  }

  /*
   * Formula for updating average in phase 2:
   *
   * new average = old average + (new value - old value) / #elements
   *
   * The sum of the squared deviation is adjusted for the swapped sample as well.
   */
  synchronized void replaceSample(double oldTick, double newTick) {
    double delta = newTick - oldTick;
    double oldDeviation = oldTick - average;
    double newDeviation = newTick - average;
    // tickCount stays at 12000 in this phase, so tickCount - 1 is never zero.
    double diff0 = delta / tickCount;
    average += diff0;
    double newDeviationFromNewAverage = newTick - average;
    double diff1 = tickCount * (oldDeviation * oldDeviation - newDeviation * newDeviationFromNewAverage);
    diff1 /= tickCount - 1;
    double diff2 = delta * newDeviationFromNewAverage / (tickCount - 1);
    sumSqDev -= diff1;
    sumSqDev -= diff2;
  }

  /**
   * Sample variance with an n - 1 divisor; 0 until at least two ticks are recorded.
   */
  public double getVariance() {
    double sampleVar = 0D;
    if (tickCount > 1) {
      sampleVar = sumSqDev / (tickCount - 1);
    }
    return sampleVar;
  }

  public double getStdDev() {
    return Math.sqrt(getVariance());
  }
}
