// Stand-in for Minecraft (not served here): only the members Pack Merger calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

/** Who runs a server command, at which permission level; messages sent to it go to the given output. */
public class CommandSourceStack {

    private final Consumer<Component> output;
    private final int permissionLevel;

    public CommandSourceStack(Consumer<Component> output, int permissionLevel) {
        this.output = output;
        this.permissionLevel = permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }
}
