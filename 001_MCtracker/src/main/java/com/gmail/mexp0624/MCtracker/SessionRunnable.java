package com.gmail.mexp0624.MCtracker;

import org.bukkit.Bukkit;

class SessionRunnable implements Runnable {
  final TimedSession session;

  SessionRunnable(TimedSession owner) {
    this.session = owner;
  }

  @Override
  public void run() {
    // A cancel made during the sleep only takes effect on waking, up to intervalSeconds later.
    while (this.session.thread != null) {
      synchronized (session.lock) {
        // Rechecked under the lock because cancel may run between the loop test and here.
        if (this.session.sender == null) {
          break;
        }
        // Worlds and entities may only be read on the main thread, so the report is printed there;
        // a report still waiting when cancel runs finds the sender null and prints nothing.
        Bukkit.getScheduler().runTask(session.plugin, () -> {
          if (session.sender != null) {
            session.plugin.printInfo(session.sender);
          }
        });
      }

      try {
        Thread.sleep(this.session.intervalSeconds * 1000);
      } catch (InterruptedException e) {
        break;
      }
    }
  }
}
