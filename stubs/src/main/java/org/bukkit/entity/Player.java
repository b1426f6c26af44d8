// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.entity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements LivingEntity {
  /** Permission nodes set on this player, standing in for a permissions plug-in. */
  public final Set<String> permissions = ConcurrentHashMap.newKeySet();
  private volatile boolean op;
  private volatile Location location;

  public Player(String name, Location location) {
    super(name, "[" + name + "] ");
    teleport(location);
  }

  public boolean isOp() {
    return op;
  }

  public void setOp(boolean op) {
    this.op = op;
  }

  public boolean isPermissionSet(String name) {
    return permissions.contains(name);
  }

  public World getWorld() {
    return location.getWorld();
  }

  public Location getLocation() {
    return location;
  }

  /** Loads the chunk the player then stands in. */
  public void teleport(Location location) {
    this.location = location;
    location.getWorld().getChunkAt(location);
  }
}
