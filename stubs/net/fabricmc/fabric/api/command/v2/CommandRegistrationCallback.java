// Stand-in for Fabric API (not served here): only the members Pack Merger calls.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

/**
 * Fired when the server's commands are registered. The dispatcher is handed on raw: the 26.2
 * classes see it as CommandDispatcher&lt;CommandSourceStack&gt; and the 1.21.x ones as
 * CommandDispatcher&lt;class_2168&gt;, two names of the one game class.
 */
@FunctionalInterface
@SuppressWarnings("rawtypes")
public interface CommandRegistrationCallback {

    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) ->
            listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

    void register(CommandDispatcher dispatcher, Object registryAccess, Object environment);
}
