/*
 * Runs the mod's whole flow on a fresh TestGame per test: the local skin sent on joining and on
 * each reread of the folder, the server joining chunks and passing skins on, catch-up for players
 * who join later, clears on request or disconnect, the client's textures, and the skin screen.
 * Guests record every payload they receive, and TestGame.about turns those records back into one
 * player's list of whole skins and clears.
 */
package ru.quaberex.sharedskins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.quaberex.sharedskins.TestGame.about;
import static ru.quaberex.sharedskins.TestGame.png;
import static ru.quaberex.sharedskins.TestGame.skin;
import static ru.quaberex.sharedskins.TestGame.write;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1043;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_5244;
import net.minecraft.class_8710;
import net.minecraft.server.GuestGame;

import ru.quaberex.sharedskins.SharedSkinsNetworking.ClearPayload;
import ru.quaberex.sharedskins.SharedSkinsNetworking.SkinChunkPayload;
import ru.quaberex.sharedskins.client.LocalSkinFile;
import ru.quaberex.sharedskins.client.SharedSkinMenuScreen;

class SharedSkinsJobsTest extends GameTest {
	@Test
	void loadingRegistersPayloadTypesReceiversAndHandlers() {
		for (class_8710.class_9154<?> id : List.of(SkinChunkPayload.ID, ClearPayload.ID)) {
			assertTrue(ServerPlayNetworking.hasReceiver(id));
			assertTrue(ClientPlayNetworking.hasReceiver(id));
		}
	}

	@Test
	void joiningSendsTheLocalSkinInChunksAndTheServerStoresIt() throws Exception {
		// 512 by 512 random pixels make a PNG too big for one chunk. The guest joins first so it
		// gets the passed-on chunks, and exactly skin.length / MAX_CHUNK_BYTES + 1 payloads means
		// nothing else reached it.
		byte[] skin = write("skin.png", png(512, 512, 1));
		GuestGame guest = game.guest(true);
		UUID player = game.connect();
		assertNotNull(game.texture(player));
		assertEquals(skin.length / SharedSkinsNetworking.MAX_CHUNK_BYTES + 1, guest.received.size());
		assertEquals(List.of(skin(skin)), about(guest.received, player));
		// A guest that joins afterwards still gets the skin the server stored.
		assertEquals(List.of(skin(skin)), about(game.guest(true).received, player));
	}

	@Test
	void theFolderIsReadAgainEvery41Ticks() throws Exception {
		byte[] first = write("skin.png", png(64, 64, 1));
		GuestGame guest = game.guest(true);
		UUID player = game.connect();
		// After one tick and then 40 more, the changed file has not been resent; the next tick
		// sends it.
		game.ticks(1);
		byte[] second = write("skin.png", png(64, 64, 2));
		game.ticks(40);
		assertEquals(List.of(skin(first)), about(guest.received, player));
		game.ticks(1);
		assertEquals(List.of(skin(first), skin(second)), about(guest.received, player));

		// Deleting the file sends a clear and drops the texture, and a new file is sent again. A
		// 64 by 32 image counts as no skin, so it also ends in a clear instead of being sent.
		Files.delete(LocalSkinFile.DIRECTORY.resolve("skin.png"));
		game.ticks(41);
		assertNull(game.texture(player));
		byte[] third = write("skin.png", png(64, 64, 3));
		game.ticks(41);
		assertNotNull(game.texture(player));
		write("skin.png", png(64, 32, 4));
		game.ticks(41);
		assertNull(game.texture(player));
		assertEquals(List.of(skin(first), skin(second), "clear", skin(third), "clear"), about(guest.received, player));
	}

	@Test
	void theServerJoinsChunksInAnyOrderUnderTheSendersIdAndPassesThemOn() {
		game.connect();
		GuestGame sender = game.guest(true);
		GuestGame withoutMod = game.guest(false);
		byte[] skin = png(512, 512, 5);
		// Chunks made under a random id and sent in reverse order must still be joined. They are
		// then stored and passed on under the sender's own id, back to the sender too, but never
		// to the guest without the mod.
		List<SkinChunkPayload> chunks = new ArrayList<>(List.of(SkinChunkPayload.split(UUID.randomUUID(), true, skin)));
		Collections.reverse(chunks);
		TestGame.send(sender, chunks.toArray(SkinChunkPayload[]::new));
		UUID senderId = sender.player.method_5667();
		assertEquals(List.of(skin(skin)), about(sender.received, senderId));
		assertTrue(withoutMod.received.isEmpty());
		game.ticks(1);
		assertNotNull(game.texture(senderId));
		// Nothing is registered for the id written in the chunks.
		assertNull(game.texture(chunks.get(0).playerId()));
	}

	@Test
	void aJoiningPlayerReceivesEveryStoredSkin() {
		GuestGame first = game.guest(true);
		byte[] skin = png(64, 64, 6);
		TestGame.send(first, SkinChunkPayload.split(first.player.method_5667(), false, skin));
		GuestGame later = game.guest(true);
		assertEquals(List.of(skin(skin)), about(later.received, first.player.method_5667()));
	}

	@Test
	void aClearOrADisconnectRemovesTheSkinAndTellsTheOthers() {
		GuestGame clearing = game.guest(true);
		GuestGame leaving = game.guest(true);
		GuestGame withoutSkin = game.guest(true);
		GuestGame watcher = game.guest(true);
		byte[] cleared = png(64, 64, 7);
		byte[] left = png(64, 64, 8);
		TestGame.send(clearing, SkinChunkPayload.split(clearing.player.method_5667(), false, cleared));
		TestGame.send(leaving, SkinChunkPayload.split(leaving.player.method_5667(), false, left));
		// The clear names the leaving player, yet the expected events show it clears only the
		// sender's own skin. The leaving player's single clear comes from the disconnect, and a
		// player with no skin leaves without any clear.
		clearing.send(new ClearPayload(leaving.player.method_5667()));
		leaving.leave();
		withoutSkin.leave();
		assertEquals(List.of(skin(cleared), "clear"), about(watcher.received, clearing.player.method_5667()));
		assertEquals(List.of(skin(left), "clear"), about(watcher.received, leaving.player.method_5667()));
		assertEquals(List.of(), about(watcher.received, withoutSkin.player.method_5667()));
		// A guest that joins later does not get the cleared skin.
		assertEquals(List.of(), about(game.guest(true).received, clearing.player.method_5667()));
	}

	@Test
	void theClientRegistersRemovesAndForgetsOtherPlayersSkins() {
		game.connect();
		GuestGame first = game.guest(true);
		GuestGame second = game.guest(true);
		TestGame.send(first, SkinChunkPayload.split(first.player.method_5667(), false, png(64, 64, 9)));
		TestGame.send(second, SkinChunkPayload.split(second.player.method_5667(), true, png(64, 64, 10)));
		game.ticks(1);
		class_1043 texture = game.texture(first.player.method_5667());
		assertNotNull(texture);
		first.send(new ClearPayload(first.player.method_5667()));
		game.ticks(1);
		assertNull(game.texture(first.player.method_5667()));
		// A clear also closes the removed texture, and disconnecting the local client forgets the
		// skins that are still held.
		assertTrue(texture.closed);
		assertNotNull(game.texture(second.player.method_5667()));
		game.client.disconnect();
		assertNull(game.texture(second.player.method_5667()));
	}

	@Test
	void theSkinScreenPagesSelectsAndClears() throws Exception {
		// Seven files fill the first page with six, skin0 to skin5, and leave skin6 alone on the
		// second. "<" is off on the first page and ">" is off on the last.
		for (int index = 0; index < 7; index++) {
			write("skin" + index + ".png", png(64, 64, 20 + index));
		}
		GuestGame guest = game.guest(true);
		UUID player = game.connect();
		class_433 pauseMenu = new class_433(true);
		game.client.method_1507(new SharedSkinMenuScreen(pauseMenu));
		assertEquals("skin5.png", game.client.screen.buttons.get(5).text.toString());
		assertFalse(game.button("<").field_22763);
		game.button(">").press();
		assertEquals("skin6.png", game.client.screen.buttons.get(0).text.toString());
		assertFalse(game.button(">").field_22763);
		game.button("skin6.png").press();
		assertEquals("skin6.png", LocalSkinFile.getSelectedFileName().orElseThrow());
		// Choosing a file stores the choice and sends that file at once, as the second event after
		// the skin sent on joining. The chosen button then shows a "> " mark.
		assertEquals(skin(Files.readAllBytes(LocalSkinFile.DIRECTORY.resolve("skin6.png"))), about(guest.received, player).get(1));
		assertNotNull(game.button("> skin6.png"));
		game.button("Авто-выбор").press();
		assertTrue(LocalSkinFile.getSelectedFileName().isEmpty());
		// The button with the text class_5244.field_24339 returns to the very pause menu object
		// the screen was given.
		game.button(class_5244.field_24339.toString()).press();
		assertSame(pauseMenu, game.client.screen);

		TestGame.clearFolder();
		game.client.method_1507(new SharedSkinMenuScreen(pauseMenu));
		class_332 context = new class_332();
		game.client.screen.method_25394(context, 0, 0, 0);
		// With an empty folder the screen draws the "PNG-скинов пока нет" line.
		assertTrue(context.lines.contains("PNG-скинов пока нет"));
	}
}
