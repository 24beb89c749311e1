// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;

/** Minecraft, the client. The launcher creates the client as this class, so both names see it. */
public class class_310 extends Minecraft {

    public class_310(Path gameDirectory) {
        super(gameDirectory, new class_3283(gameDirectory.resolve("resourcepacks")));
    }

    public static class_310 method_1551() {
        return (class_310) getInstance();
    }

    public Path method_1479() {
        return getResourcePackDirectory();
    }

    public class_3283 method_1520() {
        return (class_3283) getResourcePackRepository();
    }

    public void method_1507(class_437 screen) {
        setScreen(screen);
    }

    /** Runs the task on the game thread. */
    public void method_63588(Runnable task) {
        execute(task);
    }
}
