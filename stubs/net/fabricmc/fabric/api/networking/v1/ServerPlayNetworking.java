// Stand-in of Fabric API's server networking: the server's receivers, and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
	private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ServerPlayNetworking() {
	}

	public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
		RECEIVERS.put(id, handler);
	}

	public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
		return player.field_13987.peer.canReceive(id);
	}

	public static void send(class_3222 player, class_8710 payload) {
		player.field_13987.peer.receive(PayloadTypeRegistry.playS2C().transfer(payload));
	}

	public static boolean hasReceiver(class_8710.class_9154<?> id) {
		return RECEIVERS.containsKey(id);
	}

	/**
	 * The server's end of a player's connection: a payload that player's game sent.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends class_8710> void receive(class_3222 player, T payload) {
		T read = PayloadTypeRegistry.playC2S().transfer(payload);
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(read.method_56479());
		if (handler != null) {
			handler.receive(read, new Context(player));
		}
	}

	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	/**
	 * The context here holds only the player; Fabric API's context also gives the server and a
	 * response sender.
	 */
	public record Context(class_3222 player) {
	}
}
