// Stand-in for Minecraft (not served here): only the members Pack Merger calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

/** Who runs a server command; messages sent to it go to the given output. */
public class CommandSourceStack {

    private final Consumer<Component> output;

    public CommandSourceStack(Consumer<Component> output) {
        this.output = output;
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }
}
