/*
 * Maps each asset path to the packs that hold it and reports each path held by more than one pack
 * as a Conflict.
 */
package com.calvonor.merge;

import com.calvonor.core.Conflict;
import com.calvonor.core.ResourcePack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Detects path conflicts between packs. */
public final class ConflictDetector {

    public List<Conflict> detect(List<ResourcePack> packs) {
        // The LinkedHashMap keeps paths in first-seen order, and each contributor list follows the
        // caller's pack order. The resolver's first and last picks depend on that order.
        Map<String, List<ResourcePack>> byAsset = new LinkedHashMap<>();
        for (ResourcePack pack : packs) {
            for (String path : pack.getAssets().keySet()) {
                byAsset.computeIfAbsent(path, k -> new ArrayList<>()).add(pack);
            }
        }
        List<Conflict> conflicts = new ArrayList<>();
        for (Map.Entry<String, List<ResourcePack>> e : byAsset.entrySet()) {
            if (e.getValue().size() > 1) {
                conflicts.add(new Conflict(e.getKey(), e.getValue()));
            }
        }
        return conflicts;
    }
}
