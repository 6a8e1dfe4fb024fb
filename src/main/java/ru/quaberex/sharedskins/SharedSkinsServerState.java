/*
 * Keeps the latest skin per player on the server and fans changes out to connected players. A
 * completed upload replaces the sender's entry and is broadcast to everyone online, including the
 * sender. A clear request or a disconnect removes the entry and broadcasts a clear only if one
 * existed. Each joining player receives every stored skin. The server instance is found by
 * reflection, and an update is dropped when it cannot be found.
 */
package ru.quaberex.sharedskins;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SharedSkinsServerState {
	/**
	 * At most one stored skin per player UUID; a new upload overwrites the old one.
	 */
	private static final Map<UUID, SharedSkinData> SKINS = new ConcurrentHashMap<>();

	private SharedSkinsServerState() {
	}

	public static void registerNetworking() {
		SharedSkinsNetworking.registerServerReceivers();

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			class_3222 player = handler.method_32311();
			for (SharedSkinData skin : SKINS.values()) {
				sendIfSupported(player, skin);
			}
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
			clearSkin(handler.method_32311(), server, true));
	}

	public static void receiveSkin(class_3222 sender, boolean slim, byte[] pngBytes) {
		// The server is resolved before storing, so an unresolved server means the skin is neither
		// stored nor broadcast.
		MinecraftServer server = findServer(sender);
		if (server == null) {
			return;
		}

		UUID senderId = sender.method_5667();
		// This constructor throws if the bytes exceed MAX_SKIN_BYTES.
		SharedSkinData skin = new SharedSkinData(senderId, slim, pngBytes);
		SKINS.put(senderId, skin);
		broadcast(server.method_3760().method_14571(), skin);
	}

	public static void receiveClear(class_3222 sender) {
		MinecraftServer server = findServer(sender);
		if (server != null) {
			clearSkin(sender, server, true);
		}
	}

	private static void clearSkin(class_3222 player, MinecraftServer server, boolean broadcast) {
		UUID playerId = player.method_5667();
		// Players who had no stored skin trigger no clear broadcast.
		if (SKINS.remove(playerId) != null && broadcast) {
			broadcastClear(server.method_3760().method_14571(), playerId);
		}
	}

	private static void broadcast(Iterable<class_3222> players, SharedSkinData skin) {
		for (class_3222 player : players) {
			sendIfSupported(player, skin);
		}
	}

	private static void broadcastClear(Iterable<class_3222> players, UUID playerId) {
		for (class_3222 player : players) {
			SharedSkinsNetworking.sendClearIfSupported(player, playerId);
		}
	}

	private static void sendIfSupported(class_3222 player, SharedSkinData skin) {
		SharedSkinsNetworking.sendSkinIfSupported(player, skin);
	}

	/**
	 * First tries a public getServer method on the player object. Failing that, it reads a field
	 * named server from the object in field_13987, searching superclasses. If both fail it logs a
	 * warning and returns null.
	 */
	private static MinecraftServer findServer(class_3222 player) {
		try {
			Method getServer = player.getClass().getMethod("getServer");
			Object server = getServer.invoke(player);
			if (server instanceof MinecraftServer minecraftServer) {
				return minecraftServer;
			}
		} catch (ReflectiveOperationException ignored) {
		}

		try {
			Object networkHandler = player.field_13987;
			Field serverField = findField(networkHandler.getClass(), "server");
			if (serverField != null) {
				// The field may be private, so access is forced before reading.
				serverField.setAccessible(true);
				Object server = serverField.get(networkHandler);
				if (server instanceof MinecraftServer minecraftServer) {
					return minecraftServer;
				}
			}
		} catch (ReflectiveOperationException | SecurityException ignored) {
		}

		SharedSkinsMod.LOGGER.warn("Could not resolve MinecraftServer for shared skin update from {}", player.method_5667());
		return null;
	}

	/**
	 * Returns the first declared field with this name found walking up from type, or null if no
	 * class in the chain declares it.
	 */
	private static Field findField(Class<?> type, String name) {
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			try {
				return current.getDeclaredField(name);
			} catch (NoSuchFieldException ignored) {
			}
		}
		return null;
	}
}
