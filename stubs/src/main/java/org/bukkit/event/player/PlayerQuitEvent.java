// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {
  private final Player player;

  public PlayerQuitEvent(Player player) {
    this.player = player;
  }

  public Player getPlayer() {
    return player;
  }
}
