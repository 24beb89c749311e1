// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/** CommandSourceStack. */
public class class_2168 extends CommandSourceStack {

    public class_2168(Consumer<Component> output, int permissionLevel) {
        super(output, permissionLevel);
    }

    public boolean method_9259(int level) {
        return hasPermission(level);
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcast) {
        sendSystemMessage(message.get());
    }

    public void method_9213(class_2561 message) {
        sendSystemMessage(message);
    }
}
