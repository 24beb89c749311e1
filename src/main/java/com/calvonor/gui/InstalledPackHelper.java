/*
 * Lists installed packs in a resourcepacks folder and reads each one's pack.mcmeta with Gson.
 * scanInstalledPacks walks the folder and passes each directory or .zip entry to readPackInfo.
 * readPackInfo reads the metadata from disk, or through readFromZip for archives, and parses it.
 * Missing or unparsable metadata gives a placeholder entry rather than dropping the pack.
 * buildResourcePack later turns a chosen PackInfo into a scanned ResourcePack.
 */
package com.calvonor.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvonor.core.ResourcePack;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helper for scanning installed Minecraft resource packs from the resourcepacks folder.
 * Reads pack.mcmeta for metadata.
 */
public final class InstalledPackHelper {

    /**
     * An empty description with packFormat 0 means the metadata was absent or could not be read.
     */
    public record PackInfo(String name, Path location, boolean isZip, String description, int packFormat) {}

    /**
     * Scans the given resourcepacks directory for installed packs.
     * Returns a list of pack info objects with metadata.
     */
    public static List<PackInfo> scanInstalledPacks(Path resourcepacksDir) {
        List<PackInfo> result = new ArrayList<>();
        // A null or non-directory path gives an empty list instead of an exception.
        if (resourcepacksDir == null || !Files.isDirectory(resourcepacksDir)) return result;

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(resourcepacksDir)) {
            for (Path entry : stream) {
                try {
                    String entryName = entry.getFileName().toString();
                    // Hidden entries such as .DS_Store are skipped.
                    if (entryName.startsWith(".")) continue;

                    boolean isDir = Files.isDirectory(entry);
                    // The extension check ignores case, so Pack.ZIP counts as a zip.
                    boolean isZip = entryName.toLowerCase().endsWith(".zip");

                    if (isDir || isZip) {
                        // A failure on one entry skips only that entry; a failure of the listing
                        // itself returns whatever was collected so far.
                        PackInfo info = readPackInfo(entry, entryName, isZip);
                        if (info != null) result.add(info);
                    }
                } catch (Exception e) {
                    // skip malformed entries
                }
            }
        } catch (Exception e) {
            // unreadable directory: return what was collected
        }
        return result;
    }

    /**
     * Reads pack metadata (pack.mcmeta) from a pack location.
     * Handles both directories and ZIP files.
     */
    private static PackInfo readPackInfo(Path location, String name, boolean isZip) {
        try {
            String json = null;
            if (isZip) {
                json = readFromZip(location, "pack.mcmeta");
            } else {
                Path metaPath = location.resolve("pack.mcmeta");
                if (Files.isRegularFile(metaPath)) {
                    json = Files.readString(metaPath);
                } else {
                    // A folder without pack.mcmeta is still listed, with placeholder metadata.
                    return new PackInfo(name, location, isZip, "", 0);
                }
            }
            // readFromZip returns null both when the entry is missing and when the archive cannot
            // be read.
            if (json == null) return new PackInfo(name, location, isZip, "", 0);

            // A root that is not a JSON object, or a "pack" value that is not an object, throws
            // and falls through to the placeholder in the catch.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonObject pack = root.getAsJsonObject("pack");
            String description = "";
            if (pack != null && pack.has("description")) {
                // description can be a string or a JSON text component
                JsonElement descEl = pack.get("description");
                if (descEl != null) {
                    // A text component contributes its "text" field. Arrays, or objects without
                    // "text", leave the description empty.
                    if (descEl.isJsonObject() && descEl.getAsJsonObject().has("text")) {
                        description = descEl.getAsJsonObject().get("text").getAsString();
                    } else if (descEl.isJsonPrimitive()) {
                        description = descEl.getAsString();
                    }
                }
            }
            int packFormat = 0;
            if (pack != null && pack.has("pack_format")) {
                // A non-numeric pack_format throws, and the whole result becomes the placeholder,
                // so the description read above is lost.
                packFormat = pack.get("pack_format").getAsInt();
            }
            return new PackInfo(name, location, isZip, description, packFormat);
        } catch (Exception e) {
            return new PackInfo(name, location, isZip, "", 0);
        }
    }

    /**
     * Extracts a single entry from a ZIP file as a String.
     */
    private static String readFromZip(Path zipPath, String entryName) {
        // Only an entry named exactly pack.mcmeta at the archive root is found. The ZipFile is
        // closed when the method returns.
        try (ZipFile zf = new ZipFile(zipPath.toFile())) {
            ZipEntry entry = zf.getEntry(entryName);
            if (entry == null) return null;
            try (InputStream is = zf.getInputStream(entry);
                 BufferedReader br = new BufferedReader(
                         new InputStreamReader(is))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) sb.append(line).append("\n");
                return sb.toString();
            }
        } catch (Exception e) {
            // Any I/O or format error is reported as null, which the caller treats like missing
            // metadata.
            return null;
        }
    }

    /**
     * Creates a ResourcePack from an installed pack location.
     */
    public static ResourcePack buildResourcePack(PackInfo info, int priority) {
        try {
            ResourcePack pack = new ResourcePack(
                    info.name(), info.location(), info.isZip(), priority);
            // scan must run before the pack is used. Any exception from construction or scanning
            // yields null, so callers must check for it.
            pack.scan();
            return pack;
        } catch (Exception e) {
            return null;
        }
    }
}
