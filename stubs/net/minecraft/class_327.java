// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import net.minecraft.client.gui.Font;

/** Font. */
public class class_327 extends Font {

    /** Width in pixels: six a character. */
    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }
}
