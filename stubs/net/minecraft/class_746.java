// Stand-in of Minecraft's local player (class_746).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
	public class_746(UUID id, String name) {
		super(id, name);
	}
}
