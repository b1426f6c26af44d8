// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
  /** First run after delay ticks, then every period ticks, on the server's main thread. */
  public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
    plugin.getServer().schedule(this, delay, period);
  }
}
