// Example of the game's part, run through the stand-in launcher: a server, the local player's
// client joined to it, and a guest for each PNG path given, whose game sends that skin.
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_8710;
import net.minecraft.server.GuestGame;
import net.minecraft.server.MinecraftServer;

import ru.quaberex.sharedskins.SharedSkinsNetworking.ClearPayload;
import ru.quaberex.sharedskins.SharedSkinsNetworking.SkinChunkPayload;

public final class SharedSkinsExample {
	private SharedSkinsExample() {
	}

	/**
	 * Builds the scene in order: a server, the client joined to it as "Player", then one guest per
	 * argument that joins and sends the PNG it names. Only after that do the client ticks run and
	 * the results get printed.
	 */
	public static void main(String[] args) throws Exception {
		MinecraftServer server = new MinecraftServer();
		class_310 client = class_310.method_1551();
		client.connect(server, UUID.randomUUID(), "Player");

		List<GuestGame> guests = new ArrayList<>();
		for (String arg : args) {
			Path png = Path.of(arg);
			// The set holds the payload ids this guest's game accepts. Listing both makes it act
			// as a game with the mod, so the server passes skins and clears on to it.
			GuestGame guest = new GuestGame(Set.of(SkinChunkPayload.ID, ClearPayload.ID));
			guest.join(server, UUID.randomUUID(), "Guest " + png.getFileName());
			// The chunks carry the guest's own id. The slim flag comes from the lower-cased file
			// name, so both "My_Slim.png" and "slim.png" send a slim skin.
			for (SkinChunkPayload chunk : SkinChunkPayload.split(guest.player.method_5667(), png.getFileName().toString().toLowerCase(Locale.ROOT).contains("slim"), Files.readAllBytes(png))) {
				guest.send(chunk);
			}
			guests.add(guest);
		}

		for (int tick = 0; tick < 100; tick++) {
			client.tick();
		}
		printSkins(client);
		for (GuestGame guest : guests) {
			System.out.println(guest.player.name + " received:");
			for (class_8710 payload : guest.received) {
				System.out.println("  " + describe(payload, client));
			}
		}

		client.method_1507(new class_433(true));
		System.out.println("Pause menu:");
		for (class_4185 button : client.screen.buttons) {
			System.out.println("  [" + button.text + "]");
		}
		client.screen.button("Сменить скин").press();
		class_332 context = new class_332();
		client.screen.method_25394(context, 0, 0, 0);
		System.out.println("Skin screen:");
		context.lines.forEach(line -> System.out.println("  " + line));

		guests.forEach(GuestGame::leave);
		client.tick();
		printSkins(client);
		client.disconnect();
	}

	private static void printSkins(class_310 client) {
		System.out.println("Players' skins:");
		for (class_742 player : client.method_1562().players()) {
			class_8685 skin = player.method_52814();
			// method_52814 hands back the player's own skin object when no shared skin replaces
			// it, so the identity check marks that case as the default skin.
			System.out.println("  " + player.name + ": " + (skin == player.skin ? "default skin" : skin.body().id() + ", " + skin.model()));
		}
	}

	private static String describe(class_8710 payload, class_310 client) {
		if (payload instanceof SkinChunkPayload chunk) {
			// Chunk indexes start at zero, hence the plus one: the first of three chunks of a
			// 600,000-byte wide skin prints as "skin chunk 1/3 of ... (wide), 262144 of 600000
			// bytes".
			return "skin chunk " + (chunk.chunkIndex() + 1) + "/" + chunk.totalChunks() + " of " + name(chunk.playerId(), client)
				+ (chunk.slim() ? " (slim), " : " (wide), ") + chunk.bytes().length + " of " + chunk.totalBytes() + " bytes";
		}
		// Anything that is not a chunk is taken as a clear, since the guests accept only these two
		// payload ids.
		return "clear of " + name(((ClearPayload) payload).playerId(), client);
	}

	private static String name(UUID id, class_310 client) {
		// Falls back to the raw id when the client knows no player with it.
		return client.method_1562().players().stream().filter(player -> player.method_5667().equals(id)).map(player -> player.name).findFirst().orElse(id.toString());
	}
}
