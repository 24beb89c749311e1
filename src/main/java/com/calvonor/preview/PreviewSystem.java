/*
 * Builds display text for assets and conflicts. describe joins the relative path, the upper-cased
 * extension and the byte size with " | ". describeConflict numbers the contributors from 0, one
 * per line, and tags the winner. previewWinning wraps a possibly null winning asset.
 */
package com.calvonor.preview;

import com.calvonor.core.Asset;
import com.calvonor.core.Conflict;

import java.util.Optional;

/** Produces human-readable descriptions of assets and conflicts. */
public final class PreviewSystem {

    public String describe(Asset asset) {
        if (asset == null) return "(no asset)";
        return asset.getPackRelativePath() + " | "
                + asset.getExtension().toUpperCase() + " | "
                + asset.getSize() + " bytes";
    }

    public String describeConflict(Conflict conflict) {
        StringBuilder sb = new StringBuilder();
        sb.append("Conflict: ").append(conflict.getAssetPath()).append("\n");
        sb.append("Contributors: ").append(conflict.getContributors().size()).append("\n");
        for (int i = 0; i < conflict.getContributors().size(); i++) {
            sb.append("  ").append(i).append(". ")
              .append(conflict.getContributors().get(i).getName());
            // This compares object identity, so only the exact pack object stored as winner is
            // tagged. When the winning pack is null, no line is tagged.
            if (conflict.getWinningPack() == conflict.getContributors().get(i)) sb.append(" (winner)");
            sb.append("\n");
        }
        return sb.toString();
    }

    /** Returns the winning asset of the conflict, if any. */
    public Optional<Asset> previewWinning(Conflict conflict) {
        return Optional.ofNullable(conflict.getWinningAsset());
    }
}
