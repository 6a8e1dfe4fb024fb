// Stand-in of Minecraft's packet buffer (class_9129): writes into bytes, or reads from them.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Unlike Minecraft's Netty-backed buffer, writes and reads use separate stores, so written bytes
 * are read back only through toByteArray and a new buffer.
 */
public class class_9129 {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteBuffer in;

	public class_9129() {
		this(new byte[0]);
	}

	public class_9129(byte[] bytes) {
		in = ByteBuffer.wrap(bytes);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	public int readableBytes() {
		return in.remaining();
	}

	public boolean readBoolean() {
		return in.get() != 0;
	}

	public int readInt() {
		return in.getInt();
	}

	public UUID method_10790() {
		return new UUID(in.getLong(), in.getLong());
	}

	public int method_10816() {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte part = in.get();
			value |= (part & 0x7F) << shift;
			if (part >= 0) {
				return value;
			}
		}
		throw new IllegalStateException("VarInt too big");
	}

	public byte[] method_10803(int maxLength) {
		int length = method_10816();
		// Minecraft throws a DecoderException here; this stub throws IllegalStateException.
		if (length < 0 || length > maxLength) {
			throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
		}
		byte[] bytes = new byte[length];
		in.get(bytes);
		return bytes;
	}

	public void method_52964(boolean value) {
		out.write(value ? 1 : 0);
	}

	public void method_53002(int value) {
		out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
	}

	public void method_10797(UUID value) {
		out.writeBytes(ByteBuffer.allocate(16).putLong(value.getMostSignificantBits()).putLong(value.getLeastSignificantBits()).array());
	}

	public void method_10804(int value) {
		while ((value & ~0x7F) != 0) {
			out.write(value & 0x7F | 0x80);
			value >>>= 7;
		}
		out.write(value);
	}

	public void method_10813(byte[] bytes) {
		method_10804(bytes.length);
		out.writeBytes(bytes);
	}
}
