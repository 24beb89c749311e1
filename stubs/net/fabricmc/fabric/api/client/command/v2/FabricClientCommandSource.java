// Stand-in for Fabric API (not served here): Pack Merger calls none of its members.
package net.fabricmc.fabric.api.client.command.v2;

/** The source of a client-side command. */
public interface FabricClientCommandSource {
}
