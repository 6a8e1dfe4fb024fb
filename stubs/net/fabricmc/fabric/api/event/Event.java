// Stand-in of Fabric API's event: keeps the registered listeners; the host fires them.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<>();

	public void register(T listener) {
		listeners.add(listener);
	}

	/**
	 * Calls every registered listener, in the order they were registered.
	 */
	public void fire(Consumer<T> call) {
		listeners.forEach(call);
	}
}
