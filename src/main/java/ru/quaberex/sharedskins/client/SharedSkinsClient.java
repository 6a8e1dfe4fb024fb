/*
 * Client entry point that keeps the local player's chosen skin applied locally and sent to the
 * server. Joining clears stored skins and forces a sync, disconnecting clears them, and while in
 * game the folder is rechecked on a tick countdown and resent only when the loaded skin's digest
 * changes. lastSentDigest and ticksUntilNextCheck are static state shared by the tick handler,
 * both connection events and syncLocalSkinNow, which the menu screen calls to resend at once.
 */
package ru.quaberex.sharedskins.client;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;

import ru.quaberex.sharedskins.SharedSkinsMod;

public final class SharedSkinsClient implements ClientModInitializer {
	private static final int CHECK_INTERVAL_TICKS = 40;

	/**
	 * null means nothing has been sent in this connection, or the last skin was cleared.
	 */
	private static String lastSentDigest;
	private static int ticksUntilNextCheck;

	@Override
	public void onInitializeClient() {
		LocalSkinFile.ensureDirectoryExists();
		SharedSkinsClientNetworking.registerReceivers();

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			SharedSkinClientState.clear();
			lastSentDigest = null;
			ticksUntilNextCheck = 0;
			syncLocalSkin(client, true);
		});

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			SharedSkinClientState.clear();
			lastSentDigest = null;
			ticksUntilNextCheck = 0;
		});

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// The countdown is paused, not advanced, while either is null.
			if (client.field_1724 == null || client.method_1562() == null) {
				return;
			}

			if (ticksUntilNextCheck > 0) {
				ticksUntilNextCheck--;
				return;
			}
			// After a check the counter is 40, the next 40 ticks count it down to 0, and the check
			// runs on the tick after, so checks are 41 ticks apart.
			ticksUntilNextCheck = CHECK_INTERVAL_TICKS;
			syncLocalSkin(client, false);
		});

		SharedSkinsMod.LOGGER.info("Shared skin folder: {}", LocalSkinFile.DIRECTORY);
	}

	public static void syncLocalSkinNow() {
		// Zeroing the counter also makes the next tick check again, which the digest comparison
		// then skips.
		ticksUntilNextCheck = 0;
		syncLocalSkin(class_310.method_1551(), true);
	}

	private static void syncLocalSkin(class_310 client, boolean force) {
		if (client.field_1724 == null) {
			return;
		}

		UUID playerId = client.field_1724.method_5667();
		Optional<LocalSkinFile.LoadedSkin> localSkin = LocalSkinFile.load();
		if (localSkin.isEmpty()) {
			// A clear is sent only if something was sent before, so an empty folder at join sends
			// nothing.
			if (lastSentDigest != null) {
				SharedSkinClientState.remove(playerId);
				sendClearIfSupported(playerId);
				lastSentDigest = null;
			}
			return;
		}

		LocalSkinFile.LoadedSkin skin = localSkin.get();
		// force skips the digest comparison so join and menu actions re-apply the skin even when
		// it is unchanged.
		if (!force && skin.digest().equals(lastSentDigest)) {
			return;
		}

		// The skin is applied locally before sending; if put rejects it, nothing is sent and any
		// skin sent earlier is cleared.
		if (!SharedSkinClientState.put(playerId, skin.slim(), skin.bytes())) {
			if (lastSentDigest != null) {
				SharedSkinClientState.remove(playerId);
				sendClearIfSupported(playerId);
				lastSentDigest = null;
			}
			return;
		}

		sendSkinIfSupported(playerId, skin);
		// The digest is recorded even when the server has no channel for it, so there is no retry
		// until the file changes or force is used.
		lastSentDigest = skin.digest();
	}

	private static void sendSkinIfSupported(UUID playerId, LocalSkinFile.LoadedSkin skin) {
		SharedSkinsClientNetworking.sendSkinIfSupported(playerId, skin.slim(), skin.bytes());
	}

	private static void sendClearIfSupported(UUID playerId) {
		SharedSkinsClientNetworking.sendClearIfSupported(playerId);
	}
}
