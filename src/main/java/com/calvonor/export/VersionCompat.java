package com.calvonor.export;

/**
 * Maps Minecraft versions to pack_format values.
 */
public final class VersionCompat {

    /**
     * Returns the pack_format number for the given Minecraft version string.
     * Versions not matched explicitly fall back to 33.
     * @param minecraftVersion e.g. "1.21.1", "1.21.11"
     * @return pack_format integer
     */
    public static int packFormatFor(String minecraftVersion) {
        // Surrounding whitespace is ignored. A null version throws.
        String v = minecraftVersion.trim();

        // Versions starting with "26." are checked first and get 69.
        if (v.startsWith("26.")) return 69;

        // The longer 1.21.x prefixes must come before the "1.21.1" check, since "1.21.10" and
        // "1.21.11" also start with "1.21.1".
        if (v.startsWith("1.21.9") || v.startsWith("1.21.10") || v.startsWith("1.21.11")) return 59;
        if (v.startsWith("1.21.7") || v.startsWith("1.21.8"))  return 57;
        if (v.startsWith("1.21.6"))                              return 55;
        if (v.startsWith("1.21.5"))                              return 48;
        if (v.startsWith("1.21.4"))                              return 42;
        if (v.startsWith("1.21.3"))                              return 38;
        if (v.startsWith("1.21.2"))                              return 34;
        if (v.startsWith("1.21.1") || v.startsWith("1.21.") || v.startsWith("1.21")) return 33;

        // Any unrecognised string, including older versions, gets 33.
        return 33; // default fallback
    }
}
