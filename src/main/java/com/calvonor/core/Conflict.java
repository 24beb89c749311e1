/*
 * Tracks one asset path that several resource packs supply, together with the pack chosen to
 * provide it. The contributor list is fixed at construction. The resolution starts as UNRESOLVED
 * with no winner. Either resolve records a caller-chosen pack and asset as MANUAL, or
 * resolveByPriority takes the first contributor, so the order of the list passed in decides which
 * pack wins.
 */
package com.calvonor.core;

import java.util.List;
import java.util.Objects;

/**
 * Represents a conflict between multiple resource packs containing the same asset.
 */
public final class Conflict {

    public enum Resolution {
        UNRESOLVED,
        KEEP_HIGHER_PRIORITY,
        KEEP_PACK_A,
        KEEP_PACK_B,
        MANUAL
    }

    private final String assetPath;
    private final List<ResourcePack> contributors;
    private Resolution resolution = Resolution.UNRESOLVED;
    private ResourcePack winningPack;
    private Asset winningAsset;

    public Conflict(String assetPath, List<ResourcePack> contributors) {
        this.assetPath = Objects.requireNonNull(assetPath);
        // List.copyOf takes a snapshot, so later changes to the caller's list are not seen here;
        // it throws if the list or any element is null.
        this.contributors = List.copyOf(contributors);
    }

    public String getAssetPath() { return assetPath; }
    public List<ResourcePack> getContributors() { return contributors; }
    public Resolution getResolution() { return resolution; }
    public ResourcePack getWinningPack() { return winningPack; }
    public Asset getWinningAsset() { return winningAsset; }

    public void resolve(ResourcePack pack, Asset asset) {
        this.winningPack = pack;
        this.winningAsset = asset;
        this.resolution = Resolution.MANUAL;
    }

    public void resolveByPriority() {
        // With no contributors the conflict stays UNRESOLVED and the winning pack and asset stay
        // null.
        if (contributors.isEmpty()) return;
        ResourcePack top = contributors.get(0);
        this.winningPack = top;
        this.winningAsset = top.getAsset(assetPath);
        this.resolution = Resolution.KEEP_HIGHER_PRIORITY;
    }

    @Override
    public String toString() {
        return assetPath + " (" + contributors.size() + " packs)";
    }
}
