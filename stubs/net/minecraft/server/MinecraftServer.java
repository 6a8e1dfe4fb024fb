// Stand-in of Minecraft's server: keeps the connected players and fires the connection events.
package net.minecraft.server;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

public class MinecraftServer {
	private final class_3324 playerManager = new class_3324();

	public class_3324 method_3760() {
		return playerManager;
	}

	/**
	 * Lets in a player whose game is at the peer end of the connection.
	 */
	public class_3222 join(UUID id, String name, class_3244.Peer peer) {
		class_3222 player = new class_3222(id, name);
		class_3244 handler = new class_3244(player, this, peer);
		player.field_13987 = handler;
		playerManager.method_14571().add(player);
		ServerPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(handler, handler, this));
		return player;
	}

	public void leave(class_3222 player) {
		ServerPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(player.field_13987, this));
		playerManager.method_14571().remove(player);
	}
}
