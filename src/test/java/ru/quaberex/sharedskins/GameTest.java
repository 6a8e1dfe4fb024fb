package ru.quaberex.sharedskins;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Tests on a new game each: the mod loaded once, an empty skin folder, and everyone gone after.
 */
abstract class GameTest {
	TestGame game;

	@BeforeAll
	static void load() throws ReflectiveOperationException {
		TestGame.load();
	}

	@BeforeEach
	void start() throws IOException {
		game = new TestGame();
	}

	@AfterEach
	void stop() {
		game.close();
	}
}
