// Stand-in for Minecraft (not served here): only the members Pack Merger calls.
package net.minecraft.network.chat;

/** A piece of text shown to the player. */
@FunctionalInterface
public interface Component {

    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
