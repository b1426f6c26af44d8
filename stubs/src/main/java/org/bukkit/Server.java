// Stand-in for the game server: loads plug-in jars, runs 20 ticks a second and takes typed console
// lines. It is not the real server, which no registry here serves.
package org.bukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
  private final World world;
  private final List<Player> players = new CopyOnWriteArrayList<>();
  private final PluginManager pluginManager = new PluginManager();
  private final CommandSender console = new CommandSender("CONSOLE", "");
  private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
  private final Map<String, Command> commands = new HashMap<>();
  private final Map<String, JavaPlugin> executors = new HashMap<>();
  private final Map<String, Object> permissionDefaults = new HashMap<>();
  private final BukkitScheduler scheduler = new BukkitScheduler();
  /** The thread that made the server and ticks it. */
  final Thread mainThread = Thread.currentThread();
  /** Scheduled tasks: the tick each is next due, and its period. */
  private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
  private long currentTick = 0;

  public Server(long seed) {
    world = new World("world", seed, this);
    Bukkit.server = this;
  }

  /**
   * Fixed at 20 in this stub; the real server returns its configured player limit.
   */
  public int getMaxPlayers() {
    return 20;
  }

  public List<Player> getOnlinePlayers() {
    return players;
  }

  public List<World> getWorlds() {
    return Arrays.asList(world);
  }

  public World getWorld(String name) {
    return world.getName().equals(name) ? world : null;
  }

  /**
   * An unknown name throws in this stub, whereas Bukkit's getPlayer returns null and also matches
   * online names by prefix, ignoring case.
   */
  public Player getPlayer(String name) {
    for (Player player : players) {
      if (player.getName().equals(name)) {
        return player;
      }
    }
    throw new IllegalArgumentException("No player " + name + " is online.");
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public CommandSender getConsoleSender() {
    return console;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  /** The default of a permission node that a plugin.yml declares, or null. */
  public Object getPermissionDefault(String name) {
    return permissionDefaults.get(name);
  }

  /** Loads the plug-in in a jar or classes folder: its plugin.yml, its main class and commands. */
  public JavaPlugin load(String path) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] { Paths.get(path).toUri().toURL() },
        getClass().getClassLoader());
    Map<String, Object> description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new Yaml().load(in);
    }
    JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
        .getDeclaredConstructor().newInstance();
    Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
    for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
      commands.put(entry.getKey(), new Command(entry.getKey(), (String) entry.getValue().get("usage")));
      executors.put(entry.getKey(), plugin);
    }
    Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
    if (permissions != null) {
      permissions.forEach((node, settings) -> permissionDefaults.put(node, settings.get("default")));
    }
    plugins.add(plugin);
    plugin.onEnable();
    System.out.println("Enabled " + description.get("name") + " v" + description.get("version"));
    return plugin;
  }

  public void disable() {
    for (JavaPlugin plugin : plugins) {
      plugin.onDisable();
    }
  }

  public void schedule(Runnable task, long delay, long period) {
    tasks.put(task, new long[] { currentTick + delay, period });
  }

  /** One tick: runs the tasks that are due. */
  public void tick() {
    currentTick++;
    scheduler.runDue();
    for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
      if (task.getValue()[0] <= currentTick) {
        task.getValue()[0] += task.getValue()[1];
        task.getKey().run();
      }
    }
  }

  public boolean dispatchCommand(CommandSender sender, String commandLine) {
    String[] words = commandLine.trim().split(" +");
    String label = words[0].toLowerCase();
    Command command = commands.get(label);
    if (command == null) {
      sender.sendMessage("Unknown command.");
      return false;
    }
    try {
      if (!executors.get(label).onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
        // The usage is sent as one message, exactly as plugin.yml gives it; Bukkit replaces
        // <command> with the label, splits the usage into lines and sends nothing when it is
        // empty.
        sender.sendMessage(command.getUsage());
      }
    } catch (Throwable e) {
      sender.sendMessage("An internal error occurred while attempting to perform this command");
      e.printStackTrace();
    }
    return true;
  }

  /** One typed console line: a player action, stop, or a command run by the console. */
  public void console(String line) {
    String[] words = line.trim().split(" +");
    switch (words[0]) {
      case "join":
        players.add(new Player(words[1], new Location(world, 0, 64, 0)));
        break;
      case "op":
        getPlayer(words[1]).setOp(true);
        break;
      case "perm":
        getPlayer(words[1]).permissions.put(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
        break;
      case "tp":
        getPlayer(words[1]).teleport(
            new Location(world, Double.parseDouble(words[2]), 64, Double.parseDouble(words[3])));
        break;
      case "as":
        dispatchCommand(getPlayer(words[1]), line.trim().split(" +", 3)[2]);
        break;
      case "kill":
        PlayerDeathEvent death = new PlayerDeathEvent(getPlayer(words[1]).getName() + " died");
        pluginManager.callEvent(death);
        if (death.getDeathMessage() != null) {
          for (Player player : players) {
            player.sendMessage(death.getDeathMessage());
          }
          System.out.println(death.getDeathMessage());
        }
        break;
      case "quit":
        pluginManager.callEvent(new PlayerQuitEvent(getPlayer(words[1])));
        players.remove(getPlayer(words[1]));
        break;
      case "stop":
        disable();
        System.exit(0);
        break;
      default:
        dispatchCommand(console, line);
    }
  }

  /** Arguments: the plug-in jars. The world's seed is the system property level-seed. */
  public static void main(String[] args) throws Exception {
    System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
    Server server = new Server(Long.getLong("level-seed", 0L));
    for (String jar : args) {
      server.load(jar);
    }
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for (String line; (line = in.readLine()) != null;) {
          lines.add(line);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      lines.add("stop");
    });
    reader.setDaemon(true);
    reader.start();
    for (long next = System.nanoTime();; next += 50_000_000L) {
      server.tick();
      for (String line; (line = lines.poll()) != null;) {
        if (line.isBlank()) {
          continue;
        }
        try {
          server.console(line);
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
      }
      Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
    }
  }
}
