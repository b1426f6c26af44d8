package com.gmail.mexp0624.MCtracker;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Measures whole-machine CPU use from the Linux /proc/stat counters on a background thread and
 * keeps a 300-sample moving average.
 */
class CpuMonitor {
  public double sampleInterval = 2D;
  long prevTotal = 0;
  long prevIdle = 0;
  public double cpuUsage = 0;
  public double average = 0;
  private static final String PROC_STAT_PATH = "/proc/stat";
  volatile Thread samplerThread = null;
  long totalTime = 0;
  long idleTime = 0;
  public long sampleCount = 0;
  private final double samples[] = new double[300]; /* Sampling data for averaging. */
  private int sampleIndex = 0; /* Index of next sample. */
  final SysInfo plugin;

  CpuMonitor(SysInfo plugin) {
    this.plugin = plugin;
  }

  /**
   * Returns false when /proc/stat cannot be read; a second call does not start a second sampler.
   */
  public boolean startSampling() {
    File file = new File(PROC_STAT_PATH);
    if (file.isFile() && file.canRead()) {
      System.out.println("[MCtracker] /proc/stat exist!");
    } else {
      System.out.println("[MCtracker] /proc/stat not exist!");
      return false;
    }
    if (samplerThread != null) {
      return true;
    }

    samplerThread = new Thread(new CpuSampler(this));
    samplerThread.start();
    return true;
  }

  final void readProcStat() {
    String line;
    String[] tokens;
    try {
      RandomAccessFile procStatFile = new RandomAccessFile(PROC_STAT_PATH, "r");

      line = procStatFile.readLine();
      if (line != null) {
        // Collapsing runs of spaces makes tokens[0] "cpu" and tokens[1..] the counters, with idle
        // at 4 and iowait at 5.
        tokens = line.replaceAll(" +", " ").split(" ");
        // totalTime is the sum of all counters; idleTime counts idle plus iowait as not busy.
        totalTime = 0;
        for (int i = 1; i < tokens.length; i++) {
          totalTime += Long.parseLong(tokens[i]);
        }
        // idle + iowait columns
        idleTime = Long.parseLong(tokens[4]) + Long.parseLong(tokens[5]);
      }
      procStatFile.close();
    } catch (IOException e) {
      // A failed read leaves both totals unchanged, so that interval computes as 0%.
      e.printStackTrace();
    }
  }

  /**
   * For the first 300 samples the average is a running mean; after that it is the mean of the
   * latest 300.
   */
  synchronized void addSample(double in) {
    if (sampleCount < samples.length) {
      /* Phase 1: Fill up the history array. */
      updateAverage(in);
    } else {
      /* Phase 2: The array is already filled, subtract old, add new. */
      adjustAverage(samples[sampleIndex], in);
    }
    /* Now replace old sample with the new one. */
    samples[sampleIndex] = in;
    /* Move index cyclically. */
    sampleIndex = (sampleIndex + 1) % samples.length;
  }

  /*
   * Formula for updating average in phase 1:
   *
   * new average = old average + (new value - old average) / #elements
   */
  synchronized void updateAverage(double newSample) {
    sampleCount++;
    double diff = newSample - this.average;
    this.average += diff / sampleCount;
  }

  /*
   * Formula for updating average in phase 2:
   *
   * new average = old average + (new value - old value) / #elements
   */
  synchronized void adjustAverage(double oldSample, double newSample) {
    double delta = newSample - oldSample;
    // sampleCount stays at 300 here, e.g. replacing 10 with 40 raises the average by 30 / 300 =
    // 0.1.
    double diff = delta / sampleCount;
    this.average += diff;
  }
}
