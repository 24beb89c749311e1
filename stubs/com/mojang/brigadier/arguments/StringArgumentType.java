// Stand-in for Brigadier (not served here): only the members Pack Merger calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A string argument: {@code word} is up to the next space, {@code string} a double-quoted
 * string (backslash escapes the next character) or a word, {@code greedyString} the rest of the line.
 */
public final class StringArgumentType implements ArgumentType<String> {

    private enum Kind { WORD, QUOTABLE, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }
    public static StringArgumentType string() { return new StringArgumentType(Kind.QUOTABLE); }
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Parsed<String> parse(String input, int start) throws CommandSyntaxException {
        if (kind == Kind.GREEDY) return new Parsed<>(input.substring(start), input.length());
        if (kind == Kind.QUOTABLE && input.charAt(start) == '"') {
            StringBuilder value = new StringBuilder();
            for (int i = start + 1; i < input.length(); i++) {
                char c = input.charAt(i);
                if (c == '"') return new Parsed<>(value.toString(), i + 1);
                if (c == '\\' && i + 1 < input.length()) c = input.charAt(++i);
                value.append(c);
            }
            throw new CommandSyntaxException("Unclosed quoted string at position " + start + ": " + input);
        }
        int end = input.indexOf(' ', start);
        if (end < 0) end = input.length();
        return new Parsed<>(input.substring(start, end), end);
    }
}
