// Stand-in of Minecraft's text renderer (class_327): the draw context writes the texts itself.
package net.minecraft;

public class class_327 {
}
