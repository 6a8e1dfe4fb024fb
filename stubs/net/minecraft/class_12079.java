// Stand-in of Minecraft's asset info (class_12079) and its texture asset (class_10726).
package net.minecraft;

public interface class_12079 {
	record class_10726(class_2960 id, class_2960 texturePath) implements class_12079 {
	}
}
