/*
 * Tests the death-message switch on a server seeded with 0 with two plain players, alex and bob.
 * The answer helper clears a sender's messages, dispatches one command as that sender and returns
 * the list the sender then holds. Status, switching and usage go through the console. The death
 * test types kill lines, then reads both the players' messages and what was printed to standard
 * output.
 */
package com.gmail.mexp0624.noDeathMsgInClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.Before;
import org.junit.Test;

public class noDeathMsgInClientTest {
    private Server server;
    private CommandSender console;

    @Before
    public void enable() throws Exception {
        server = new Server(0);
        server.load("target/classes");
        console = server.getConsoleSender();
        server.console("join alex");
        server.console("join bob");
    }

    private List<String> answer(CommandSender sender, String command) {
        sender.messages.clear();
        server.dispatchCommand(sender, command);
        return sender.messages;
    }

    @Test
    public void showsStatusOffAfterEnable() {
        // Right after enable, death messages are off.
        assertEquals(Collections.singletonList("§aDeathmsg off !"), answer(console, "deathmsg"));
    }

    @Test
    public void switchesOnAndOffAndPrintsUsageForOtherArguments() {
        assertEquals(Collections.singletonList("§aDeathmsg now on !"), answer(console, "deathmsg on"));
        assertEquals(Collections.singletonList("§aDeathmsg on !"), answer(console, "deathmsg"));
        // OFF in capitals still switches them off.
        assertEquals(Collections.singletonList("§aDeathmsg now off !"), answer(console, "deathmsg OFF"));
        // onCommand answers false here, so the server adds the usage from plugin.yml
        assertEquals(Arrays.asList("§6Usage: §c/deathmsg <on|off>", "/deathmsg [on|off]"), answer(console, "deathmsg maybe"));
        // Two words get only the plug-in's own usage line, with nothing added by the server.
        assertEquals(Collections.singletonList("§6Usage: §c/deathmsg <on|off>"), answer(console, "deathmsg on off"));
        assertEquals(Collections.singletonList("§aDeathmsg off !"), answer(console, "deathmsg"));
    }

    @Test
    public void deathMessageReachesPlayersOnlyWhenOn() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // Alex dies while messages are off and bob after they are switched on, so only bob's
            // death may reach the players.
            server.console("kill alex");
            server.console("deathmsg on");
            server.console("kill bob");
        } finally {
            System.setOut(stdout);
        }
        for (String player : new String[] { "alex", "bob" }) {
            List<String> sent = server.getPlayer(player).messages;
            assertFalse(sent.contains("alex died"));
            assertTrue(sent.contains("bob died"));
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // Both deaths are printed under the [DeathMsg] tag, alex's too, although his reached no
        // player.
        assertTrue(printed.contains("[DeathMsg] alex died\n"));
        assertTrue(printed.contains("[DeathMsg] bob died\n"));
    }

    @Test
    public void playerNeedsThePermissionNodeEvenAsOp() {
        // Alex is op with no node set and is refused all the same.
        server.console("op alex");
        CommandSender alex = server.getPlayer("alex");
        assertEquals(Collections.singletonList("§6You can't use this command."), answer(alex, "deathmsg on"));
        server.console("perm alex deathmsg.command.use false");
        assertEquals(Collections.singletonList("§6You can't use this command."), answer(alex, "deathmsg on"));
        // The refused tries left the switch off.
        assertEquals(Collections.singletonList("§aDeathmsg off !"), answer(console, "deathmsg"));
        server.console("perm alex deathmsg.command.use");
        assertEquals(Collections.singletonList("§aDeathmsg now on !"), answer(alex, "deathmsg on"));
    }
}
