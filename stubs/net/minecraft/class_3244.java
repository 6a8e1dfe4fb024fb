// Stand-in of Minecraft's server play network handler (class_3244): the connection from the
// server to one player's game, which is either the local client (class_310) or another game.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.server.MinecraftServer;

public class class_3244 implements PacketSender {
	private final class_3222 player;
	final MinecraftServer server;
	public final Peer peer;

	public class_3244(class_3222 player, MinecraftServer server, Peer peer) {
		this.player = player;
		this.server = server;
		this.peer = peer;
	}

	public class_3222 method_32311() {
		return player;
	}

	/**
	 * The player's game at the far end: it tells which payloads it has receivers for and takes
	 * the decoded ones.
	 */
	public interface Peer {
		boolean canReceive(class_8710.class_9154<?> id);

		void receive(class_8710 payload);
	}
}
