// Stand-in for the game server's API, which no registry here serves.
package org.bukkit;

public enum ChatColor {
  GREEN('a'), AQUA('b'), RED('c'), UNDERLINE('n'), RESET('r');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }
}
