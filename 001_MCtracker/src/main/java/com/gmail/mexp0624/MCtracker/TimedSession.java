package com.gmail.mexp0624.MCtracker;

import org.bukkit.command.CommandSender;

/**
 * Has the info report printed to one sender every intervalSeconds, timed on its own thread, until
 * cancelled.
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

    // Waits for any report being handed to the main thread; once this returns, the runnable sees a
    // null sender and hands on no more.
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
