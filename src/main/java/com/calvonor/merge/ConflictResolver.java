/*
 * Picks a winning pack for each Conflict. resolveAll first re-applies the remembered manual picks,
 * then runs the strategy on every conflict, or only on the unresolved ones when applyToAll is off.
 * resolve treats contributor order as priority order. resolveManually records its pick by asset
 * path so that the next resolveAll repeats it.
 */
package com.calvonor.merge;

import com.calvonor.core.Asset;
import com.calvonor.core.Conflict;
import com.calvonor.core.ResourcePack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Applies resolution strategies to detected conflicts. */
public final class ConflictResolver {

    public enum Strategy { HIGHEST_PRIORITY, LOWEST_PRIORITY, FIRST_WINS }

    private Strategy strategy = Strategy.HIGHEST_PRIORITY;

    /**
     * While this is true, resolveAll runs the strategy after a remembered manual pick and so
     * replaces that pick.
     */
    private boolean applyToAll = true;

    /** Asset path to the pack picked for it by hand, applied again by every resolveAll. */
    private final Map<String, ResourcePack> manualPicks = new HashMap<>();

    public void setStrategy(Strategy s) { this.strategy = s; }
    public Strategy getStrategy() { return strategy; }
    public void setApplyToAll(boolean v) { this.applyToAll = v; }
    public boolean isApplyToAll() { return applyToAll; }

    public void resolveAll(List<Conflict> conflicts) {
        for (Conflict c : conflicts) {
            // A pick is passed over when its pack object is no contributor (the packs were built again).
            ResourcePack pick = manualPicks.get(c.getAssetPath());
            if (pick != null && c.getContributors().contains(pick)) c.resolve(pick, pick.getAsset(c.getAssetPath()));
            if (!applyToAll && c.getResolution() != Conflict.Resolution.UNRESOLVED) continue;
            resolve(c);
        }
    }

    public void resolve(Conflict conflict) {
        List<ResourcePack> contributors = conflict.getContributors();
        // A conflict with no contributors is left as it is.
        if (contributors.isEmpty()) return;
        ResourcePack chosen;
        switch (strategy) {
            // The contributor lists follow ascending priority order, so the last contributor has
            // the largest priority value. HIGHEST_PRIORITY and FIRST_WINS both take index 0.
            case LOWEST_PRIORITY -> chosen = contributors.get(contributors.size() - 1);
            case FIRST_WINS, HIGHEST_PRIORITY -> chosen = contributors.get(0);
            default -> chosen = contributors.get(0);
        }
        Asset asset = chosen.getAsset(conflict.getAssetPath());
        conflict.resolve(chosen, asset);
    }

    public boolean resolveManually(Conflict conflict, ResourcePack pack) {
        if (!conflict.getContributors().contains(pack)) return false;
        Asset asset = pack.getAsset(conflict.getAssetPath());
        // A pack that lacks an asset at this path is refused, and nothing is remembered for it.
        if (asset == null) return false;
        conflict.resolve(pack, asset);
        manualPicks.put(conflict.getAssetPath(), pack);
        return true;
    }
}
