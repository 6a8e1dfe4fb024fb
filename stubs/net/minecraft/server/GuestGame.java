// Stand-in host part: another player's game at the far end of a server connection. It keeps the
// payloads it receives and sends payloads as that player.
package net.minecraft.server;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;

public class GuestGame implements class_3244.Peer {
	private final Set<class_8710.class_9154<?>> channels;
	public final List<class_8710> received = new CopyOnWriteArrayList<>();
	private MinecraftServer server;
	public class_3222 player;

	/**
	 * channels: the payload ids this game has receivers for.
	 */
	public GuestGame(Set<class_8710.class_9154<?>> channels) {
		this.channels = channels;
	}

	public void join(MinecraftServer server, UUID id, String name) {
		this.server = server;
		player = server.join(id, name, this);
	}

	public void leave() {
		server.leave(player);
	}

	public void send(class_8710 payload) {
		ServerPlayNetworking.receive(player, payload);
	}

	@Override
	public boolean canReceive(class_8710.class_9154<?> id) {
		return channels.contains(id);
	}

	@Override
	public void receive(class_8710 payload) {
		received.add(payload);
	}
}
