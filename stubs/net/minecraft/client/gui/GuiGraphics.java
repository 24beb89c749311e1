// Stand-in for Minecraft (not served here): no renderer; it keeps the text drawn so the launcher can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {

    private final List<String> drawnText = new ArrayList<>();

    public void drawString(Font font, String text, int x, int y, int color) {
        drawnText.add(text);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public List<String> drawnText() {
        return drawnText;
    }
}
