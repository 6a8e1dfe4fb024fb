/*
 * Client side of the skin transfer: sends the local skin as chunk payloads or a clear payload, and
 * rebuilds incoming chunks per player before handing full PNGs to SharedSkinClientState. Each send
 * happens only when ClientPlayNetworking.canSend accepts that payload's id, so a server without
 * the channel gets nothing.
 */
package ru.quaberex.sharedskins.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import ru.quaberex.sharedskins.SharedSkinsNetworking;

public final class SharedSkinsClientNetworking {
	/**
	 * One transfer being assembled per player UUID; an entry is created by the first chunk and
	 * removed once accept returns the full bytes.
	 */
	private static final Map<UUID, SharedSkinsNetworking.IncomingTransfer> CLIENT_INCOMING = new ConcurrentHashMap<>();

	private SharedSkinsClientNetworking() {
	}

	public static void registerReceivers() {
		ClientPlayNetworking.registerGlobalReceiver(SharedSkinsNetworking.SkinChunkPayload.ID, (payload, context) -> receiveSkinChunk(payload));
		// Clears go straight to remove, which moves itself to the right thread.
		ClientPlayNetworking.registerGlobalReceiver(SharedSkinsNetworking.ClearPayload.ID, (payload, context) -> SharedSkinClientState.remove(payload.playerId()));
	}

	public static void sendSkinIfSupported(UUID playerId, boolean slim, byte[] pngBytes) {
		if (!ClientPlayNetworking.canSend(SharedSkinsNetworking.SkinChunkPayload.ID)) {
			return;
		}

		// split decides how many chunks there are; they are sent in the order it returns them.
		for (SharedSkinsNetworking.SkinChunkPayload chunk : SharedSkinsNetworking.SkinChunkPayload.split(playerId, slim, pngBytes)) {
			ClientPlayNetworking.send(chunk);
		}
	}

	public static void sendClearIfSupported(UUID playerId) {
		if (ClientPlayNetworking.canSend(SharedSkinsNetworking.ClearPayload.ID)) {
			ClientPlayNetworking.send(new SharedSkinsNetworking.ClearPayload(playerId));
		}
	}

	private static void receiveSkinChunk(SharedSkinsNetworking.SkinChunkPayload chunk) {
		SharedSkinsNetworking.IncomingTransfer transfer = CLIENT_INCOMING.computeIfAbsent(chunk.playerId(), id -> new SharedSkinsNetworking.IncomingTransfer());
		// accept returns null until the transfer is complete, then the whole byte array; removing
		// the entry lets the player's next skin start a fresh transfer.
		byte[] complete = transfer.accept(chunk);
		if (complete != null) {
			CLIENT_INCOMING.remove(chunk.playerId());
			// The result of put is ignored; a bad PNG is only logged there.
			SharedSkinClientState.put(chunk.playerId(), chunk.slim(), complete);
		}
	}
}
