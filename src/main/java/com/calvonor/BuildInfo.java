package com.calvonor;

/** Build metadata. */
public final class BuildInfo {

    /** Minecraft version this build targets. */
    public static final String GAME_VERSION = "1.21.2";
}
