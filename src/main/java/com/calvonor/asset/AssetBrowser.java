/*
 * Builds three views over a fixed list of packs: an index from asset path to the packs that
 * provide it, a grouping by AssetType, and a case-insensitive substring search. Each method walks
 * the packs in list order and calls listAssets again, so nothing is cached between calls.
 */
package com.calvonor.asset;

import com.calvonor.core.Asset;
import com.calvonor.core.ResourcePack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Index and browse assets across a set of packs.
 */
public final class AssetBrowser {

    private final List<ResourcePack> packs;

    public AssetBrowser(List<ResourcePack> packs) {
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list are
        // not seen, and a null element throws.
        this.packs = List.copyOf(packs);
    }

    /** Map of pack-relative asset path -> list of packs providing it. */
    public Map<String, List<ResourcePack>> indexAssets() {
        // TreeMap keeps the paths sorted, and each path's list follows pack order. For example, a
        // path found in packs A then B maps to [A, B].
        Map<String, List<ResourcePack>> index = new TreeMap<>();
        for (ResourcePack pack : packs) {
            for (Asset asset : pack.listAssets()) {
                index.computeIfAbsent(asset.getPackRelativePath(), k -> new ArrayList<>()).add(pack);
            }
        }
        return index;
    }

    public Map<AssetType, List<Asset>> groupByType() {
        // LinkedHashMap orders types by when they are first met while scanning, not by enum order.
        Map<AssetType, List<Asset>> grouped = new LinkedHashMap<>();
        for (ResourcePack pack : packs) {
            for (Asset asset : pack.listAssets()) {
                AssetType type = AssetType.fromPath(asset.getPackRelativePath());
                grouped.computeIfAbsent(type, k -> new ArrayList<>()).add(asset);
            }
        }
        return grouped;
    }

    public List<Asset> search(String query) {
        // An empty query matches every asset, because contains("") is always true.
        String q = query.toLowerCase();
        List<Asset> result = new ArrayList<>();
        for (ResourcePack pack : packs) {
            for (Asset asset : pack.listAssets()) {
                if (asset.getPackRelativePath().toLowerCase().contains(q)) {
                    result.add(asset);
                }
            }
        }
        return result;
    }
}
