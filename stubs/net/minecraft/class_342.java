// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.EditBox;

/** EditBox. */
public class class_342 extends EditBox {

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(font, x, y, width, height, message);
    }

    public void method_1852(String value) {
        setValue(value);
    }

    public void method_1863(Consumer<String> responder) {
        setResponder(responder);
    }

    public String method_1882() {
        return getValue();
    }
}
