// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements LivingEntity {
  /** Nodes set on this player to true or false, standing in for a permissions plug-in. */
  public final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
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

  /** A node set on the player decides; else the default its plugin.yml declares; else op. */
  public boolean hasPermission(String name) {
    Boolean set = permissions.get(name);
    Object declared = Bukkit.getServer().getPermissionDefault(name);
    return set != null ? set : declared instanceof Boolean ? (Boolean) declared : op;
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
