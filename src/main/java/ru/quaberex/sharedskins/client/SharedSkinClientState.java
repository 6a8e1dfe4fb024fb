/*
 * Keeps, for each player UUID, a registered texture built from skin PNG bytes plus the model
 * choice, and builds a replacement class_8685 for that player. put decodes and size-checks the
 * PNG, drops any earlier entry for the player, registers the new texture under an id derived from
 * the UUID, and records it in SKINS; remove and clear undo this. The three mutating methods do
 * their work only when method_18854 is true and otherwise re-post themselves through
 * client.execute, while getReplacement reads the ConcurrentHashMap directly without that hop.
 */
package ru.quaberex.sharedskins.client;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import ru.quaberex.sharedskins.SharedSkinsMod;

public final class SharedSkinClientState {
	private static final Map<UUID, RegisteredSkin> SKINS = new ConcurrentHashMap<>();

	private SharedSkinClientState() {
	}

	public static boolean put(UUID playerId, boolean slim, byte[] pngBytes) {
		class_310 client = class_310.method_1551();
		if (!client.method_18854()) {
			// The bytes are copied before deferring so the caller can reuse its array; true here
			// only means the work was queued, not that the PNG is valid.
			byte[] copy = pngBytes.clone();
			client.execute(() -> put(playerId, slim, copy));
			return true;
		}

		class_1011 image;
		try {
			image = class_1011.method_49277(pngBytes);
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Ignoring shared skin for {}, PNG could not be decoded", playerId, exception);
			return false;
		}

		// A rejected image is closed here because it will not be handed to a texture.
		if (!isSupportedSkinSize(image.method_4307(), image.method_4323())) {
			SharedSkinsMod.LOGGER.warn(
				"Ignoring shared skin for {}, expected square {}x{} to {}x{} PNG with a Minecraft skin layout but got {}x{}",
				playerId,
				SharedSkinsMod.BASE_SKIN_SIZE,
				SharedSkinsMod.BASE_SKIN_SIZE,
				SharedSkinsMod.MAX_SKIN_SIZE,
				SharedSkinsMod.MAX_SKIN_SIZE,
				image.method_4307(),
				image.method_4323()
			);
			image.close();
			return false;
		}

		// The id path is the UUID without dashes, e.g. 123e4567-e89b-12d3-a456-426614174000 gives
		// "skins/123e4567e89b12d3a456426614174000", so a player's new skin reuses the same id.
		class_2960 textureId = class_2960.method_60655(SharedSkinsMod.MOD_ID, "skins/" + playerId.toString().replace("-", ""));
		// The old entry leaves SKINS before the new texture is registered, so getReplacement
		// returns null for this player until the put below.
		RegisteredSkin previous = SKINS.remove(playerId);
		if (previous != null) {
			client.method_1531().method_4615(previous.textureId());
		}

		// The decoded image is passed on to NativeTextureFactory and is not closed here.
		class_1043 texture = NativeTextureFactory.create(playerId, image);
		client.method_1531().method_4616(textureId, texture);

		class_12079.class_10726 body = new class_12079.class_10726(textureId, textureId);
		// slim chooses field_41122, anything else field_41123.
		class_7920 model = slim ? class_7920.field_41122 : class_7920.field_41123;
		SKINS.put(playerId, new RegisteredSkin(textureId, body, model));
		return true;
	}

	public static void remove(UUID playerId) {
		class_310 client = class_310.method_1551();
		if (!client.method_18854()) {
			client.execute(() -> remove(playerId));
			return;
		}

		RegisteredSkin removed = SKINS.remove(playerId);
		if (removed != null) {
			client.method_1531().method_4615(removed.textureId());
		}
	}

	public static void clear() {
		class_310 client = class_310.method_1551();
		if (!client.method_18854()) {
			client.execute(SharedSkinClientState::clear);
			return;
		}

		// A copy of the keys is iterated so remove can change SKINS meanwhile; remove runs at once
		// because the method_18854 check above already passed.
		for (UUID playerId : List.copyOf(SKINS.keySet())) {
			remove(playerId);
		}
	}

	/**
	 * Returns null, not the original, when no skin is stored, so callers must fall back
	 * themselves; otherwise only body and model are replaced and the other two components of
	 * original are kept.
	 */
	public static class_8685 getReplacement(UUID playerId, class_8685 original) {
		RegisteredSkin skin = SKINS.get(playerId);
		if (skin == null) {
			return null;
		}

		return class_8685.method_74884(
			skin.body(),
			original.comp_1627(),
			original.comp_1628(),
			skin.model()
		);
	}

	private static boolean isSupportedSkinSize(int width, int height) {
		// Square sizes from BASE_SKIN_SIZE to MAX_SKIN_SIZE, both inclusive, pass; there is no
		// power-of-two check.
		return width == height && width >= SharedSkinsMod.BASE_SKIN_SIZE && width <= SharedSkinsMod.MAX_SKIN_SIZE;
	}

	private record RegisteredSkin(class_2960 textureId, class_12079.class_10726 body, class_7920 model) {
	}
}
