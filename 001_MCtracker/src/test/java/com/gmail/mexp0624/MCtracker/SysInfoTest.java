/*
 * Drives the sysinfo plug-in through the test server. Each test builds a fresh server seeded with
 * 12345, loads the compiled plug-in from target/classes and adds alex as op. It then types console
 * lines, dispatches commands or ticks the server, and reads the messages each sender kept. Tests
 * also reach into plug-in state: the sessions map keyed by sender name, and the tick and CPU
 * monitors. Monitors are also built directly so their statistics can be checked against a plain
 * recomputation.
 */
package com.gmail.mexp0624.MCtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SysInfoTest {
  private static final String HEADER = "§6=========== info ===========";
  private static final List<String> USAGE = Arrays.asList("§6Usage: §c/sysinfo [reset]",
      "§6Usage: §c/sysinfo [start | stop] <time(sec)>");
  private Server server;
  private SysInfo plugin;
  private CommandSender console;

  @Before
  public void enable() throws Exception {
    server = new Server(12345);
    plugin = (SysInfo) server.load("target/classes");
    console = server.getConsoleSender();
    server.console("join alex");
    server.console("op alex");
  }

  @After
  public void stopSessions() {
    // Runs after every test, even a failing one, so that no session a test opened keeps sending
    // timed reports into the next test.
    for (TimedSession session : plugin.sessions.values()) {
      session.cancel();
    }
  }

  private List<String> alex() {
    return server.getPlayer("alex").messages;
  }

  /** Ticks the server for about ms milliseconds, as its main thread does. */
  private void tickFor(long ms) throws InterruptedException {
    // The loop ends by wall-clock time, not by a tick count, so 500 ms gives about 10 ticks at 50
    // ms sleeps, and fewer on a slow machine.
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
      server.tick();
    }
  }

  @Test
  public void enableSchedulesTickMonitorAfter600TicksAndStartsCpuSampler() throws Exception {
    for (int i = 0; i < 601; i++) {
      server.tick();
    }
    // the run at tick 600 only takes the time, the one at tick 601 records the first tick
    assertEquals(1, plugin.tickMonitor.tickCount);
    assertTrue(plugin.cpuAvailable);
    // The CPU sampler works on its own thread, so the test polls up to 50 times at 100 ms, five
    // seconds in all, and stops as soon as one sample is in.
    for (int i = 0; i < 50 && plugin.cpuMonitor.sampleCount == 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(1, plugin.cpuMonitor.sampleCount);
  }

  @Test
  public void reportToConsoleAndPlayer() {
    // The console has no name prefix, and its messages list holds the report lines in the order
    // sent, header first.
    server.dispatchCommand(console, "sysinfo");
    assertEquals(HEADER, console.messages.get(0));
    // The test server's world lists only players as entities, so alex alone makes both counts 1,
    // and his join loaded the one chunk; 20 is the test server's fixed player cap. No tick has run
    // in this test, and 20 TPS and 50 ms are the values expected then.
    assertTrue(console.messages.containsAll(Arrays.asList("§6Avg TPS: §a20.00", "§6Avg tickTime: §a50.00 ms",
        "§6Entities: §a1 / 1", "§6Players: §a1 / 20", "§6LoadedChunks: §a1")));
    // Index 11 holds the CPU line; only its prefix is fixed, since the reading depends on the
    // machine.
    assertTrue(console.messages.get(11).startsWith("§6CPU usage (2.0s,10min): §a"));
    server.console("as alex sysinfo");
    assertEquals(HEADER, alex().get(0));
    // Alex, asking as a player, gets a report of 12 lines, header first.
    assertEquals(12, alex().size());
  }

  @Test
  public void resetStartsTickStatisticsAgain() {
    // Two slow ticks of 70 and 90 ms move the average and max away from their start, so the reset
    // has something to undo.
    plugin.tickMonitor.recordTick(70);
    plugin.tickMonitor.recordTick(90);
    server.dispatchCommand(console, "sysinfo reset");
    assertEquals(Collections.singletonList("§asysinfo reset!"), console.messages);
    assertEquals(0, plugin.tickMonitor.tickCount);
    // After a reset the average is back at 50 ms, one tick's length at 20 ticks a second, and the
    // max is back at 0.
    assertEquals(50.0, plugin.tickMonitor.average, 0);
    assertEquals(0.0, plugin.tickMonitor.maxTick, 0);
  }

  @Test
  public void startReportsAtOnceThenEveryPeriod() throws Exception {
    // The first report comes at once, so half a second of ticking shows exactly one header.
    server.console("as alex sysinfo start 2");
    tickFor(500);
    assertEquals(1, Collections.frequency(alex(), HEADER));
    // A requested period of 2 becomes 5 seconds (see the cases below), so at 5.5 s only the report
    // due at 5 s has joined the first one.
    tickFor(5000);
    assertEquals(2, Collections.frequency(alex(), HEADER));
  }

  @Test
  public void startPeriodRulesAndOneSessionPerSender() {
    // Each case pairs the arguments with the interval the session must get: 2 becomes 5, a missing
    // or non-numeric time gives 600, and 7 is kept.
    String[][] cases = { { "start 2", "5" }, { "start", "600" }, { "start abc", "600" }, { "start 7", "7" } };
    TimedSession previous = null;
    for (String[] c : cases) {
      server.dispatchCommand(console, "sysinfo " + c[0]);
      TimedSession session = plugin.sessions.get("[Console]");
      assertEquals(c[0], Integer.parseInt(c[1]), session.intervalSeconds);
      if (previous != null) {
        // Each new start replaces the console's session, and the replaced session's thread must be
        // null by then.
        assertNull(previous.thread);
      }
      previous = session;
    }
    // Four starts by the same sender still leave a single entry.
    assertEquals(1, plugin.sessions.size());
  }

  @Test
  public void stopEndsOnlyThatSendersSession() {
    // Stop is sent before any session exists; nothing about its answer is asserted, and the test
    // only goes on.
    server.dispatchCommand(console, "sysinfo stop");
    server.dispatchCommand(console, "sysinfo start");
    server.console("as alex sysinfo start");
    TimedSession mine = plugin.sessions.get("[Console]");
    // An extra word after stop is accepted. Only the console's session ends, with its sender
    // cleared to null, and alex's entry remains.
    server.dispatchCommand(console, "sysinfo stop x");
    assertNull(mine.sender);
    assertEquals(Collections.singleton("alex"), plugin.sessions.keySet());
  }

  @Test
  public void quitStopsThePlayersSession() {
    server.console("as alex sysinfo start");
    TimedSession session = plugin.sessions.get("alex");
    // Quit fires a PlayerQuitEvent to the plug-in's listener before the server drops alex from its
    // player list.
    server.console("quit alex");
    assertNull(session.sender);
    assertTrue(plugin.sessions.isEmpty());
  }

  @Test
  public void refusedWithoutOpOrPermissionAndUsageForBadArguments() {
    // Bob is neither op nor given the node, so this first try is refused; setting the node to
    // false refuses the second, two refusals in all.
    server.console("join bob");
    server.console("as bob sysinfo");
    server.console("perm bob mctracker.command.use false");
    server.console("as bob sysinfo");
    assertEquals(Collections.nCopies(2, "§6You can't use this command."), server.getPlayer("bob").messages);
    server.console("perm bob mctracker.command.use");
    server.console("as bob sysinfo");
    // Index 2 is the first message after the two refusals.
    assertEquals(HEADER, server.getPlayer("bob").messages.get(2));
    // Three words, one unknown word and two unknown words all get both usage lines.
    for (String args : new String[] { "a b c", "foo", "foo bar" }) {
      console.messages.clear();
      server.dispatchCommand(console, "sysinfo " + args);
      assertEquals(args, USAGE, console.messages);
    }
  }

  @Test
  public void disableUnregistersQuitListenerAndEndsSamplerAndSessions() throws Exception {
    server.console("as alex sysinfo start");
    TimedSession session = plugin.sessions.get("alex");
    Thread sampler = plugin.cpuMonitor.samplerThread;
    // Disable must remove the quit listener, so the quit below no longer empties the map, while
    // the session was already ended by disable itself.
    server.disable();
    server.console("quit alex");
    assertFalse(plugin.sessions.isEmpty());
    assertNull(session.sender);
    // Waits up to 5 s for the sampler thread to finish after disable.
    sampler.join(5000);
    assertFalse(sampler.isAlive());
  }

  /** Mean, sample variance and max of the last 12000 recorded ticks, computed directly. */
  private static double[] direct(long[] ticks, int count) {
    // Window start: at count 24019 this is 12019, so ticks 0 to 12018 are left out.
    int from = Math.max(0, count - 12000);
    double sum = 0, max = 0, sumSq = 0;
    for (int i = from; i < count; i++) {
      sum += ticks[i];
      max = Math.max(max, ticks[i]);
    }
    double mean = sum / (count - from);
    for (int i = from; i < count; i++) {
      sumSq += (ticks[i] - mean) * (ticks[i] - mean);
    }
    // Divides by n - 1 (sample variance), so count must be at least 2.
    return new double[] { mean, sumSq / (count - from - 1), max };
  }

  @Test
  public void tickMonitorKeepsStatisticsOfTheLast12000Ticks() {
    long[] ticks = new long[24100];
    // A fixed seed gives the same ticks on every run, each from 40 to 69 ms.
    Random random = new Random(7);
    for (int i = 0; i < ticks.length; i++) {
      ticks[i] = 40 + random.nextInt(30);
    }
    ticks[10] = 200; // the max while the window fills; it leaves at tick 12010
    ticks[12019] = 300; // a new max after the window is full; it leaves at tick 24019
    TickMonitor monitor = new TickMonitor(plugin);
    int count = 0;
    // The checkpoints sit on both sides of where a max leaves the window. At 12011 the window is
    // ticks 11 to 12010, so the 200 is gone. At 24020 the window is 12020 to 24019, so the 300 is
    // gone. Each time maxTick must fall back to the largest tick still inside.
    for (int checkpoint : new int[] { 5000, 12000, 12011, 12020, 24019, 24020 }) {
      for (; count < checkpoint; count++) {
        monitor.recordTick(ticks[count]);
      }
      double[] expected = direct(ticks, count);
      assertEquals("mean at " + count, expected[0], monitor.average, 1e-6);
      assertEquals("variance at " + count, expected[1], monitor.getVariance(), 1e-6);
      assertEquals("max at " + count, expected[2], monitor.maxTick, 0);
    }
  }

  @Test
  public void cpuAverageIsRunningMeanThenMeanOfLatest300() {
    CpuMonitor monitor = new CpuMonitor(plugin);
    // At sample 10 the mean of all ten is 5.5. At 400 only samples 101 to 400 count, and their
    // mean is (101 + 400) / 2 = 250.5.
    for (int i = 1; i <= 400; i++) {
      monitor.addSample(i);
      if (i == 10) {
        assertEquals(5.5, monitor.average, 1e-9);
      }
    }
    assertEquals(250.5, monitor.average, 1e-9);
  }
}
