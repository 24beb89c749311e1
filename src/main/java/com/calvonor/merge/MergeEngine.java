package com.calvonor.merge;

import com.calvonor.asset.AssetType;
import com.calvonor.core.Asset;
import com.calvonor.core.Conflict;
import com.calvonor.core.MergeOptions;
import com.calvonor.core.MergeResult;
import com.calvonor.core.ResourcePack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orchestrates conflict detection, resolution, and output generation.
 *
 * The conflicts detected by the last merge are retained and replaced on each
 * merge, allowing secondary operations (e.g., manual conflict resolution) to
 * work against the current merge session.
 */
public final class MergeEngine {

    private final ConflictDetector detector = new ConflictDetector();
    private final ConflictResolver defaultResolver = new ConflictResolver();

    // state
    private volatile List<Conflict> lastConflicts = Collections.emptyList();

    public ConflictResolver getResolver() { return defaultResolver; }
    public List<Conflict> getLastConflicts() { return lastConflicts; }
    public void clearConflicts() { lastConflicts = Collections.emptyList(); }

    /** Run a full merge with the default resolver. */
    public MergeResult merge(List<ResourcePack> packs, Path outputDir, MergeOptions options) throws IOException {
        return merge(packs, outputDir, options, defaultResolver);
    }

    public MergeResult merge(List<ResourcePack> packs, Path outputDir, MergeOptions options,
                             ConflictResolver resolver) throws IOException {
        // The empty check runs before any output directory is created.
        if (packs.isEmpty()) throw new IllegalArgumentException("No resource packs provided to merge");
        // sort by ascending priority value
        List<ResourcePack> ordered = new ArrayList<>(packs);
        // Sorts a copy, so the caller's list is not reordered. The sort is stable, so equal
        // priorities keep the caller's order.
        ordered.sort(Comparator.comparingInt(ResourcePack::getPriority));

        Files.createDirectories(outputDir);
        // Absolute and normalized so the containment check below compares like with like.
        Path base = outputDir.toAbsolutePath().normalize();

        // detect + resolve
        List<Conflict> conflicts = detector.detect(ordered);
        resolver.resolveAll(conflicts);
        // A category's preferred pack wins that category's conflicts it contributes to.
        for (Conflict c : conflicts) {
            String preferred = options.getCategoryPack(AssetType.fromPath(c.getAssetPath()).getFolder());
            for (ResourcePack p : c.getContributors()) {
                if (p.getName().equals(preferred)) c.resolve(p, p.getAsset(c.getAssetPath()));
            }
        }
        // Stores a copy. Because the field is volatile, other threads see the new list once the
        // merge reaches this point.
        lastConflicts = new ArrayList<>(conflicts);

        MergeResult result = new MergeResult();
        for (Conflict c : conflicts) result.addConflict(c);

        // write the effective assets to the output
        // iterate packs in priority order; first write wins when removeDuplicates is on.
        Set<String> written = new LinkedHashSet<>();
        for (ResourcePack pack : ordered) {
            for (Map.Entry<String, Asset> entry : pack.getAssets().entrySet()) {
                String path = entry.getKey();
                if (options.isExcluded(path)) continue;
                // With removeDuplicates off, every contributor of a conflicted path copies the
                // same winning asset again, and REPLACE_EXISTING allows the overwrite.
                if (options.isRemoveDuplicates() && written.contains(path)) continue;

                // If a conflict has no winning asset, that path is not written from any pack.
                Asset winning = winningAsset(conflicts, path, entry.getValue());
                if (winning == null) continue;

                Path target = base.resolve(options.isPreserveFolderStructure()
                        ? path : Path.of(path).getFileName().toString()).normalize();
                // Skips paths that normalize outside the output directory, such as "../x.png" or
                // absolute paths. Also skips a path that resolves to the directory itself.
                if (!target.startsWith(base) || target.equals(base)) continue;
                Path parent = target.getParent();
                if (parent != null) Files.createDirectories(parent);
                // An IOException here aborts the merge and leaves the files already copied in
                // place.
                Files.copy(winning.getSourcePath(), target, StandardCopyOption.REPLACE_EXISTING);
                // A path is recorded only after its copy succeeds.
                written.add(path);
                result.addWritten(path);
            }
        }
        return result;
    }

    /**
     * Linear scan for each asset. The first conflict whose path matches decides the result, even
     * if its winner is null.
     */
    private Asset winningAsset(List<Conflict> conflicts, String path, Asset fallback) {
        for (Conflict c : conflicts) {
            if (c.getAssetPath().equals(path)) return c.getWinningAsset();
        }
        return fallback;
    }
}
