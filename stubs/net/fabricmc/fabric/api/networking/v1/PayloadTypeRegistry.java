// Stand-in of Fabric API's payload type registry: the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
	private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();

	private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new ConcurrentHashMap<>();

	private PayloadTypeRegistry() {
	}

	public static PayloadTypeRegistry playC2S() {
		return C2S;
	}

	public static PayloadTypeRegistry playS2C() {
		return S2C;
	}

	public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
		codecs.put(id, codec);
	}

	/**
	 * Carries a payload across the connection: its registered codec writes it into bytes, and the
	 * other side reads it back from them.
	 */
	@SuppressWarnings("unchecked")
	<T extends class_8710> T transfer(T payload) {
		class_9139<class_9129, T> codec = (class_9139<class_9129, T>) codecs.get(payload.method_56479());
		if (codec == null) {
			throw new IllegalStateException("Unregistered payload " + payload.method_56479().id());
		}
		class_9129 out = new class_9129();
		codec.encode(out, payload);
		class_9129 in = new class_9129(out.toByteArray());
		T read = codec.decode(in);
		if (in.readableBytes() != 0) {
			throw new IllegalStateException(in.readableBytes() + " bytes left after reading " + payload.method_56479().id());
		}
		return read;
	}
}
