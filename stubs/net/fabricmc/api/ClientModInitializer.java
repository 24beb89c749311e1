// Stand-in for Fabric Loader (not served here): the entrypoint the launcher calls.
package net.fabricmc.api;

/** A "client" entrypoint of fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
