// Stand-in for Brigadier (not served here): only the members Pack Merger calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value from the input. */
public interface ArgumentType<T> {

    /** A value read and the index just after it. */
    record Parsed<T>(T value, int end) {}

    Parsed<T> parse(String input, int start) throws CommandSyntaxException;
}
