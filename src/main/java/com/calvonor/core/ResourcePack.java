package com.calvonor.core;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * A resource pack, a folder or a .zip, and the assets found under its {@code assets/} folder.
 *
 * <p>Packs are told apart by object: two packs are equal only when they are the same object.
 */
public final class ResourcePack {

    private final String name;
    private final Path location;
    private final boolean zip;
    private int priority;
    private final Map<String, Asset> assets = new TreeMap<>();

    public ResourcePack(String name, Path location, boolean zip, int priority) {
        this.name = name;
        this.location = location;
        this.zip = zip;
        this.priority = priority;
    }

    /**
     * Reads every regular file under the pack's {@code assets/} folder. A zip stays open, so
     * each asset's source path can be read from it later.
     */
    public void scan() throws IOException {
        if (!Files.exists(location)) throw new NoSuchFileException(location.toString());
        Path root = location;
        if (zip) {
            FileSystem fs = FileSystems.newFileSystem(location);
            root = fs.getPath("/");
        }
        assets.clear();
        Path assetsDir = root.resolve("assets");
        if (!Files.isDirectory(assetsDir)) return;
        try (Stream<Path> files = Files.walk(assetsDir)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String relative = root.relativize(file).toString().replace('\\', '/');
                byte[] content = Files.readAllBytes(file);
                assets.put(relative, new Asset(relative, file, content.length, sha1(content)));
            }
        }
    }

    private static String sha1(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Path to asset, in path order. */
    public Map<String, Asset> getAssets() {
        return Collections.unmodifiableMap(assets);
    }

    public List<Asset> listAssets() {
        return new ArrayList<>(assets.values());
    }

    /** The asset at this pack-relative path, or null. */
    public Asset getAsset(String path) {
        return assets.get(path);
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriorityOverride(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return name;
    }
}
