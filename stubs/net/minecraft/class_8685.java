// Stand-in of Minecraft's skin textures (class_8685): body, cape, elytra and model.
package net.minecraft;

public record class_8685(class_12079.class_10726 body, class_12079.class_10726 comp_1627, class_12079.class_10726 comp_1628, class_7920 model) {
	public static class_8685 method_74884(class_12079.class_10726 body, class_12079.class_10726 cape, class_12079.class_10726 elytra, class_7920 model) {
		return new class_8685(body, cape, elytra, model);
	}
}
