// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import net.minecraft.network.chat.Component;

/** Component. */
@FunctionalInterface
public interface class_2561 extends Component {

    static class_2561 method_43470(String text) {
        return () -> text;
    }
}
