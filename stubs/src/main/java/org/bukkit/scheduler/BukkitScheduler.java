// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  private final Queue<Runnable> due = new ConcurrentLinkedQueue<>();

  /** Any thread may call this; the task runs once on the main thread at the next tick. */
  public void runTask(JavaPlugin plugin, Runnable task) {
    due.add(task);
  }

  /** The server calls this at each tick. */
  public void runDue() {
    for (Runnable task; (task = due.poll()) != null;) {
      task.run();
    }
  }
}
