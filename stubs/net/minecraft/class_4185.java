// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Button. */
public class class_4185 extends Button {

    /** Whether the button can be pressed; the stand-in keeps it only. */
    public boolean field_22763 = true;

    protected class_4185(Component message, OnPress onPress) {
        super(message, onPress);
    }

    public static Builder method_46430(class_2561 message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public static class Builder extends Button.Builder {

        protected Builder(Component message, OnPress onPress) {
            super(message, onPress);
        }

        public Builder method_46434(int x, int y, int width, int height) {
            bounds(x, y, width, height);
            return this;
        }

        public Builder method_46436(class_7919 tooltip) {
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress);
        }
    }
}
