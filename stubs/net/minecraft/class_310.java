// Stand-in of Minecraft's client (class_310): its thread and task queue, textures, local player,
// connection and screen. It is also the local player's game at the far end of a server connection.
package net.minecraft;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_310 implements class_3244.Peer {
	private static final class_310 INSTANCE = new class_310();

	private final Thread thread = Thread.currentThread();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final class_1060 textureManager = new class_1060();
	public class_746 field_1724;
	private class_634 networkHandler;
	public class_437 screen;

	public static class_310 method_1551() {
		return INSTANCE;
	}

	public boolean method_18854() {
		return Thread.currentThread() == thread;
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	public class_1060 method_1531() {
		return textureManager;
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	public void method_1507(class_437 screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(this, 640, 360);
		}
	}

	/**
	 * Joins the server as the local player: the server lets the player in, then the client's own
	 * join event fires.
	 */
	public void connect(MinecraftServer server, UUID id, String name) {
		field_1724 = new class_746(id, name);
		networkHandler = new class_634(server.join(id, name, this));
		ClientPlayConnectionEvents.JOIN.fire(listener -> listener.onPlayReady(networkHandler, networkHandler, this));
	}

	public void disconnect() {
		ClientPlayConnectionEvents.DISCONNECT.fire(listener -> listener.onPlayDisconnect(networkHandler, this));
		networkHandler.server().leave(networkHandler.player);
		networkHandler = null;
		field_1724 = null;
	}

	/**
	 * Runs the queued tasks, received payloads among them, then the end-of-tick listeners.
	 */
	public void tick() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
		ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.onEndTick(this));
	}

	@Override
	public boolean canReceive(class_8710.class_9154<?> id) {
		return ClientPlayNetworking.hasReceiver(id);
	}

	@Override
	public void receive(class_8710 payload) {
		execute(() -> ClientPlayNetworking.receive(payload));
	}
}
