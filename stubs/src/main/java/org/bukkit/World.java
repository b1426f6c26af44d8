// Stand-in for the game server's API, which no registry here serves.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class World {
  private final String name;
  private final long seed;
  private final Server server;
  private final Map<String, Chunk> loadedChunks = new ConcurrentHashMap<>();

  World(String name, long seed, Server server) {
    this.name = name;
    this.seed = seed;
    this.server = server;
  }

  public String getName() {
    return name;
  }

  public long getSeed() {
    return seed;
  }

  /** The players in this world are its only entities; only the main thread may read them. */
  public List<LivingEntity> getLivingEntities() {
    if (Thread.currentThread() != server.mainThread) {
      throw new IllegalStateException("Asynchronous entity access!");
    }
    List<LivingEntity> living = new ArrayList<>();
    for (Player player : server.getOnlinePlayers()) {
      if (player.getWorld() == this) {
        living.add(player);
      }
    }
    return living;
  }

  public List<Entity> getEntities() {
    return new ArrayList<>(getLivingEntities());
  }

  public Chunk[] getLoadedChunks() {
    return loadedChunks.values().toArray(new Chunk[0]);
  }

  /** Chunk coordinates are block coordinates floored by 16; the chunk stays loaded from then on. */
  public Chunk getChunkAt(Location location) {
    int x = Math.floorDiv((int) Math.floor(location.x), 16);
    int z = Math.floorDiv((int) Math.floor(location.z), 16);
    return loadedChunks.computeIfAbsent(x + "," + z, key -> new Chunk(x, z));
  }
}
