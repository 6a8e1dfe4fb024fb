/*
 * Checks the single rules under the flows: how IncomingTransfer joins chunks, the server's size
 * cap, how skins are split, the payload codecs, which local file is picked, and which images the
 * client takes. The shared SKIN is 600,000 random bytes rather than a PNG, which makes three
 * chunks of at most 262,144 bytes.
 */
package ru.quaberex.sharedskins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.quaberex.sharedskins.TestGame.png;
import static ru.quaberex.sharedskins.TestGame.write;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.class_9129;
import net.minecraft.server.GuestGame;

import ru.quaberex.sharedskins.SharedSkinsNetworking.ClearPayload;
import ru.quaberex.sharedskins.SharedSkinsNetworking.IncomingTransfer;
import ru.quaberex.sharedskins.SharedSkinsNetworking.SkinChunkPayload;
import ru.quaberex.sharedskins.client.LocalSkinFile;
import ru.quaberex.sharedskins.client.SharedSkinClientState;

class SharedSkinsRulesTest extends GameTest {
	private static final UUID PLAYER = UUID.randomUUID();
	private static final byte[] SKIN = bytes(600_000, 1);

	@Test
	void reassemblyCountsARepeatOnceStartsOverOnAnotherTransferAndDropsOnAnInvalidChunk() {
		SkinChunkPayload[] chunks = SkinChunkPayload.split(PLAYER, false, SKIN);
		IncomingTransfer repeated = new IncomingTransfer();
		// A repeated chunk 0 is counted once, so the skin is only complete when chunk 2 arrives.
		assertNull(repeated.accept(chunks[0]));
		assertNull(repeated.accept(chunks[0]));
		assertNull(repeated.accept(chunks[1]));
		assertArrayEquals(SKIN, repeated.accept(chunks[2]));

		IncomingTransfer restarted = new IncomingTransfer();
		restarted.accept(chunks[0]);
		// A chunk from another split carries another transfer id and starts over, dropping the
		// first chunk 0. The later chunks 1 and 2 are then not enough until chunk 0 is sent again.
		restarted.accept(SkinChunkPayload.split(PLAYER, false, bytes(600_000, 2))[1]);
		restarted.accept(chunks[1]);
		assertNull(restarted.accept(chunks[2]));
		assertArrayEquals(SKIN, restarted.accept(chunks[0]));

		IncomingTransfer dropped = new IncomingTransfer();
		dropped.accept(chunks[0]);
		dropped.accept(chunks[1]);
		// Index 3 of 3 lies past the last index 2, so the whole transfer is dropped and chunk 2
		// alone completes nothing.
		dropped.accept(new SkinChunkPayload(PLAYER, false, chunks[0].transferId(), 3, 3, SKIN.length, new byte[0]));
		assertNull(dropped.accept(chunks[2]));
	}

	@Test
	void theServerDropsATransferDeclaringMoreThan8MiB() {
		GuestGame guest = game.guest(true);
		SkinChunkPayload[] chunks = SkinChunkPayload.split(PLAYER, false, SKIN);
		TestGame.send(guest, chunks[0], chunks[1]);
		// Declaring MAX_SKIN_BYTES + 1 bytes makes the server drop the transfer, so chunk 2
		// completes nothing and no one, the sender included, receives anything.
		guest.send(new SkinChunkPayload(PLAYER, false, chunks[0].transferId(), 3, 0, SharedSkinsMod.MAX_SKIN_BYTES + 1, new byte[0]));
		guest.send(chunks[2]);
		assertTrue(guest.received.isEmpty());
	}

	@Test
	void splittingMakesChunksOfAtMost256KiBAndOneEmptyChunkForAnEmptySkin() {
		SkinChunkPayload[] chunks = SkinChunkPayload.split(PLAYER, false, SKIN);
		// The 600,000 bytes split as 262,144 + 262,144 + 75,712. Two splits of the same bytes
		// still get different transfer ids.
		assertEquals(List.of(262_144, 262_144, 75_712), Arrays.stream(chunks).map(chunk -> chunk.bytes().length).toList());
		assertEquals(List.of(0, 1, 2), Arrays.stream(chunks).map(SkinChunkPayload::chunkIndex).toList());
		assertTrue(Arrays.stream(chunks).allMatch(chunk -> chunk.totalChunks() == 3 && chunk.totalBytes() == SKIN.length && chunk.transferId() == chunks[0].transferId()));
		assertNotEquals(chunks[0].transferId(), SkinChunkPayload.split(PLAYER, true, SKIN)[0].transferId());

		SkinChunkPayload[] empty = SkinChunkPayload.split(PLAYER, false, new byte[0]);
		assertEquals(1, empty.length);
		assertEquals(0, empty[0].bytes().length);
	}

	@Test
	void theCodecsReadBackWhatTheyWriteAndRefuseAnOversizedChunk() {
		// A negative transfer id and a chunk index below the total must both survive the round
		// trip field for field.
		SkinChunkPayload chunk = new SkinChunkPayload(PLAYER, true, -7, 3, 2, 600_000, bytes(300, 3));
		class_9129 out = new class_9129();
		SkinChunkPayload.CODEC.encode(out, chunk);
		SkinChunkPayload read = SkinChunkPayload.CODEC.decode(new class_9129(out.toByteArray()));
		assertEquals(List.of(PLAYER, true, -7, 3, 2, 600_000), List.of(read.playerId(), read.slim(), read.transferId(), read.totalChunks(), read.chunkIndex(), read.totalBytes()));
		assertArrayEquals(chunk.bytes(), read.bytes());

		class_9129 clear = new class_9129();
		ClearPayload.CODEC.encode(clear, new ClearPayload(PLAYER));
		assertEquals(new ClearPayload(PLAYER), ClearPayload.CODEC.decode(new class_9129(clear.toByteArray())));

		class_9129 oversized = new class_9129();
		SkinChunkPayload.CODEC.encode(oversized, new SkinChunkPayload(PLAYER, false, 0, 1, 0, 0, new byte[SharedSkinsNetworking.MAX_CHUNK_BYTES + 1]));
		// Encoding a chunk over MAX_CHUNK_BYTES goes through; only decoding it throws.
		assertThrows(RuntimeException.class, () -> SkinChunkPayload.CODEC.decode(new class_9129(oversized.toByteArray())));
	}

	@Test
	void theFileIsPickedInItsOrderAndSlimComesFromTheName() throws Exception {
		// Each file holds its own name as bytes, so assertPicked can tell which file load chose.
		// The picks show an order of skin_slim.png, then slim.png, then skin.png, then the other
		// files, where Alpha_Slim.png comes before zeta.png. Slim is read from the name regardless
		// of case.
		write("zeta.png", name("zeta.png"));
		write("Alpha_Slim.png", name("Alpha_Slim.png"));
		assertPicked("Alpha_Slim.png", true);
		write("skin.png", name("skin.png"));
		assertPicked("skin.png", false);
		write("slim.png", name("slim.png"));
		assertPicked("slim.png", true);
		write("skin_slim.png", name("skin_slim.png"));
		assertPicked("skin_slim.png", true);
		// An explicit choice of the last listed file wins over the automatic order.
		assertTrue(LocalSkinFile.selectSkin(LocalSkinFile.listSkins().get(LocalSkinFile.listSkins().size() - 1)));
		assertPicked("zeta.png", false);

		Files.write(LocalSkinFile.DIRECTORY.resolveSibling("outside.png"), name("outside.png"));
		// A selected.txt that points outside the folder is not followed, and the automatic pick
		// applies instead.
		Files.writeString(LocalSkinFile.DIRECTORY.resolve("selected.txt"), "../outside.png");
		assertPicked("skin_slim.png", true);

		write("big.png", new byte[SharedSkinsMod.MAX_SKIN_BYTES + 1]);
		// A selected file over MAX_SKIN_BYTES gives no skin at all rather than the automatic pick.
		Files.writeString(LocalSkinFile.DIRECTORY.resolve("selected.txt"), "big.png");
		assertTrue(LocalSkinFile.load().isEmpty());
	}

	@Test
	void onlySquareImagesFrom64To2048AreAccepted() {
		assertTrue(SharedSkinClientState.put(PLAYER, false, png(64, 64, 1)));
		assertTrue(SharedSkinClientState.put(PLAYER, false, png(2048, 2048, 1)));
		assertFalse(SharedSkinClientState.put(PLAYER, false, png(64, 32, 1)));
		assertFalse(SharedSkinClientState.put(PLAYER, false, png(32, 32, 1)));
		assertFalse(SharedSkinClientState.put(PLAYER, false, png(2064, 2064, 1)));
		assertFalse(SharedSkinClientState.put(PLAYER, false, name("not a png")));
		// The client state is static, so the stored skin is removed to keep it from reaching other
		// tests.
		SharedSkinClientState.remove(PLAYER);
	}

	private static void assertPicked(String fileName, boolean slim) {
		LocalSkinFile.LoadedSkin skin = LocalSkinFile.load().orElseThrow();
		assertEquals(fileName, new String(skin.bytes(), StandardCharsets.UTF_8));
		assertEquals(slim, skin.slim());
	}

	private static byte[] name(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] bytes(int length, int seed) {
		byte[] bytes = new byte[length];
		// A seeded Random gives the same bytes on every run, so chunks split twice from the same
		// seed are equal.
		new Random(seed).nextBytes(bytes);
		return bytes;
	}
}
