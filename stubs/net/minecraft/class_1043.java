// Stand-in of Minecraft's image-backed texture (class_1043).
package net.minecraft;

import java.util.function.Supplier;

/**
 * This stub holds no GPU texture, unlike Minecraft's.
 */
public class class_1043 implements AutoCloseable {
	private final Supplier<String> label;
	private final class_1011 image;
	public boolean closed;

	public class_1043(Supplier<String> label, class_1011 image) {
		this.label = label;
		this.image = image;
	}

	@Override
	public void close() {
		image.close();
		closed = true;
	}

	@Override
	public String toString() {
		return label.get();
	}
}
