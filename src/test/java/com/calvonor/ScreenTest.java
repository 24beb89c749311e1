/*
 * Opens the /packmerge screen through the client command and drives it with TestGame's click and
 * type, which find widgets by label prefix. The packs sit in the game folder's resourcepacks
 * folder, so the screen lists them as installed. Selecting both and pressing Scan fills the asset
 * rows: conflict rows start with "[C] " and the others with four spaces. Merges write into
 * calvonor-temp in that same folder.
 */
package com.calvonor;

import static com.calvonor.TestGame.STEP;
import static com.calvonor.TestGame.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvonor.gui.CalvoNorScreen;
import com.calvonor.util.ScreenOpener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /packmerge screen, opened by the client command and worked as the launcher does. */
class ScreenTest {

    /** A has 3 + 12 assets and B.zip 3: 18 rows, 16 distinct files, 2 conflicts. */
    static final int EXTRA = 12;

    @TempDir
    Path dir;
    Path packs;
    TestGame game;

    @BeforeEach
    void open() throws Exception {
        packs = dir.resolve("resourcepacks");
        TestGame.packs(packs, EXTRA);
        game = new TestGame(dir);
        game.run("/packmerge");
    }

    private String scan() throws Exception {
        // These clicks toggle the selection of installed packs #1 and #2 before Scan.
        game.click("#1");
        game.click("#2");
        return game.click("Scan");
    }

    private void selectStone() throws Exception {
        scan();
        game.type("Search", "stone.png");
        // Opens the first stone.png row, which is A's, in the detail panel.
        game.click("[C] assets/minecraft/textures/");
    }

    static List<String> assetRows() {
        // Keeps rows, which start with four spaces or a bracket tag, and drops the edit box
        // labelled "[Search".
        return TestGame.widgetLabels().stream().filter(l -> l.startsWith("    ") || l.startsWith("[")
                && !l.startsWith("[Search")).toList();
    }

    private String temp(String path) throws Exception {
        return Files.readString(packs.resolve("calvonor-temp").resolve(path));
    }

    @Test
    void listsAndSelectsInstalledPacks() throws Exception {
        assertTrue(TestGame.widgetLabels().containsAll(List.of("#1   A", "#2   B.zip")));
        game.click("#1");
        String out = game.click("#2");
        // A selected pack's label shows a check mark in place of the spaces.
        assertTrue(out.contains("#1 \u2713 A\n") && out.contains("#2 \u2713 B.zip\n"), out);
    }

    @Test
    void scanShowsCountsAndPagesThroughEveryAsset() throws Exception {
        String shown = scan();
        // The 18 rows are A's 15 assets plus B.zip's 3, one row per pack and asset.
        assertTrue(shown.contains("| 2 packs, 18 assets, 2 conflicts"), shown);
        List<String> seen = new ArrayList<>(assetRows());
        // Pages are followed until Next > disappears, and together they hold all 18 rows.
        while (TestGame.widgetLabels().contains("Next >")) {
            game.click("Next >");
            seen.addAll(assetRows());
        }
        assertEquals(18, seen.size());
    }

    @Test
    void searchFiltersAndKeepsTakingInput() throws Exception {
        scan();
        String out = game.type("Search", "step");
        assertEquals(List.of("[C] " + STEP, "[C] " + STEP), assetRows());
        assertTrue(out.contains("[Search assets...: step] (typing)"), out);
    }

    @Test
    void categoryFilterAndConflictToggle() throws Exception {
        scan();
        game.click("Sounds");
        assertEquals(List.of("[C] " + STEP, "[C] " + STEP), assetRows());
        game.click("All");
        // Back on All, the first page shows 7 of the 18 rows.
        assertEquals(7, assetRows().size());
        String out = game.click("All Assets");
        assertTrue(out.contains("Only Conflicts"), out);
        // The toggle's label turns to Only Conflicts and leaves the 4 conflict rows, two packs for
        // each of the two conflicts.
        assertTrue(assetRows().stream().allMatch(r -> r.startsWith("[C] ")) && assetRows().size() == 4);
    }

    @Test
    void keepPickReachesMerge() throws Exception {
        selectStone();
        List<String> labels = TestGame.widgetLabels();
        assertTrue(labels.containsAll(List.of("File: " + STONE, "Cat: TEXTURE", "Pack: A", "- Exclude",
                "Source all TEXTURE from:", "Keep: A", "Keep: B.zip")), labels.toString());
        game.click("Keep: B.zip");
        // A manual pick marks the row "[!] " in place of "[C] ".
        assertTrue(assetRows().get(0).startsWith("[!] "));
        String out = game.click("Merge");
        // 16 is the number of distinct paths: the 18 rows less one duplicate for each of the two
        // conflicts. Only stone.png was picked, so step.ogg stays with A.
        assertTrue(out.contains("| Merged: 16 assets written"), out);
        assertEquals("B-stone", temp(STONE));
        assertEquals("A-step", temp(STEP));
        game.click("Resolve All");
        game.click("Merge");
        // After Resolve All, the next merge writes A's stone.png again.
        assertEquals("A-stone", temp(STONE));
    }

    @Test
    void sourceAllCategoryReachesMerge() throws Exception {
        selectStone();
        // The B.zip button under Source all TEXTURE from sends the whole texture category to
        // B.zip.
        game.click("B.zip");
        game.click("Merge");
        assertEquals("B-stone", temp(STONE));
    }

    @Test
    void excludedFileIsLeftOut() throws Exception {
        scan();
        game.type("Search", "en_us");
        // en_us.json has no conflict, so its row is indented rather than tagged.
        game.click("    assets/minecraft/lang");
        game.click("- Exclude");
        assertTrue(TestGame.widgetLabels().contains("+ Include"));
        // Excluding it drops the written count from 16 to 15 and keeps the file out of
        // calvonor-temp.
        assertTrue(game.click("Merge").contains("| Merged: 15 assets written"));
        assertFalse(Files.exists(packs.resolve("calvonor-temp/assets/minecraft/lang/en_us.json")));
    }

    @Test
    void exportWritesNameAndDescription() throws Exception {
        scan();
        game.click("Merge");
        assertTrue(game.click("Export").contains("[Name: Merged Pack]"));
        game.type("Name", "Mine");
        game.type("Desc", "My pack");
        assertTrue(game.click("Save").contains("| Exported: Mine.zip"));
        assertTrue(TestGame.packMeta(packs.resolve("Mine.zip")).contains("\"description\": \"My pack\""));
        assertTrue(TestGame.packMeta(packs.resolve("Mine.zip")).contains("\"pack_format\": 69"));
        game.type("Name", "Named");
        game.type("Desc", "");
        // An empty description falls back to the pack name, and a blank name falls back to Merged
        // Pack.
        game.click("Save");
        assertTrue(TestGame.packMeta(packs.resolve("Named.zip")).contains("\"description\": \"Named\""));
        game.type("Name", " ");
        game.click("Save");
        assertTrue(Files.exists(packs.resolve("Merged Pack.zip")));
    }

    @Test
    void statusHelpClearAndClose() throws Exception {
        assertTrue(game.click("Merge").contains("| No packs selected"));
        assertTrue(game.click("?").contains("| Pack Merger Help"));
        // A second click on ? hides the help again.
        assertFalse(game.click("?").contains("| Pack Merger Help"));
        scan();
        game.click("Clear");
        assertTrue(assetRows().isEmpty());
        // Clear empties the asset rows but keeps the installed-pack list.
        assertTrue(TestGame.widgetLabels().contains("#1   A"));
        game.click("< Back");
        assertNull(Minecraft.getInstance().screen);
        game.run("/packmerge", "esc");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void screenOpenerReachesSetScreen() {
        Minecraft client = Minecraft.getInstance();
        CalvoNorScreen screen = new CalvoNorScreen(null);
        // open sets the client's screen field to the given screen, and close sets it back to null.
        ScreenOpener.open(client, screen);
        assertSame(screen, client.screen);
        ScreenOpener.close(client);
        assertNull(client.screen);
    }
}
