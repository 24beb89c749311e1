/*
 * Checks how ConflictResolver.resolveAll weighs a manual pick against its strategy, and how
 * MergeEngine applies category packs and flattening. Each test starts from folder A at priority 0
 * and zip B.zip at priority 1, which conflict on stone.png and step.ogg.
 */
package com.calvonor;

import static com.calvonor.TestGame.STEP;
import static com.calvonor.TestGame.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvonor.core.Conflict;
import com.calvonor.core.MergeOptions;
import com.calvonor.core.ResourcePack;
import com.calvonor.merge.ConflictDetector;
import com.calvonor.merge.ConflictResolver;
import com.calvonor.merge.MergeEngine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConflictResolver.resolveAll and the MergeOptions settings MergeEngine reads. */
class MergeTest {

    @TempDir
    Path dir;
    ResourcePack a;
    ResourcePack b;

    @BeforeEach
    void packs() throws IOException {
        TestGame.packs(dir, 0);
        scan();
    }

    private void scan() throws IOException {
        a = TestGame.scanned(dir, "A", 0);
        b = TestGame.scanned(dir, "B.zip", 1);
    }

    /**
     * Makes the pick on one detected list and returns a second, freshly detected list. The pick
     * therefore has to be carried by the resolver and not by the Conflict objects.
     */
    private List<Conflict> picked(ConflictResolver resolver, ResourcePack pick) {
        List<Conflict> earlier = new ConflictDetector().detect(List.of(a, b));
        resolver.resolveManually(earlier.stream().filter(c -> c.getAssetPath().equals(STONE)).findFirst().get(), pick);
        return new ConflictDetector().detect(List.of(a, b));
    }

    /**
     * get throws when no conflict exists for the path.
     */
    private static ResourcePack winner(List<Conflict> conflicts, String path) {
        return conflicts.stream().filter(c -> c.getAssetPath().equals(path)).findFirst().get().getWinningPack();
    }

    @Test
    void withoutApplyToAllPicksHoldAndTheRestTakeTheStrategy() {
        ConflictResolver resolver = new ConflictResolver();
        resolver.setApplyToAll(false);
        resolver.setStrategy(ConflictResolver.Strategy.LOWEST_PRIORITY);
        List<Conflict> conflicts = picked(resolver, a);
        resolver.resolveAll(conflicts);
        // With apply-to-all off, the pick keeps stone.png with A. step.ogg has no pick, so
        // LOWEST_PRIORITY gives it to B.zip.
        assertSame(a, winner(conflicts, STONE));
        assertSame(b, winner(conflicts, STEP));
    }

    @Test
    void withApplyToAllTheStrategyDecidesEveryConflict() {
        ConflictResolver resolver = new ConflictResolver();
        // Apply-to-all is left at the resolver's default, under which the strategy outranks the
        // pick of A.
        resolver.setStrategy(ConflictResolver.Strategy.LOWEST_PRIORITY);
        List<Conflict> conflicts = picked(resolver, a);
        resolver.resolveAll(conflicts);
        assertSame(b, winner(conflicts, STONE));
        assertSame(b, winner(conflicts, STEP));
    }

    @Test
    void pickOfPackThatIsNoContributorIsPassedOver() throws IOException {
        ConflictResolver resolver = new ConflictResolver();
        resolver.setApplyToAll(false);
        picked(resolver, b);
        // Rescanning builds new pack objects, and packs are equal only when they are the same
        // object. The picked B.zip is therefore no contributor to the rebuilt conflicts, and the
        // default strategy gives stone.png to A.
        scan();
        List<Conflict> rebuilt = new ConflictDetector().detect(List.of(a, b));
        resolver.resolveAll(rebuilt);
        assertSame(a, winner(rebuilt, STONE));
    }

    @Test
    void categoryPackWinsItsCategoryWhenItContributes() throws IOException {
        MergeOptions options = new MergeOptions();
        options.setCategoryPack("sounds", "B.zip");
        // sounds goes to B.zip through its category setting. textures names no pack at all, so
        // stone.png goes to the default winner, A.
        options.setCategoryPack("textures", "Nobody");
        new MergeEngine().merge(List.of(a, b), dir.resolve("out"), options);
        assertEquals("B-step", Files.readString(dir.resolve("out").resolve(STEP)));
        assertEquals("A-stone", Files.readString(dir.resolve("out").resolve(STONE)));
    }

    @Test
    void unpreservedFolderStructureFlattens() throws IOException {
        MergeOptions options = new MergeOptions();
        options.setPreserveFolderStructure(false);
        new MergeEngine().merge(List.of(a, b), dir.resolve("out"), options);
        // Without folder structure, each file lands at the output root under its file name alone.
        assertEquals("A-stone", Files.readString(dir.resolve("out/stone.png")));
        assertEquals("A-step", Files.readString(dir.resolve("out/step.ogg")));
        assertFalse(Files.exists(dir.resolve("out/assets")));
    }
}
