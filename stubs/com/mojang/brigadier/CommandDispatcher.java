// Stand-in for Brigadier (not served here): only the members Pack Merger and the launcher call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered command trees and parses input against them: nodes are separated by one
 * space, and the command of the node where the input ends is run with the parsed arguments. A
 * node whose requirement the source fails is passed over, as if it were not there.
 */
public class CommandDispatcher<S> {

    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses and runs {@code input} (without the leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        for (LiteralArgumentBuilder<S> root : roots) {
            Map<String, Object> arguments = new HashMap<>();
            Command<S> command = match(root, input, 0, source, arguments);
            if (command != null) return command.run(new CommandContext<>(source, arguments));
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    private Command<S> match(ArgumentBuilder<S, ?> node, String input, int start, S source,
                             Map<String, Object> arguments) throws CommandSyntaxException {
        if (!node.getRequirement().test(source)) return null;
        int end = node.parse(input, start, arguments);
        if (end < 0) return null;
        if (end == input.length()) return node.getCommand();
        if (input.charAt(end) != ' ') return null;
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            Command<S> command = match(child, input, end + 1, source, arguments);
            if (command != null) return command;
        }
        return null;
    }
}
