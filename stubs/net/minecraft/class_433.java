// Stand-in of Minecraft's pause menu (class_433): with its full menu shown it places two buttons.
package net.minecraft;

public class class_433 extends class_437 {
	private final boolean field_19319;
	private class_4185 field_40792;

	public class_433(boolean showMenu) {
		super(class_2561.method_43470("Game Menu"));
		this.field_19319 = showMenu;
	}

	@Override
	protected void method_25426() {
		// Only two buttons are placed here; Minecraft's full pause menu lays out more in a grid.
		if (field_19319) {
			int x = field_22789 / 2 - 102;
			method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), button -> field_22787.method_1507(null))
				.method_46434(x, field_22790 / 4 + 8, 204, 20)
				.method_46431());
			field_40792 = class_4185.method_46430(class_2561.method_43470("Options..."), button -> {
			}).method_46434(x, field_22790 / 4 + 32, 204, 20).method_46431();
			method_37063(field_40792);
		}
	}
}
