/*
 * Gives each test a server, the client from class_310.method_1551() and guest games, all over the
 * mod's skin folder, which is emptied whenever a TestGame is made. Tests connect the client, add
 * guests, tick the client and read textures and buttons through it, and close removes every player
 * again. Static helpers make seeded PNGs, write skin files and turn a guest's received payloads
 * into comparable events.
 */
package ru.quaberex.sharedskins;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_1043;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_8710;
import net.minecraft.server.GuestGame;
import net.minecraft.server.MinecraftServer;

import ru.quaberex.sharedskins.SharedSkinsNetworking.ClearPayload;
import ru.quaberex.sharedskins.SharedSkinsNetworking.SkinChunkPayload;
import ru.quaberex.sharedskins.client.LocalSkinFile;
import ru.quaberex.sharedskins.client.SharedSkinClientState;

/**
 * A server with the local client and guest games, over the game directory target/game.
 */
final class TestGame implements AutoCloseable {
	/**
	 * The flag is static, so the mod's entrypoints run once per class loader even though each test
	 * makes a new TestGame; load is synchronized around it.
	 */
	private static boolean loaded;

	final MinecraftServer server = new MinecraftServer();
	final class_310 client = class_310.method_1551();

	TestGame() throws IOException {
		clearFolder();
	}

	static void clearFolder() throws IOException {
		// The folder is made first, since Files.list fails on a folder that does not exist.
		LocalSkinFile.ensureDirectoryExists();
		try (Stream<Path> files = Files.list(LocalSkinFile.DIRECTORY)) {
			for (Path file : files.toList()) {
				Files.delete(file);
			}
		}
	}

	/**
	 * Calls the mod's entrypoints once, as the launcher does, in the tests' own class loader.
	 */
	static synchronized void load() throws ReflectiveOperationException {
		if (!loaded) {
			Launcher.initialize(TestGame.class.getClassLoader());
			loaded = true;
		}
	}

	UUID connect() {
		UUID id = UUID.randomUUID();
		client.connect(server, id, "Player");
		return id;
	}

	GuestGame guest(boolean withMod) {
		// With an empty set the guest accepts neither payload, as a game without the mod does, and
		// the server then sends it nothing.
		GuestGame guest = new GuestGame(withMod ? Set.of(SkinChunkPayload.ID, ClearPayload.ID) : Set.of());
		guest.join(server, UUID.randomUUID(), "Guest");
		return guest;
	}

	void ticks(int count) {
		for (int tick = 0; tick < count; tick++) {
			client.tick();
		}
	}

	/**
	 * The texture the client has registered for a player's shared skin, or null.
	 */
	class_1043 texture(UUID playerId) {
		// A new class_742 with the same id supplies the default skin to pass in. getReplacement
		// gives null when that player has no shared skin.
		class_8685 skin = SharedSkinClientState.getReplacement(playerId, new class_742(playerId, "").skin);
		return skin == null ? null : client.method_1531().get(skin.body().id());
	}

	class_4185 button(String label) {
		return client.screen.button(label);
	}

	@Override
	public void close() {
		ticks(1);
		// The local client's player is disconnected through the client, and the guests through the
		// server.
		for (var player : server.method_3760().method_14571()) {
			if (client.method_1562() != null && client.method_1562().player == player) {
				client.disconnect();
			} else {
				server.leave(player);
			}
		}
		ticks(1);
	}

	static void send(GuestGame guest, SkinChunkPayload... chunks) {
		for (SkinChunkPayload chunk : chunks) {
			guest.send(chunk);
		}
	}

	/**
	 * What a game received about one player, in order: each skin joined from its chunks, and
	 * each clear.
	 */
	static List<String> about(List<class_8710> received, UUID playerId) {
		// A fresh IncomingTransfer per call takes only this player's chunks. A skin is listed only
		// once all of its chunks are in.
		SharedSkinsNetworking.IncomingTransfer transfer = new SharedSkinsNetworking.IncomingTransfer();
		List<String> events = new ArrayList<>();
		for (class_8710 payload : received) {
			if (payload instanceof SkinChunkPayload chunk && chunk.playerId().equals(playerId)) {
				byte[] skin = transfer.accept(chunk);
				if (skin != null) {
					events.add(skin(skin));
				}
			} else if (payload instanceof ClearPayload clear && clear.playerId().equals(playerId)) {
				events.add("clear");
			}
		}
		return events;
	}

	static String skin(byte[] bytes) {
		// Labels a skin by its content hash, so equal bytes give equal strings that assertEquals
		// can compare inside lists.
		return "skin " + Arrays.hashCode(bytes);
	}

	static byte[] png(int width, int height, long seed) {
		// Random pixels from a fixed seed give the same PNG for the same arguments and compress
		// poorly, so a 512 by 512 image stays large.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Random random = new Random(seed);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return out.toByteArray();
	}

	static byte[] write(String name, byte[] bytes) throws IOException {
		// Returns the bytes written, so tests can compare them with what was sent.
		Files.write(LocalSkinFile.DIRECTORY.resolve(name), bytes);
		return bytes;
	}
}
