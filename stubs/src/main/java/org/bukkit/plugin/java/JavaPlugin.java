// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
  private final Server server = Bukkit.getServer();

  public void onEnable() {
  }

  public void onDisable() {
  }

  /** false: the sender gets the command's usage. */
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  public Server getServer() {
    return server;
  }
}
