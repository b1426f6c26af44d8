/*
 * Runs on the CPU monitor's sampler thread, reading cumulative CPU counters each interval. The
 * change since the previous read becomes a busy percentage, which is fed into the monitor's
 * running average until the monitor's thread field is cleared.
 */
package com.gmail.mexp0624.MCtracker;

class CpuSampler implements Runnable {
  private boolean first = true;
  private long nextSampleTime = 0L;
  final CpuMonitor monitor;

  CpuSampler(CpuMonitor monitor) {
    this.monitor = monitor;
  }

  @Override
  public void run() {
    while (monitor.samplerThread != null) {
      if (nextSampleTime == 0L || System.currentTimeMillis() > nextSampleTime) {
        monitor.readProcStat();

        // The first read has no earlier counters to subtract from, so it only sets the baseline.
        if (first) {
          first = false; // Skip sampling
        } else {
          double diffIdle = monitor.idleTime - monitor.prevIdle;
          double diffTotal = monitor.totalTime - monitor.prevTotal;
          if (diffTotal != 0){
            // Busy share of the elapsed time: 200 total ticks with 150 idle give 100 * 50 / 200 =
            // 25%.
            monitor.cpuUsage = 100.0D * (diffTotal - diffIdle) / diffTotal;
          }else {
            monitor.cpuUsage = 0D;
          }
          monitor.addSample(monitor.cpuUsage);
        }

        monitor.prevTotal = monitor.totalTime;
        monitor.prevIdle = monitor.idleTime;

        nextSampleTime = System.currentTimeMillis() + (long)(monitor.sampleInterval * 1000);
      }
      try {
        Thread.sleep((long)(monitor.sampleInterval * 1000));
      } catch (InterruptedException ie) {}
    }
  }
}
