/*
 * Turns a merged pack directory into a ZIP archive. export first writes pack.mcmeta into the
 * directory and, when output validation is on, a text report built from the MergeResult counts and
 * messages. It then compresses the whole directory, so both generated files end up inside the
 * archive; zipping before writing them would leave them out.
 */
package com.calvonor.export;

import com.calvonor.core.MergeOptions;
import com.calvonor.core.MergeResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Generates a Minecraft Resource Pack as a ZIP file.
 *
 * <p>Generates:
 * <ul>
 *   <li>pack.mcmeta with the pack_format for the target MC version</li>
 *   <li>calvonor-report.txt with merge details, when output validation is enabled</li>
 *   <li>ZIP archive of the merged directory</li>
 * </ul>
 */
public final class PackExporter {

    private final String minecraftVersion;
    private final String packName;

    public PackExporter(String minecraftVersion, String packName) {
        this.minecraftVersion = minecraftVersion;
        // This fallback name is also used for the mcmeta description and for the default archive
        // file name.
        this.packName = (packName == null || packName.isEmpty()) ? "Merged Pack" : packName;
    }

    public Path export(Path mergedDir, Path destinationZip, MergeOptions options, MergeResult result) throws IOException {
        writePackMeta(mergedDir);
        if (options.isValidateOutput()) {
            writeReport(mergedDir, result);
        }

        // With no destination, for example mergedDir /out/merged and the default name, the archive
        // becomes /out/Merged Pack.zip, next to the folder being listed rather than inside it.
        Path zip = destinationZip != null ? destinationZip : mergedDir.resolveSibling(packName + ".zip");
        zipFolder(mergedDir, zip);
        return zip;
    }

    private void writePackMeta(Path mergedDir) throws IOException {
        Path meta = mergedDir.resolve("pack.mcmeta");
        int format = VersionCompat.packFormatFor(minecraftVersion);
        // The format comes from VersionCompat, and the name is escaped so that a quote or
        // backslash in it keeps the JSON valid.
        String json = "{\n  \"pack\": {\n    \"pack_format\": " + format +
                ",\n    \"description\": \"" + escape(packName) + "\"\n  }\n}\n";
        Files.writeString(meta, json);
    }

    private void writeReport(Path mergedDir, MergeResult result) throws IOException {
        Path report = mergedDir.resolve("calvonor-report.txt");
        StringBuilder sb = new StringBuilder();
        sb.append("Pack Merger export report\n");
        sb.append("MC version: ").append(minecraftVersion).append("\n");
        sb.append("Assets written: ").append(result.getWrittenCount()).append("\n");
        sb.append("Conflicts: ").append(result.getConflicts().size()).append("\n");
        sb.append("Warnings: ").append(result.getWarnings().size()).append("\n");
        sb.append("Errors: ").append(result.getErrors().size()).append("\n");
        for (String w : result.getWarnings()) sb.append("WARN: ").append(w).append("\n");
        for (String e : result.getErrors()) sb.append("ERROR: ").append(e).append("\n");
        Files.writeString(report, sb.toString());
    }

    /**
     * Compresses the entire merged directory into a ZIP file.
     * File contents are streamed into the archive.
     */
    private void zipFolder(Path source, Path zip) throws IOException {
        // Any earlier archive at this path is removed before the new one is written.
        if (Files.exists(zip)) Files.delete(zip);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
            zipDirectory(source, source, zos);
        }
    }

    private void zipDirectory(Path root, Path current, ZipOutputStream zos) throws IOException {
        try (Stream<Path> stream = Files.list(current)) {
            for (Path path : (Iterable<Path>) stream::iterator) {
                // Entry names are relative to the root, and backslashes become '/', so a Windows
                // path such as assets\minecraft\a.png is stored as assets/minecraft/a.png.
                // Directories get no entry of their own, so empty folders are not kept.
                String rel = root.relativize(path).toString().replace('\\', '/');
                if (Files.isDirectory(path)) {
                    zipDirectory(root, path, zos);
                } else {
                    zos.putNextEntry(new ZipEntry(rel));
                    // The file is streamed into the open entry, which must be closed before the
                    // next putNextEntry.
                    Files.copy(path, zos);
                    zos.closeEntry();
                }
            }
        }
    }

    private static String escape(String s) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again: a"b\ becomes a\"b\\.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
