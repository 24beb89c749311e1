package com.calvonor.core;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Represents a single asset inside a Resource Pack.
 *
 * <p>An asset corresponds to a file located inside:
 *
 * assets/&lt;category&gt;/...
 *
 * and is identified by its path relative to the Resource Pack root.
 */
public final class Asset {

    /**
     * Relative path from the Resource Pack root.
     *
     * Example:
     * assets/minecraft/textures/block/stone.png
     */
    private final String packRelativePath;

    /**
     * Location of the asset inside the source filesystem.
     */
    private final Path sourcePath;

    /**
     * File size in bytes.
     */
    private final long size;

    /**
     * Hash of the asset content.
     */
    private final String hash;

    /**
     * Creates a new immutable Asset instance.
     *
     * @param packRelativePath relative path from the resource pack root
     * @param sourcePath path inside the source filesystem
     * @param size file size in bytes
     * @param hash asset fingerprint
     */
    public Asset(String packRelativePath, Path sourcePath, long size, String hash) {
        // Only the relative path is required, because equality and hashing depend on it alone;
        // source path, size and hash are stored as given.
        this.packRelativePath = Objects.requireNonNull(packRelativePath, "packRelativePath");
        this.sourcePath = sourcePath;
        this.size = size;
        this.hash = hash;
    }

    /**
     * Returns the path relative to the Resource Pack root.
     */
    public String getPackRelativePath() {
        return packRelativePath;
    }

    /**
     * Returns the path pointing to the asset file.
     */
    public Path getSourcePath() {
        return sourcePath;
    }

    /**
     * Returns the file size in bytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the hash of the asset.
     */
    public String getHash() {
        return hash;
    }

    /**
     * Returns the file extension in lowercase.
     */
    public String getExtension() {

        // The extension is the text after the last dot, e.g. "assets/x/Stone.PNG" gives "png". A
        // path with no dot gives "".
        int index = packRelativePath.lastIndexOf('.');

        return index >= 0
                ? packRelativePath.substring(index + 1).toLowerCase()
                : "";
    }

    /**
     * Returns true if the asset is an image file.
     */
    public boolean isImage() {

        // Matching is case-insensitive because getExtension lowercases, so "STONE.JPG" counts as
        // an image.
        return getExtension().equals("png")
                || getExtension().equals("jpg")
                || getExtension().equals("jpeg");
    }

    /**
     * Returns true if the asset is a JSON resource.
     */
    public boolean isJson() {

        return getExtension().equals("json")
                || getExtension().equals("mcmeta");
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        // Identity is the relative path only. Two assets from different packs with the same path
        // are equal, so sets and maps hold one per path.
        if (!(obj instanceof Asset other))
            return false;

        return packRelativePath.equals(other.packRelativePath);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals to keep the hash contract.
        return Objects.hash(packRelativePath);
    }

    @Override
    public String toString() {
        return packRelativePath;
    }
}
