// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

/** Tooltip; the stand-in shows none. */
public final class class_7919 {

    public static class_7919 method_47407(class_2561 text) {
        return new class_7919();
    }
}
