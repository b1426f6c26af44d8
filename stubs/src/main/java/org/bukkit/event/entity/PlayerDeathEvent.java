// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
  private String deathMessage;

  public PlayerDeathEvent(String deathMessage) {
    this.deathMessage = deathMessage;
  }

  public String getDeathMessage() {
    return deathMessage;
  }

  /** null: the message is sent to no player. */
  public void setDeathMessage(String deathMessage) {
    this.deathMessage = deathMessage;
  }
}
