// Stand-in for Minecraft (not served here): the game's font, handed to widgets.
package net.minecraft.client.gui;

public class Font {
}
