/*
 * Immutable per-player skin record that copies its PNG bytes and rejects arrays over the size
 * limit.
 */
package ru.quaberex.sharedskins;

import java.util.UUID;

public record SharedSkinData(UUID playerId, boolean slim, byte[] pngBytes) {
	public SharedSkinData {
		pngBytes = pngBytes.clone();
		if (pngBytes.length > SharedSkinsMod.MAX_SKIN_BYTES) {
			throw new IllegalArgumentException("Skin PNG is too large: " + pngBytes.length + " bytes");
		}
	}
}
