/*
 * Hides player death messages from the server's chat broadcast unless an operator turns them on
 * with the deathmsg command, and still prints every death message to the console. onEnable stores
 * the instance, resets the show flag to off and registers this class as its own event listener.
 * onCommand reads or changes that flag, and onDeath checks it on each death.
 */
package com.gmail.mexp0624.noDeathMsgInClient;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * 死亡メッセージを表示しないプラグイン
 */
public class noDeathMsgInClient extends JavaPlugin implements Listener {
    /**
     * Set in onEnable so that onDisable can unregister this instance's handlers.
     */
    public static noDeathMsgInClient p;
    /**
     * False means death messages are cleared. The flag is only in memory, so every enable turns
     * messages off again.
     */
    public boolean defShow = false;

    @Override
    public void onEnable() {
        p = this;
        defShow = false;
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(p);
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        if(cmd.getName().equalsIgnoreCase("deathmsg")) {
            // The permission check applies only to players, so the console can always use the
            // command.
            if(sender instanceof Player) {
                Player player = (Player)sender;
                if(!player.hasPermission("deathmsg.command.use")) {
                    sender.sendMessage("§6You can't use this command.");
                    return true;
                }
            }

            // Computed before the arguments are parsed so a call with no arguments can report the
            // current state.
            String status = (defShow) ? "on" : "off";
            if(args.length >= 2) {
                // 引数をたくさんつけないでください
                sender.sendMessage("§6Usage: §c/deathmsg <on|off>");
                return true;
            } else if(args.length == 0) {
                // 現在の状態を表示
                sender.sendMessage("§aDeathmsg "+status+" !");
                return true;
            } else if(args.length == 1) {
                // 引数は1つ
                if (args[0].equalsIgnoreCase("on")) {
                    defShow = true;
                } else if(args[0].equalsIgnoreCase("off")) {
                    defShow = false;
                } else {
                    sender.sendMessage("§6Usage: §c/deathmsg <on|off>");
                    return false;
                }

                status = (defShow) ? "on" : "off";
                sender.sendMessage("§aDeathmsg now "+status+" !");
                return true;
            }
        }

        return false;
    }

    @EventHandler
    public void onDeath (PlayerDeathEvent event) {
        // Read before it may be cleared, so the console line below keeps the original text.
        String msg = event.getDeathMessage();
        if(!defShow) event.setDeathMessage(null);
        System.out.println("[DeathMsg] "+msg);
    }
}
