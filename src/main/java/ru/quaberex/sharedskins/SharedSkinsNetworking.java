/*
 * Splits skin PNGs into chunk payloads for sending and reassembles incoming chunks on the server,
 * alongside a clear payload that removes a player's skin. Both payload types are registered for
 * both directions with their codecs. On the server, each sender's UUID maps to one
 * IncomingTransfer in SERVER_INCOMING, where chunks accumulate until all pieces and bytes have
 * arrived. The entry is then dropped and the assembled PNG is handed to
 * SharedSkinsServerState.receiveSkin. Outgoing skins and clears go only to players whose
 * connection can receive that payload type.
 */
package ru.quaberex.sharedskins;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_8710.class_9154;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class SharedSkinsNetworking {
	/**
	 * 256 KiB per chunk, so the 8 MiB skin limit needs at most 8,388,608 / 262,144 = 32 chunks,
	 * the cap isValid enforces.
	 */
	public static final int MAX_CHUNK_BYTES = 256 * 1024;
	/**
	 * One in-progress upload per sending player, keyed by that player's UUID.
	 */
	private static final Map<UUID, IncomingTransfer> SERVER_INCOMING = new ConcurrentHashMap<>();

	private SharedSkinsNetworking() {
	}

	public static void registerPayloadTypes() {
		PayloadTypeRegistry.playC2S().register(SkinChunkPayload.ID, SkinChunkPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(SkinChunkPayload.ID, SkinChunkPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(ClearPayload.ID, ClearPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ClearPayload.ID, ClearPayload.CODEC);
	}

	public static void registerServerReceivers() {
		ServerPlayNetworking.registerGlobalReceiver(SkinChunkPayload.ID, (payload, context) ->
			receiveSkinChunk(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(ClearPayload.ID, (payload, context) ->
			SharedSkinsServerState.receiveClear(context.player()));
	}

	public static void sendSkinIfSupported(class_3222 player, SharedSkinData skin) {
		// Players whose client cannot receive this payload type are skipped silently.
		if (!ServerPlayNetworking.canSend(player, SkinChunkPayload.ID)) {
			return;
		}
		// Every chunk of one skin is sent in index order with the same transfer id.
		for (SkinChunkPayload chunk : SkinChunkPayload.split(skin.playerId(), skin.slim(), skin.pngBytes())) {
			ServerPlayNetworking.send(player, chunk);
		}
	}

	public static void sendClearIfSupported(class_3222 player, UUID playerId) {
		if (ServerPlayNetworking.canSend(player, ClearPayload.ID)) {
			ServerPlayNetworking.send(player, new ClearPayload(playerId));
		}
	}

	private static void receiveSkinChunk(class_3222 player, SkinChunkPayload chunk) {
		// An oversized declared total discards any partial upload from this player rather than
		// starting a new one.
		if (chunk.totalBytes() > SharedSkinsMod.MAX_SKIN_BYTES) {
			SERVER_INCOMING.remove(player.method_5667());
			return;
		}

		IncomingTransfer transfer = SERVER_INCOMING.computeIfAbsent(player.method_5667(), id -> new IncomingTransfer());
		byte[] complete = transfer.accept(chunk);
		if (complete != null) {
			// The entry is removed before hand-off so the player's next upload starts from an
			// empty buffer.
			SERVER_INCOMING.remove(player.method_5667());
			// The slim flag comes from the chunk that completed the transfer.
			SharedSkinsServerState.receiveSkin(player, chunk.slim(), complete);
		}
	}

	public record SkinChunkPayload(
		UUID playerId,
		boolean slim,
		int transferId,
		int totalChunks,
		int chunkIndex,
		int totalBytes,
		byte[] bytes
	) implements class_8710 {
		public static final class_9154<SkinChunkPayload> ID = new class_9154<>(class_2960.method_60655(SharedSkinsMod.MOD_ID, "skin_chunk"));
		public static final class_9139<class_9129, SkinChunkPayload> CODEC = new class_9139<>() {
			// decode must read the fields in exactly the order encode writes them: player id, slim
			// flag, transfer id, chunk count, chunk index, total size, then the chunk bytes.
			@Override
			public SkinChunkPayload decode(class_9129 buf) {
				UUID playerId = buf.method_10790();
				boolean slim = buf.readBoolean();
				int transferId = buf.readInt();
				int totalChunks = buf.method_10816();
				int chunkIndex = buf.method_10816();
				int totalBytes = buf.method_10816();
				byte[] bytes = buf.method_10803(MAX_CHUNK_BYTES);
				return new SkinChunkPayload(playerId, slim, transferId, totalChunks, chunkIndex, totalBytes, bytes);
			}

			@Override
			public void encode(class_9129 buf, SkinChunkPayload value) {
				buf.method_10797(value.playerId());
				buf.method_52964(value.slim());
				buf.method_53002(value.transferId());
				buf.method_10804(value.totalChunks());
				buf.method_10804(value.chunkIndex());
				buf.method_10804(value.totalBytes());
				buf.method_10813(value.bytes());
			}
		};

		public SkinChunkPayload {
			bytes = bytes.clone();
		}

		@Override
		public class_9154<? extends class_8710> method_56479() {
			return ID;
		}

		/**
		 * Chunk count is a ceiling division, and an empty array still yields one empty chunk. For
		 * example, 600,000 bytes gives 3 chunks of 262,144, 262,144 and 75,712 bytes.
		 */
		public static SkinChunkPayload[] split(UUID playerId, boolean slim, byte[] pngBytes) {
			int totalChunks = Math.max(1, (pngBytes.length + MAX_CHUNK_BYTES - 1) / MAX_CHUNK_BYTES);
			// The id is derived from the content and the slim flag, so chunks from one split share
			// it and the receiver can tell them apart from another upload.
			int transferId = 31 * Arrays.hashCode(pngBytes) + Boolean.hashCode(slim);
			SkinChunkPayload[] chunks = new SkinChunkPayload[totalChunks];
			for (int index = 0; index < totalChunks; index++) {
				int from = index * MAX_CHUNK_BYTES;
				int to = Math.min(pngBytes.length, from + MAX_CHUNK_BYTES);
				chunks[index] = new SkinChunkPayload(
					playerId,
					slim,
					transferId,
					totalChunks,
					index,
					pngBytes.length,
					Arrays.copyOfRange(pngBytes, from, to)
				);
			}
			return chunks;
		}
	}

	public record ClearPayload(UUID playerId) implements class_8710 {
		public static final class_9154<ClearPayload> ID = new class_9154<>(class_2960.method_60655(SharedSkinsMod.MOD_ID, "clear_skin"));
		public static final class_9139<class_9129, ClearPayload> CODEC = new class_9139<>() {
			@Override
			public ClearPayload decode(class_9129 buf) {
				return new ClearPayload(buf.method_10790());
			}

			@Override
			public void encode(class_9129 buf, ClearPayload value) {
				buf.method_10797(value.playerId());
			}
		};

		@Override
		public class_9154<? extends class_8710> method_56479() {
			return ID;
		}
	}

	/**
	 * Reassembly buffer for one sender; state persists between calls to accept until a transfer
	 * completes or is reset.
	 */
	public static final class IncomingTransfer {
		private int transferId;
		private int totalChunks;
		private int totalBytes;
		private boolean slim;
		private byte[][] chunks;
		private int receivedChunks;
		private int receivedBytes;

		public byte[] accept(SkinChunkPayload chunk) {
			// Any malformed chunk throws away whatever was collected so far.
			if (!isValid(chunk)) {
				reset();
				return null;
			}
			// A chunk whose id, count or total differs from the current transfer starts a new one,
			// discarding earlier partial data.
			if (chunks == null || chunk.transferId() != transferId || chunk.totalChunks() != totalChunks || chunk.totalBytes() != totalBytes) {
				start(chunk);
			}
			// A repeated index is ignored and leaves the counters unchanged.
			if (chunks[chunk.chunkIndex()] != null) {
				return null;
			}

			chunks[chunk.chunkIndex()] = chunk.bytes();
			receivedChunks++;
			receivedBytes += chunk.bytes().length;
			// Completion requires both the chunk count and the byte sum to match. If all chunks
			// are in but the sizes do not add up, nothing is returned.
			if (receivedChunks != totalChunks || receivedBytes != totalBytes) {
				return null;
			}

			// Every slot is filled and the lengths sum to totalBytes, so concatenating in index
			// order fills the array exactly.
			byte[] complete = new byte[totalBytes];
			int offset = 0;
			for (byte[] part : chunks) {
				System.arraycopy(part, 0, complete, offset, part.length);
				offset += part.length;
			}
			return complete;
		}

		private boolean isValid(SkinChunkPayload chunk) {
			// The index bounds checked here keep the array accesses in accept in range.
			return chunk.totalChunks() > 0
				&& chunk.totalChunks() <= 32
				&& chunk.chunkIndex() >= 0
				&& chunk.chunkIndex() < chunk.totalChunks()
				&& chunk.totalBytes() >= 0
				&& chunk.totalBytes() <= SharedSkinsMod.MAX_SKIN_BYTES
				&& chunk.bytes().length <= MAX_CHUNK_BYTES;
		}

		private void start(SkinChunkPayload chunk) {
			transferId = chunk.transferId();
			totalChunks = chunk.totalChunks();
			totalBytes = chunk.totalBytes();
			slim = chunk.slim();
			chunks = new byte[totalChunks][];
			receivedChunks = 0;
			receivedBytes = 0;
		}

		private void reset() {
			chunks = null;
			receivedChunks = 0;
			receivedBytes = 0;
			transferId = 0;
			totalChunks = 0;
			totalBytes = 0;
			slim = false;
		}
	}
}
