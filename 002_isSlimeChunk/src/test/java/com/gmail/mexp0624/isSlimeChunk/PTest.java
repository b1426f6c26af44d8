/*
 * Checks the slime-chunk command on a test server seeded with 12345, where alex is op and bob
 * holds only the command's permission node. The answer helper sends the command either from the
 * console or, through the "as" line, from a player, and returns what that sender was sent, joined
 * by newlines. Which chunks count as slime chunks depends on that seed.
 */
package com.gmail.mexp0624.isSlimeChunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.Before;
import org.junit.Test;

public class PTest {
	private static final String SLIME = " §a✔§b This §nis§r§b a slime chunk.";
	private static final String NOT_SLIME = " §c✘§b This is §nnot§r§b a slime chunk.";
	private Server server;

	@Before
	public void enable() throws Exception {
		server = new Server(12345);
		server.load("target/classes");
		for (String line : new String[] { "join alex", "op alex", "join bob", "perm bob isslimechunk.command.use" }) {
			server.console(line);
		}
	}

	/** What the console (who null) or that player is sent for a command typed on the server's console. */
	private String answer(String who, String command) {
		CommandSender sender = who == null ? server.getConsoleSender() : server.getPlayer(who);
		// Cleared first so the answer holds only what this one command sent.
		sender.messages.clear();
		server.console(who == null ? command : "as " + who + " " + command);
		return String.join("\n", sender.messages);
	}

	@Test
	public void playerAsksAboutTheChunkTheyStandIn() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Standard output is captured to read the plug-in's own log line; the finally restores the
		// real stream even when the assert fails.
		System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
		try {
			// Block x -1, z 40 lies in chunk -1, 2, since floorDiv(-1, 16) is -1 and floorDiv(40,
			// 16) is 2.
			server.console("tp alex -1 40");
			assertEquals(SLIME, answer("alex", "slime?"));
		} finally {
			System.setOut(stdout);
		}
		assertTrue(console.toString(StandardCharsets.UTF_8).contains("<-1,2> is a slime chunk.\n"));
		server.console("tp alex 1 40");
		assertEquals(NOT_SLIME, answer("alex", "slime?"));
		// Bob never moved from the join point 0, 64, 0, so he asks about chunk 0, 0, which is
		// listed as not a slime chunk below.
		assertEquals(NOT_SLIME, answer("bob", "slime?"));
	}

	@Test
	public void consoleOrOpNamesWorldAndChunk() {
		// These are chunk coordinates, not block ones; -1 2 is the chunk alex stood in above.
		for (String chunk : new String[] { "3 0", "-4 0", "0 -2", "-1 2", "1019 -2000" }) {
			assertEquals(chunk, SLIME, answer(null, "slime? world " + chunk));
		}
		for (String chunk : new String[] { "0 0", "1 0", "-1 -1", "1020 -2000" }) {
			assertEquals(chunk, NOT_SLIME, answer(null, "slime? world " + chunk));
		}
		assertEquals(SLIME, answer("alex", "slime? world 3 0"));
		assertEquals(NOT_SLIME, answer("alex", "slime? world 1020 -2000"));
	}

	@Test
	public void unknownWorldBadNumberAndUsage() {
		assertEquals("§6world not found!!", answer(null, "slime? nowhere 0 0"));
		assertEquals("§6world not found!!", answer("alex", "slime? nowhere 0 0"));
		assertEquals("§6Usage: §c/slime? <world> <x> <z>", answer(null, "slime? world x 0"));
		// With no arguments, or with two or four words, the console gets the usage that requires
		// world and chunk.
		for (String args : new String[] { "", " world 1", " world 1 2 3" }) {
			assertEquals(args, "§6Usage: §c/slime? <world> <x> <z>", answer(null, "slime?" + args));
		}
		// A player gets the bracketed usage, where world and chunk are optional, for one, two or
		// four words.
		for (String args : new String[] { " a", " a b", " a b c d" }) {
			assertEquals(args, "§6Usage: §c/slime? [<world> <x> <z>]", answer("alex", "slime?" + args));
		}
		// Bob holds the node but is not op, so naming a world is refused with the bare usage.
		assertEquals("§6Usage: §c/slime?", answer("bob", "slime? world 3 0"));
	}

	@Test
	public void playerWithoutOpOrPermissionIsRefused() {
		// Carl has neither op nor the node; setting the node to false is refused as well.
		server.console("join carl");
		assertEquals("§6You can't use this command.", answer("carl", "slime?"));
		server.console("perm carl isslimechunk.command.use false");
		assertEquals("§6You can't use this command.", answer("carl", "slime?"));
	}
}
