// Stand-in for the game server's API, which no registry here serves.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Prints each message on the console behind its prefix and keeps it, so that tests can read it. */
public class CommandSender {
  public final List<String> messages = new CopyOnWriteArrayList<>();
  private final String name;
  private final String prefix;

  public CommandSender(String name, String prefix) {
    this.name = name;
    this.prefix = prefix;
  }

  public String getName() {
    return name;
  }

  public void sendMessage(String message) {
    messages.add(message);
    System.out.println(prefix + message);
  }
}
