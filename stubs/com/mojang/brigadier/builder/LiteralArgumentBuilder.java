// Stand-in for Brigadier (not served here): only the members Pack Merger calls.
package com.mojang.brigadier.builder;

import java.util.Map;

/** A node matching one fixed word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public int parse(String input, int start, Map<String, Object> arguments) {
        int end = start + literal.length();
        boolean wordEnds = end == input.length() || (end < input.length() && input.charAt(end) == ' ');
        return input.startsWith(literal, start) && wordEnds ? end : -1;
    }
}
