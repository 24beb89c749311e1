// Stand-in for Brigadier (not served here): only the members Pack Merger and the launcher call.
package com.mojang.brigadier.exceptions;

/** Input that parses to no command. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
