/*
 * Plugin entry point that ties the measurements to the /sysinfo command. On enable it starts a
 * per-tick timing task and, when the Linux CPU counter file is readable, a CPU sampler thread. The
 * command prints a one-off report built from both plus JVM memory and world counts, resets tick
 * statistics, or starts and stops repeating reports held per sender in the sessions map. Disabling
 * stops the sampler and cancels every session.
 */
package com.gmail.mexp0624.MCtracker;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SysInfo extends JavaPlugin implements Listener {
  public static SysInfo instance = null;
  public FileConfiguration config = null;
  public TickMonitor tickMonitor = new TickMonitor(this);
  int maxPlayers;
  public CpuMonitor cpuMonitor = new CpuMonitor(this);
  boolean cpuAvailable;
  public HashMap<String, TimedSession> sessions = new HashMap<>();

  @Override
  public void onEnable() {
    instance = this;
    Bukkit.getPluginManager().registerEvents(this, this);

    this.maxPlayers = getServer().getMaxPlayers();

    // The first run comes 600 ticks after enable, then one runs every tick; the monitor's first
    // run only records a timestamp.
    tickMonitor.runTaskTimer(instance, 600L, 1L);

    // False when the counter file is missing or unreadable; then no sampler thread exists and the
    // CPU line is left out of reports.
    cpuAvailable = cpuMonitor.startSampling();
  }

  @Override
  public void onDisable() {
    HandlerList.unregisterAll(instance);
    // The sampler loop checks this field on each pass, so clearing it ends the thread within about
    // one interval.
    cpuMonitor.samplerThread = null;
    for (TimedSession session : sessions.values()) {
      session.cancel();
    }
  }

  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent event) {
    // A quitting player's repeating report is cancelled, looked up by name as in start.
    stop(event.getPlayer());
  }

  @SuppressWarnings("unused")
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    int sec;
    if (sender instanceof Player) {
      Player player = (Player) sender;
      // A player needs the permission granted, or op; console and other non-player senders are not
      // checked.
      if (!player.hasPermission("mctracker.command.use") && !player.isOp()) {
        sender.sendMessage("§6You can't use this command.");
        return true;
      }
    }
    if (args.length >= 3) {
      printUsage(sender);
      return true;
    }

    if (args.length == 2) {
      if (args[0].equalsIgnoreCase("start")) {
        sec = 600;
        try {
          // Unparsable seconds fall back to 600, and anything below 5 is raised to 5: "start abc"
          // gives 600, "start 2" gives 5.
          sec = Integer.parseInt(args[1]);
          if (sec < 5) {
            sec = 5;
          }
        } catch (NumberFormatException e) {
        }
        start(sender, sec);
      } else if (args[0].equalsIgnoreCase("stop")) {
        stop(sender);
      } else {
        printUsage(sender);
      }
      return true;
    }

    if (args.length == 1) {
      if (args[0].equalsIgnoreCase("reset")) {
        // Only the tick statistics are cleared; the CPU samples keep their average.
        tickMonitor.reset();
        sender.sendMessage("§asysinfo reset!");
      } else if (args[0].equalsIgnoreCase("start")) {
        startDefault(sender);

      } else if (args[0].equalsIgnoreCase("stop")) {
        stop(sender);

      } else {
        printUsage(sender);
      }
      return true;
    }

    if (args.length == 0) {
      printInfo(sender);
      return true;
    }
    return true;
  }

  public void printInfo(CommandSender sender) {
    int cpucores = Runtime.getRuntime().availableProcessors();
    long memfree = Runtime.getRuntime().freeMemory();
    long memmax = Runtime.getRuntime().maxMemory();
    long memtotal = Runtime.getRuntime().totalMemory();
    int players = getServer().getOnlinePlayers().size();
    int elist = 0;
    int eall = 0;
    int loaded = 0;
    for (World world : getServer().getWorlds()) {
      // Living entities are counted apart from all entities, so the report shows living / total
      // summed over every loaded world.
      elist += world.getLivingEntities().size();
      eall += world.getEntities().size();
      loaded += world.getLoadedChunks().length;
    }

    sender.sendMessage("§6=========== info ===========");
    // Average tick time in milliseconds converted to ticks per second: 50 ms gives 1000 / 50 =
    // 20.00.
    sender.sendMessage("§6Avg TPS: §a" + String.format("%.2f", 1000.0D / tickMonitor.average));
    sender.sendMessage("§6Avg tickTime: §a" + String.format("%.2f", tickMonitor.average) + " ms");
    sender.sendMessage("§6Max tickTime: §a" + String.format("%.0f", tickMonitor.maxTick) + " ms");
    sender.sendMessage("§6Variance: §a" + String.format("%.4f", tickMonitor.getVariance()));
    sender.sendMessage("§6StdDev: §a" + String.format("%.2f", tickMonitor.getStdDev()) + " ms");
    sender.sendMessage("§6Entities: §a" + elist + " / " + eall);
    sender.sendMessage("§6Players: §a" + players + " / " + maxPlayers);
    sender.sendMessage("§6LoadedChunks: §a" + loaded);
    // Used heap is allocated minus free, and dividing by 1048576 gives MB, so 512 MB allocated
    // with 128 MB free shows 384.00(512.00/max).
    sender.sendMessage(
        "§6Memory [used(allocated/max)]: §a" +
            String.format("%.2f", (memtotal - memfree) / 1048576.0F) +
            "(" + String.format("%.2f", memtotal / 1048576.0F) +
            "/" + String.format("%.2f", memmax / 1048576.0D) + ") MB");
    sender.sendMessage("§6Processors: §a" + cpucores);

    if (cpuAvailable) {
      // The second figure is the monitor's rolling mean over its 300-slot buffer, which at the
      // default 2 s interval spans the 10 minutes in the label.
      sender.sendMessage("§6CPU usage (" + cpuMonitor.sampleInterval + "s,10min): §a" +
          String.format("%.2f", cpuMonitor.cpuUsage) + ", " +
          String.format("%.2f", cpuMonitor.average) + " (%)");
    }

  }

  public void printUsage(CommandSender sender) {

    sender.sendMessage("§6Usage:" + " §c/sysinfo [reset]");
    sender.sendMessage("§6Usage:" + " §c/sysinfo [start | stop] <time(sec)>");
  }

  public void startDefault(CommandSender sender) {
    start(sender, 600);

  }

  /**
   * Each player has at most one session under their name, and all non-player senders share the
   * "[Console]" key; a session already under the key is cancelled and replaced.
   */
  public void start(CommandSender sender, int sec) {
    if (sender instanceof Player) {
      Player player = (Player) sender;
      String name = player.getName();
      if (sessions.containsKey(name)) {
        sessions.get(name).cancel();
        sessions.remove(name);
      }
      TimedSession session = new TimedSession(this, sender, sec);
      sessions.put(name, session);
      session.launch();
    } else {
      if (sessions.containsKey("[Console]")) {
        sessions.get("[Console]").cancel();
        sessions.remove("[Console]");
      }
      TimedSession session = new TimedSession(this, sender, sec);
      sessions.put("[Console]", session);
      session.launch();
    }

  }

  public void stop(CommandSender sender) {
    if (sender instanceof Player) {
      Player player = (Player) sender;
      String name = player.getName();

      if (sessions.containsKey(name)) {
        sessions.get(name).cancel();
        sessions.remove(name);
      }
    } else {
      if (sessions.containsKey("[Console]")) {
        sessions.get("[Console]").cancel();
        sessions.remove("[Console]");
      }
    }

  }
}
