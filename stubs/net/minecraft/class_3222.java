// Stand-in of Minecraft's server-side player (class_3222): its id, name and network handler.
package net.minecraft;

import java.util.UUID;

public class class_3222 {
	private final UUID id;
	public final String name;
	public class_3244 field_13987;

	public class_3222(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID method_5667() {
		return id;
	}
}
