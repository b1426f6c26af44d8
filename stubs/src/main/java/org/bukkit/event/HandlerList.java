// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
  public static void unregisterAll(Listener listener) {
    Bukkit.getPluginManager().unregisterEvents(listener);
  }
}
