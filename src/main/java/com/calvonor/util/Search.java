/*
 * Runs case-insensitive substring searches. searchAssets keeps an asset when its path or its
 * pack's name contains the query, so a matching pack name brings in all of that pack's assets.
 * searchPacks checks names only.
 */
package com.calvonor.util;

import com.calvonor.core.Asset;
import com.calvonor.core.ResourcePack;

import java.util.ArrayList;
import java.util.List;

/** Lightweight search over pack assets. */
public final class Search {

    public static List<Asset> searchAssets(List<ResourcePack> packs, String query) {
        String q = query.toLowerCase();
        List<Asset> result = new ArrayList<>();
        for (ResourcePack pack : packs) {
            for (Asset a : pack.listAssets()) {
                // An empty query matches everything, because every string contains "".
                if (a.getPackRelativePath().toLowerCase().contains(q)
                        || pack.getName().toLowerCase().contains(q)) {
                    result.add(a);
                }
            }
        }
        return result;
    }

    public static List<ResourcePack> searchPacks(List<ResourcePack> packs, String query) {
        String q = query.toLowerCase();
        List<ResourcePack> result = new ArrayList<>();
        for (ResourcePack p : packs) {
            if (p.getName().toLowerCase().contains(q)) result.add(p);
        }
        return result;
    }
}
