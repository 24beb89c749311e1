/*
 * Sorts an asset path into a category by testing each type, in declaration order, for whether the
 * lowercased path contains "/folder/". UNKNOWN has an empty folder, so the filter skips it, and it
 * is returned when no other type matches.
 */
package com.calvonor.asset;

import java.util.Arrays;
import java.util.Optional;

/**
 * Categorization of Minecraft resource pack assets.
 */
public enum AssetType {
    // Before TEXTURE: fromPath takes the first type whose folder the path holds.
    UI("textures/ui"),
    TEXTURE("textures"),
    MODEL("models"),
    BLOCKSTATE("blockstates"),
    SOUND("sounds"),
    SHADER("shaders"),
    PARTICLE("particles"),
    LANG("lang"),
    FONT("fonts"),
    GUI("gui"),
    ENVIRONMENT("environment"),
    PAINTING("paintings"),
    ENTITY("entities"),
    ITEM("items"),
    ATLAS("atlases"),
    UNKNOWN("");

    private final String folder;

    AssetType(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public static AssetType fromPath(String packRelativePath) {
        String lower = packRelativePath.toLowerCase();
        // For example, "assets/x/textures/ui/a.png" contains "/textures/ui/" and gives UI.
        // "textures/a.png" has no slash before "textures", so it gives UNKNOWN.
        Optional<AssetType> match = Arrays.stream(values())
                .filter(t -> !t.folder.isEmpty() && lower.contains("/" + t.folder + "/"))
                .findFirst();
        return match.orElse(UNKNOWN);
    }
}
