// Stand-in of Minecraft's screen (class_437): its size, title, client and buttons.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
	public final List<class_4185> buttons = new ArrayList<>();
	public int field_22789;
	public int field_22790;
	protected final class_2561 field_22785;
	protected class_327 field_22793;
	protected class_310 field_22787;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/**
	 * Gives the screen its client and size, then builds it.
	 */
	public void init(class_310 client, int width, int height) {
		field_22787 = client;
		field_22789 = width;
		field_22790 = height;
		field_22793 = new class_327();
		method_41843();
	}

	protected void method_25426() {
	}

	protected void method_41843() {
		buttons.clear();
		method_25426();
	}

	protected void method_37063(class_4185 widget) {
		buttons.add(widget);
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_4185 button : buttons) {
			button.draw(context);
		}
	}

	/**
	 * The button with this label.
	 */
	public class_4185 button(String label) {
		return buttons.stream().filter(button -> button.text.toString().equals(label)).findFirst().orElseThrow();
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}
}
