package com.calvonor.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvonor.core.Conflict;
import com.calvonor.core.MergeOptions;
import com.calvonor.core.ResourcePack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConflictResolver.resolveAll and the MergeOptions settings MergeEngine reads. */
class MergeTest {

    static final String STONE = "assets/minecraft/textures/block/stone.png";
    static final String STEP = "assets/minecraft/sounds/step.ogg";

    @TempDir
    Path dir;
    ResourcePack a;
    ResourcePack b;

    @BeforeEach
    void packs() throws IOException {
        a = pack("A", 0);
        b = pack("B", 1);
    }

    private ResourcePack pack(String name, int priority) throws IOException {
        for (String path : List.of(STONE, STEP)) {
            Path file = dir.resolve(name).resolve(path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, name);
        }
        ResourcePack pack = new ResourcePack(name, dir.resolve(name), false, priority);
        pack.scan();
        return pack;
    }

    private List<Conflict> picked(ConflictResolver resolver, ResourcePack pick) {
        List<Conflict> earlier = new ConflictDetector().detect(List.of(a, b));
        resolver.resolveManually(earlier.stream().filter(c -> c.getAssetPath().equals(STONE)).findFirst().get(), pick);
        return new ConflictDetector().detect(List.of(a, b));
    }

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
        assertSame(a, winner(conflicts, STONE));
        assertSame(b, winner(conflicts, STEP));
    }

    @Test
    void withApplyToAllTheStrategyDecidesEveryConflict() {
        ConflictResolver resolver = new ConflictResolver();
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
        a = pack("A", 0);
        b = pack("B", 1);
        List<Conflict> rebuilt = new ConflictDetector().detect(List.of(a, b));
        resolver.resolveAll(rebuilt);
        assertSame(a, winner(rebuilt, STONE));
    }

    @Test
    void categoryPackWinsItsCategoryWhenItContributes() throws IOException {
        MergeOptions options = new MergeOptions();
        options.setCategoryPack("sounds", "B");
        options.setCategoryPack("textures", "Nobody");
        new MergeEngine().merge(List.of(a, b), dir.resolve("out"), options);
        assertEquals("B", Files.readString(dir.resolve("out").resolve(STEP)));
        assertEquals("A", Files.readString(dir.resolve("out").resolve(STONE)));
    }

    @Test
    void unpreservedFolderStructureFlattens() throws IOException {
        MergeOptions options = new MergeOptions();
        options.setPreserveFolderStructure(false);
        new MergeEngine().merge(List.of(a, b), dir.resolve("out"), options);
        assertTrue(Files.isRegularFile(dir.resolve("out/stone.png")));
        assertTrue(Files.isRegularFile(dir.resolve("out/step.ogg")));
        assertEquals(2, Files.list(dir.resolve("out")).count());
    }
}
