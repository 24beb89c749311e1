// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import net.minecraft.client.gui.GuiGraphics;

/** GuiGraphics. The launcher draws with this class, so both names see it. */
public class class_332 extends GuiGraphics {

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        drawString(font, text, x, y, color);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, color);
    }
}
