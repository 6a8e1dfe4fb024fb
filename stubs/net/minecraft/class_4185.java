// Stand-in of Minecraft's button (class_4185) and its builder.
package net.minecraft;

public class class_4185 {
	public final class_2561 text;
	private final PressAction onPress;
	public boolean field_22763 = true;
	private int x;
	private int y;
	private int width;

	private class_4185(class_2561 text, PressAction onPress) {
		this.text = text;
		this.onPress = onPress;
	}

	public static Builder method_46430(class_2561 text, PressAction onPress) {
		return new Builder(new class_4185(text, onPress));
	}

	public int method_46426() {
		return x;
	}

	public int method_46427() {
		return y;
	}

	public int method_25368() {
		return width;
	}

	/**
	 * A click: an inactive button ignores it.
	 */
	public void press() {
		if (field_22763) {
			onPress.onPress(this);
		}
	}

	void draw(class_332 context) {
		context.lines.add("[" + text + "]" + (field_22763 ? "" : " (inactive)"));
	}

	public interface PressAction {
		void onPress(class_4185 button);
	}

	public static final class Builder {
		private final class_4185 button;

		private Builder(class_4185 button) {
			this.button = button;
		}

		/**
		 * The height is dropped, unlike Minecraft's builder, which keeps it; this button has no
		 * height at all.
		 */
		public Builder method_46434(int x, int y, int width, int height) {
			button.x = x;
			button.y = y;
			button.width = width;
			return this;
		}

		public class_4185 method_46431() {
			return button;
		}
	}
}
