/*
 * Checks the work done through mixins: the shown skin of the local player and the skin button in
 * the pause menu. Each test has the launcher run Scenario.main with a case name, so the code runs
 * where the mixins are applied, and a failed assertion inside it ends the test. Each scenario
 * opens its own TestGame and closes it through try-with-resources.
 */
package ru.quaberex.sharedskins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import ru.quaberex.sharedskins.client.SharedSkinMenuScreen;

/**
 * The jobs that rest on the mixins, run through the launcher that applies them.
 */
class MixinJobsTest {
	@Test
	void thePlayerSkinIsTheSharedOneWithItsCapeAndElytra() throws Throwable {
		Launcher.launch(Scenario.class.getName(), "skin");
	}

	@Test
	void thePauseMenuGetsTheSkinButtonWhenItsFullMenuIsShown() throws Throwable {
		Launcher.launch(Scenario.class.getName(), "menu");
	}

	public static final class Scenario {
		public static void main(String[] args) throws Exception {
			try (TestGame game = new TestGame()) {
				if (args[0].equals("skin")) {
					skin(game);
				} else {
					menu(game);
				}
			}
		}

		private static void skin(TestGame game) throws Exception {
			// The file is written before connecting, so the local skin is found on joining, and
			// the "slim" in its name makes it slim.
			TestGame.write("skin_slim.png", TestGame.png(64, 64, 30));
			game.connect();
			class_746 player = game.client.field_1724;
			class_2960 cape = class_2960.method_60655("minecraft", "cape");
			class_2960 elytra = class_2960.method_60655("minecraft", "elytra");
			// The player's own skin gets a cape, an elytra and model field_41123. The checks below
			// then show that the shared skin replaces the body and the model, giving field_41122
			// from the slim file name, while keeping the very same cape and elytra objects.
			player.skin = class_8685.method_74884(player.skin.body(), new class_12079.class_10726(cape, cape), new class_12079.class_10726(elytra, elytra), class_7920.field_41123);
			class_8685 shown = player.method_52814();
			assertNotNull(game.client.method_1531().get(shown.body().id()));
			assertEquals(class_7920.field_41122, shown.model());
			assertSame(player.skin.comp_1627(), shown.comp_1627());
			assertSame(player.skin.comp_1628(), shown.comp_1628());
			class_742 other = new class_742(UUID.randomUUID(), "Other");
			assertSame(other.skin, other.method_52814());
		}

		private static void menu(TestGame game) {
			game.client.method_1507(new class_433(false));
			assertTrue(game.client.screen.buttons.isEmpty());
			// With false the menu has no buttons at all. With true it puts the skin button under
			// "Options...", at the same x, 24 lower and with the same width.
			game.client.method_1507(new class_433(true));
			class_4185 reference = game.button("Options...");
			class_4185 button = game.button("Сменить скин");
			assertEquals(reference.method_46426(), button.method_46426());
			assertEquals(reference.method_46427() + 24, button.method_46427());
			assertEquals(reference.method_25368(), button.method_25368());
			button.press();
			assertInstanceOf(SharedSkinMenuScreen.class, game.client.screen);
		}
	}
}
