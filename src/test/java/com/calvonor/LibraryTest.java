/*
 * Calls the library classes directly on two freshly scanned packs, folder A at priority 0 and zip
 * B.zip at priority 1, and checks each result against the packs' known contents. Many expected
 * lists depend on the scan keeping assets in path order, which puts lang before sounds and sounds
 * before textures.
 */
package com.calvonor;

import static com.calvonor.TestGame.STEP;
import static com.calvonor.TestGame.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvonor.asset.AssetBrowser;
import com.calvonor.asset.AssetType;
import com.calvonor.core.Asset;
import com.calvonor.core.Conflict;
import com.calvonor.core.MergeOptions;
import com.calvonor.core.MergeResult;
import com.calvonor.core.ResourcePack;
import com.calvonor.export.PackExporter;
import com.calvonor.export.VersionCompat;
import com.calvonor.gui.InstalledPackHelper;
import com.calvonor.gui.MergeRuleStore;
import com.calvonor.management.ResourcePackManager;
import com.calvonor.merge.ConflictDetector;
import com.calvonor.preview.PreviewSystem;
import com.calvonor.util.Filters;
import com.calvonor.util.Search;
import com.calvonor.workspace.Workspace;
import com.calvonor.workspace.WorkspaceManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The public classes no command or screen calls. */
class LibraryTest {

    /**
     * These paths are held by only one pack each. STONE and STEP, from TestGame, are held by both.
     */
    static final String LANG = "assets/minecraft/lang/en_us.json";
    static final String MODEL = "assets/minecraft/models/block/stone.json";

    @TempDir
    Path dir;
    ResourcePack a;
    ResourcePack b;

    @BeforeEach
    void packs() throws IOException {
        TestGame.packs(dir, 0);
        a = TestGame.scanned(dir, "A", 0);
        b = TestGame.scanned(dir, "B.zip", 1);
    }

    private static List<String> paths(List<Asset> assets) {
        return assets.stream().map(Asset::getPackRelativePath).toList();
    }

    @Test
    void scanReadsFolderAndZipAssets() throws IOException {
        // Keys come out sorted as lang, sounds, textures. B.zip's list is compared with its sorted
        // paths, which puts models first.
        assertEquals(List.of(LANG, STEP, STONE), List.copyOf(a.getAssets().keySet()));
        assertEquals(List.of(STEP, STONE, MODEL).stream().sorted().toList(), paths(b.listAssets()));
        Asset zipped = b.getAsset(STONE);
        // The source path can still be read after scan because the zip's file system was left
        // open.
        assertEquals("B-stone", Files.readString(zipped.getSourcePath()));
        // "B-stone" is 7 bytes. The two hashes differ because A's stone.png holds "A-stone".
        assertEquals(7, zipped.getSize());
        assertNotEquals(a.getAsset(STONE).getHash(), zipped.getHash());
        assertNull(a.getAsset(MODEL));
        // A missing location fails at once with NoSuchFileException instead of giving an empty
        // pack.
        assertThrows(NoSuchFileException.class, () -> new ResourcePack("X", dir.resolve("none"), false, 0).scan());
    }

    @Test
    void managerReordersAndRemoves() throws Exception {
        ResourcePackManager manager = new ResourcePackManager();
        for (String name : List.of("A", "B.zip")) manager.importPack(dir.resolve(name), name);
        TestGame.write(dir.resolve("C"), STONE, "C");
        manager.importPack(dir.resolve("C"), "C");
        // The order [A, B.zip, C] becomes [A, C, B.zip] after moveUp C, then [C, A, B.zip] after
        // moveDown A.
        manager.moveUp("C");
        manager.moveDown("A");
        assertEquals(List.of("C", "A", "B.zip"), manager.getPacks().stream().map(ResourcePack::getName).toList());
        // moveUp on the top pack leaves C first. Removing A leaves [C, B.zip], with B.zip at
        // priority 1.
        manager.moveUp("C");
        manager.remove("A");
        assertEquals(List.of("C", "B.zip"), manager.getPacks().stream().map(ResourcePack::getName).toList());
        assertEquals(1, manager.getPacks().get(1).getPriority());
    }

    @Test
    void browserIndexesGroupsAndSearches() {
        AssetBrowser browser = new AssetBrowser(List.of(a, b));
        Map<String, List<ResourcePack>> index = browser.indexAssets();
        // The index maps each path to the packs that hold it, in the order they were given to the
        // browser.
        assertEquals(List.of(a, b), index.get(STONE));
        assertEquals(List.of(b), index.get(MODEL));
        Map<AssetType, List<Asset>> groups = browser.groupByType();
        // There are two textures, one stone.png from each pack, because A has no extra textures
        // here.
        assertEquals(2, groups.get(AssetType.TEXTURE).size());
        assertEquals(List.of(MODEL), paths(groups.get(AssetType.MODEL)));
        // Search ignores case and returns one row per pack, so step.ogg appears twice.
        assertEquals(List.of(STEP, STEP), paths(browser.search("STEP")));
    }

    @Test
    void searchMatchesPathsAndPackNames() {
        assertEquals(List.of(LANG), paths(Search.searchAssets(List.of(a, b), "lang")));
        // Matching the pack name "b.zip" returns all 3 of B.zip's assets, whatever their paths.
        assertEquals(3, Search.searchAssets(List.of(a, b), "b.zip").size());
        assertEquals(List.of(b), Search.searchPacks(List.of(a, b), "ZIP"));
    }

    @Test
    void filtersSelectByTypeExtensionAndCategory() {
        List<Asset> assets = b.listAssets();
        // These all run on B.zip's assets. Extension matching ignores case.
        assertEquals(List.of(STONE), paths(Filters.byType(assets, AssetType.TEXTURE)));
        assertEquals(List.of(MODEL), paths(Filters.byExtension(assets, "JSON")));
        assertEquals(List.of(STONE), paths(Filters.onlyImages(assets)));
        assertEquals(List.of(MODEL), paths(Filters.onlyJson(assets)));
        assertTrue(Filters.inCategory(STONE, "Blocks"));
        assertFalse(Filters.inCategory(STONE, "Items"));
        assertTrue(Filters.inCategory("assets/minecraft/items/x.json", "Items"));
        // The category checks fixed here: STONE counts as both Blocks and Other, and the
        // lower-case name "sounds" still matches.
        assertTrue(Filters.inCategory(STONE, "Other"));
        assertTrue(Filters.inCategory(STEP, "sounds"));
        assertFalse(Filters.inCategory(STEP, "Models"));
        assertTrue(Filters.inCategory(MODEL, "All"));
    }

    @Test
    void previewDescribesAssetsAndConflicts() {
        PreviewSystem preview = new PreviewSystem();
        assertEquals(STONE + " | PNG | 7 bytes", preview.describe(a.getAsset(STONE)));
        assertEquals("(no asset)", preview.describe(null));
        // Index 1 is the stone.png conflict, because detect lists step.ogg first in path order.
        Conflict conflict = new ConflictDetector().detect(List.of(a, b)).get(1);
        // No winner is previewed until the conflict is resolved. resolveByPriority then makes A,
        // at priority 0, the winner.
        assertTrue(preview.previewWinning(conflict).isEmpty());
        conflict.resolveByPriority();
        assertEquals("Conflict: " + STONE + "\nContributors: 2\n  0. A (winner)\n  1. B.zip\n",
                preview.describeConflict(conflict));
        assertEquals(a.getAsset(STONE), preview.previewWinning(conflict).get());
    }

    @Test
    void workspaceSavesAndLoads() throws IOException {
        Workspace workspace = new Workspace();
        workspace.setName("Mine");
        workspace.getPackOrder().addAll(List.of("A", "B.zip"));
        workspace.getIgnoredAssets().add(STONE);
        workspace.getNotes().addAll(List.of("one", "two"));
        WorkspaceManager manager = new WorkspaceManager();
        // A round trip through a properties file keeps the name, the notes and the order of both
        // lists.
        manager.save(workspace, dir.resolve("ws.properties"));
        Workspace loaded = manager.load(dir.resolve("ws.properties"));
        assertEquals("Mine", loaded.getName());
        assertEquals(List.of("A", "B.zip"), loaded.getPackOrder());
        assertEquals(List.of(STONE), loaded.getIgnoredAssets());
        assertEquals(List.of("one", "two"), loaded.getNotes());
        // An empty file loads without error and gives an empty pack order.
        assertTrue(new WorkspaceManager().load(write("empty.properties", "")).getPackOrder().isEmpty());
    }

    private Path write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content);
    }

    @Test
    void mergeRulesSaveAndLoad() throws IOException {
        MergeRuleStore store = new MergeRuleStore(dir.resolve("config"));
        // While no rules file exists under config, load gives an empty list.
        assertTrue(store.load().isEmpty());
        List<MergeRuleStore.MergeRule> rules = List.of(new MergeRuleStore.MergeRule("sounds", "B.zip", true));
        store.save(rules);
        assertEquals(rules, store.load());
        // The saved category "sounds" matches "SOUNDS", so the category check ignores case.
        assertTrue(store.load().get(0).matches("SOUNDS", "other"));
        Files.writeString(dir.resolve("config/calvonor-rules.json"), "not json");
        // A rules file that cannot be parsed also loads as empty instead of throwing.
        assertTrue(store.load().isEmpty());
    }

    @Test
    void installedPackHelperReadsFolderZipAndTextComponent() throws IOException {
        Files.writeString(dir.resolve("notes.txt"), "not a pack");
        // notes.txt is neither a pack folder nor a zip and is skipped. The result is sorted before
        // the comparison, so scan order does not matter.
        List<InstalledPackHelper.PackInfo> packs = InstalledPackHelper.scanInstalledPacks(dir);
        // B.zip's description is taken from the text field of its text-component description, and
        // each pack_format is read from that pack's pack.mcmeta.
        assertEquals(List.of(new InstalledPackHelper.PackInfo("A", dir.resolve("A"), false, "Pack A", 69),
                new InstalledPackHelper.PackInfo("B.zip", dir.resolve("B.zip"), true, "Pack B", 34)),
                packs.stream().sorted((x, y) -> x.name().compareTo(y.name())).toList());
        // Both packs have 3 assets, so the check holds whichever pack comes first. A pack whose
        // folder is gone builds to null.
        assertEquals(3, InstalledPackHelper.buildResourcePack(packs.get(0), 0).getAssets().size());
        assertNull(InstalledPackHelper.buildResourcePack(
                new InstalledPackHelper.PackInfo("gone", dir.resolve("gone"), false, "", 0), 0));
    }

    @Test
    void versionCompatMapsPackFormats() {
        assertEquals(69, VersionCompat.packFormatFor("26.2"));
        assertEquals(59, VersionCompat.packFormatFor("1.21.10"));
        // Surrounding spaces are trimmed, and 1.20 maps to 33 just as 1.21.1 does.
        assertEquals(34, VersionCompat.packFormatFor(" 1.21.2 "));
        assertEquals(33, VersionCompat.packFormatFor("1.21.1"));
        assertEquals(33, VersionCompat.packFormatFor("1.20"));
    }

    @Test
    void exporterWritesMetaReportAndDefaultZip() throws IOException {
        Path merged = dir.resolve("A");
        MergeOptions options = new MergeOptions();
        options.setValidateOutput(false);
        // With a null name the zip is called Merged Pack and placed beside the merged folder.
        // Version 1.21.4 writes pack_format 42.
        Path zip = new PackExporter("1.21.4", null).export(merged, null, options, new MergeResult());
        assertEquals(dir.resolve("Merged Pack.zip"), zip);
        // export writes pack.mcmeta into the merged folder itself, here replacing A's own file.
        assertTrue(Files.readString(merged.resolve("pack.mcmeta")).contains("\"pack_format\": 42"));
        assertTrue(Files.readString(merged.resolve("pack.mcmeta")).contains("\"description\": \"Merged Pack\""));
        // With validateOutput off no report is written. The default options below write one.
        assertFalse(Files.exists(merged.resolve("calvonor-report.txt")));
        new PackExporter("26.2", "Say \"hi\"").export(merged, dir.resolve("out.zip"), new MergeOptions(), new MergeResult());
        // The report counts an empty MergeResult, so it shows 0 assets written. The quotes in the
        // description come out escaped in the JSON.
        assertTrue(Files.readString(merged.resolve("calvonor-report.txt")).contains("Assets written: 0"));
        assertTrue(Files.readString(merged.resolve("pack.mcmeta")).contains("Say \\\"hi\\\""));
        assertTrue(Files.size(dir.resolve("out.zip")) > 0);
    }
}
