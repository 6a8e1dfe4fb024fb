// Stand-in of Minecraft's packet codec (class_9139): writes a value into a buffer and reads it back.
package net.minecraft;

public interface class_9139<B, V> {
	V decode(B buf);

	void encode(B buf, V value);
}
