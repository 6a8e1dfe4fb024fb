// Stand-in of Minecraft's client-side player (class_742): its id and the skin the game gives it.
package net.minecraft;

import java.util.UUID;

public class class_742 {
	private static final class_2960 DEFAULT_TEXTURE = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

	private final UUID id;
	public final String name;
	public class_8685 skin = class_8685.method_74884(new class_12079.class_10726(DEFAULT_TEXTURE, DEFAULT_TEXTURE), null, null, class_7920.field_41123);

	public class_742(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID method_5667() {
		return id;
	}

	public class_8685 method_52814() {
		return skin;
	}
}
