/*
 * Answers whether a chunk is a slime chunk. On enable the plugin stores itself in a static field
 * and registers as a listener, and on disable it unregisters. onCommand gets a world seed and
 * chunk coordinates, either from the player's current chunk or from world, x and z arguments. It
 * then seeds a Random from them and reports a slime chunk when nextInt(10) returns zero.
 */
package com.gmail.mexp0624.isSlimeChunk;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class P extends JavaPlugin implements Listener{

	/**
	 * Set in onEnable and read by onDisable to unregister this plugin's handlers.
	 */
	public static P p;

	@Override
	public void onEnable() {
		p = this;
		Bukkit.getPluginManager().registerEvents(this,this);
	}

	@Override
	public void onDisable() {
		HandlerList.unregisterAll(p);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player player=null;
		long worldSeed;
		int x,z;

		// Console senders have no location, so they must always give all three arguments, while
		// players default to the chunk they stand in.
		if(!(sender instanceof Player)){
			if(args.length !=3){
				sender.sendMessage("§6Usage: §c/slime? <world> <x> <z>");
				return true;
			}
			World world = getServer().getWorld(args[0]);
			if(world == null){
				sender.sendMessage("§6world not found!!");
				return true;
			}
			worldSeed=world.getSeed();
			try{
				x=Integer.parseInt(args[1]);
				z=Integer.parseInt(args[2]);
			}catch(NumberFormatException e){
				sender.sendMessage("§6Usage: §c/slime? <world> <x> <z>");
				return true;
			}
		}
		else{
			player = (Player) sender;
			// Either the permission or operator status is enough.
			if( !player.hasPermission("isslimechunk.command.use") && ! player.isOp() ){
				sender.sendMessage("§6You can't use this command.");
				return true;
			}
			worldSeed = player.getWorld().getSeed();
			Location loc = player.getLocation();
			Chunk chunk = player.getWorld().getChunkAt(loc);
			x=chunk.getX();
			z=chunk.getZ();
		}

		// Four or more arguments are rejected for both kinds of sender.
		if(args.length >= 4){
			sender.sendMessage("§6Usage: §c/slime? [<world> <x> <z>]");
			return true;
		}

		if(args.length == 3){
			// Only operators may query an arbitrary chunk; for the console this repeats the
			// earlier parse of the same three arguments with the same result.
			if(player != null && !player.isOp()){
				sender.sendMessage("§6Usage: §c/slime?");
				return true;
			}
			World world = getServer().getWorld(args[0]);
			if(world == null){
				sender.sendMessage("§6world not found!!");
				return true;
			}
			worldSeed=world.getSeed();
			try{
				x=Integer.parseInt(args[1]);
				z=Integer.parseInt(args[2]);
			}catch(NumberFormatException e){
				sender.sendMessage("§6Usage: §c/slime? [<world> <x> <z>]");
				return true;
			}
		}
		// One or two arguments are rejected only after the player's own chunk was resolved.
		if(args.length == 1 || args.length == 2){
			sender.sendMessage("§6Usage: §c/slime? [<world> <x> <z>]");
			return true;
		}

		// Slime chunk seed; the x terms and the linear z term use int arithmetic
		Random random = new Random(
				worldSeed                         				// world seed.
						+ x*x*4987142 + (x*5947611)	// chunk data1
						+ z*z*4392871L + (z*389711)	// chunk data2
						^ 0x3ad8025fL);

		// one chunk in ten is a slime chunk
		if(random.nextInt(10)==0){
			sender.sendMessage(" "+ChatColor.GREEN+"✔"+ChatColor.AQUA+" This "+ChatColor.UNDERLINE+"is"+ChatColor.RESET+ChatColor.AQUA+" a slime chunk.");
			// Only hits are logged to standard output.
			System.out.println("<"+x+","+z+"> is a slime chunk.");
		}
		else{
			sender.sendMessage(" "+ChatColor.RED+"✘"+ChatColor.AQUA+" This is "+ChatColor.UNDERLINE+"not"+ChatColor.RESET+ChatColor.AQUA+" a slime chunk.");
		}
		// Every path returns true, so Bukkit never prints the command's registered usage text.
		return true;
	}
}
