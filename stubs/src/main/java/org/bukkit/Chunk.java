// Stand-in for the game server's API, which no registry here serves.
package org.bukkit;

public class Chunk {
  private final int x, z;

  Chunk(int x, int z) {
    this.x = x;
    this.z = z;
  }

  public int getX() {
    return x;
  }

  public int getZ() {
    return z;
  }
}
