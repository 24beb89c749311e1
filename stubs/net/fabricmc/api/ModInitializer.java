// Stand-in for Fabric Loader (not served here): the entrypoint the launcher calls.
package net.fabricmc.api;

/** A "main" entrypoint of fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
