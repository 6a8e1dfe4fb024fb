/*
 * Wraps a player's image in a class_1043 whose label names that player's UUID.
 */
package ru.quaberex.sharedskins.client;

import java.util.UUID;

import net.minecraft.class_1011;
import net.minecraft.class_1043;

final class NativeTextureFactory {
    private NativeTextureFactory() {
    }

    static class_1043 create(UUID playerId, class_1011 image) {
        // The label is built by a supplier each time it is requested, not stored once.
        return new class_1043(() -> "shared skin " + playerId, image);
    }
}
