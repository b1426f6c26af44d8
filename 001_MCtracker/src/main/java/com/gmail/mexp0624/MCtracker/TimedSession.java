package com.gmail.mexp0624.MCtracker;

import org.bukkit.command.CommandSender;

/**
 * Prints the info report to one sender on its own thread every intervalSeconds until cancelled.
 */
class TimedSession {
  public int intervalSeconds = 600;
  Thread thread = null;
  CommandSender sender = null;
  Object lock = new Object();
  final SysInfo plugin;

  TimedSession(SysInfo plugin, CommandSender sender) {
    this.plugin = plugin;
    this.sender = sender;
  }

  TimedSession(SysInfo plugin, CommandSender sender, int secconds) {
    this.plugin = plugin;
    this.sender = sender;
    this.intervalSeconds = secconds;
  }

  public void cancel() {

    // Waits for any print in progress; once this returns, the runnable sees a null sender and
    // prints no more.
    synchronized (lock) {
      this.sender = null;
      this.thread = null;
    }
  }

  public void launch() {
    thread = new Thread(new SessionRunnable(this));
    thread.start();
  }
}
