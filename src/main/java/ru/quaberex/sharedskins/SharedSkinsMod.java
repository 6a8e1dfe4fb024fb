/*
 * Mod entry point holding the shared skin size limits and logger. On initialization it registers
 * the payload codecs first, then the server receivers and connection handlers that send and
 * receive those payloads.
 */
package ru.quaberex.sharedskins;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SharedSkinsMod implements ModInitializer {
	public static final String MOD_ID = "sharedskins";
	public static final int BASE_SKIN_SIZE = 64;
	public static final int MAX_SKIN_SIZE = 2048;
	public static final int MAX_SKIN_BYTES = 8 * 1024 * 1024;
	/**
	 * An 8 MiB (8,388,608-byte) skin plus 128 bytes of headroom.
	 */
	public static final int MAX_SKIN_PACKET_BYTES = MAX_SKIN_BYTES + 128;
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		SharedSkinsNetworking.registerPayloadTypes();
		SharedSkinsServerState.registerNetworking();
		LOGGER.info("Shared folder skins initialized");
	}
}
