// Stand-in of Minecraft's client play network handler (class_634): the local client's connection.
package net.minecraft;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.server.MinecraftServer;

public class class_634 implements PacketSender {
	public final class_3222 player;

	public class_634(class_3222 player) {
		this.player = player;
	}

	public MinecraftServer server() {
		return player.field_13987.server;
	}

	/**
	 * The players this client sees: everyone on its server.
	 */
	public List<class_742> players() {
		return server().method_3760().method_14571().stream().map(other -> new class_742(other.method_5667(), other.name)).toList();
	}
}
