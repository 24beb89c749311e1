/*
 * Checks the two 1.21.x merger screens, CalvoNorScreenYarn9 and CalvoNorScreenYarn, end to end on
 * TestGame's client. Before each test, a fresh temp game folder gets the packs listed as A and
 * B.zip, and a new TestGame is built over it. Each test opens a screen on the client, selects both
 * packs and scans them. It then drives widgets by their labels through game.click and game.type.
 * Results are read back from the drawn asset rows, the merged files under
 * resourcepacks/calvonor-temp and the pack meta of an exported zip.
 */
package com.calvonor;

import static com.calvonor.TestGame.STEP;
import static com.calvonor.TestGame.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvonor.gui.CalvoNorScreenYarn;
import com.calvonor.gui.CalvoNorScreenYarn9;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 1.21.x screens, shown on the launcher's client as their mod opens them. */
class YarnScreenTest {

    /** Where CalvoNorScreenYarn draws its first asset row, in the launcher's 854x480 window. */
    static final int ROW_X = 200, FIRST_ROW_Y = 121;
    /** The step.ogg row of CalvoNorScreenYarn9, cut to 35 characters. */
    static final String STEP_ROW = ("[C] " + STEP).substring(0, 32) + "..";

    @TempDir
    Path dir;
    Path packs;
    TestGame game;

    @BeforeEach
    void start() throws Exception {
        packs = dir.resolve("resourcepacks");
        TestGame.packs(packs, ScreenTest.EXTRA);
        game = new TestGame(dir);
    }

    /**
     * Hands the screen to the client singleton and returns it with its own type, so callers can go
     * on calling that screen's methods.
     */
    private <T extends class_437> T open(T screen) {
        class_310.method_1551().method_1507(screen);
        return screen;
    }

    private void scanYarn9() throws Exception {
        open(new CalvoNorScreenYarn9(null));
        // The text given to click is found in a widget label, so "#1" reaches the list button
        // labelled "#1   A".
        game.click("#1");
        game.click("#2");
        game.click("\u25B6 Scan");
    }

    /** Opens CalvoNorScreenYarn, selects both packs in its drawn list and scans them. */
    private CalvoNorScreenYarn scanYarn() throws Exception {
        CalvoNorScreenYarn screen = open(new CalvoNorScreenYarn(null));
        // This screen's pack list is drawn rather than built from widgets, so both packs are
        // picked by mouse clicks at x 20 on their rows, 22 pixels apart.
        screen.method_25402(20, 61, 0);
        screen.method_25402(20, 83, 0);
        game.click("Scan");
        return screen;
    }

    private String temp(String path) throws Exception {
        return Files.readString(packs.resolve("calvonor-temp").resolve(path));
    }

    /** Types a name and a description into the open export dialog and saves: both reach the zip. */
    private void exportKeepsDescription(String nameBox, String descBox, String save) throws Exception {
        game.type(nameBox, "Mine");
        game.type(descBox, "My pack");
        // click returns the printed screen, where drawn text lines start with "| ".
        assertTrue(game.click(save).contains("| Exported: Mine.zip"));
        assertTrue(TestGame.packMeta(packs.resolve("Mine.zip")).contains("\"description\": \"My pack\""));
    }

    @Test
    void yarn9ListsPacksOnOpenAndPagesThroughEveryAsset() throws Exception {
        open(new CalvoNorScreenYarn9(null));
        assertTrue(TestGame.widgetLabels().containsAll(List.of("#1   A", "#2   B.zip")));
        scanYarn9();
        List<String> seen = new ArrayList<>(ScreenTest.assetRows());
        // Pages on until the Next button is gone; 18 is the row count summed over every page.
        while (TestGame.widgetLabels().contains("Next >")) {
            game.click("Next >");
            seen.addAll(ScreenTest.assetRows());
        }
        assertEquals(18, seen.size());
    }

    @Test
    void yarn9SearchCategoryConflictViewsAndResetRebuildTheList() throws Exception {
        scanYarn9();
        String out = game.type("Search", "step");
        // Only the step.ogg row of each pack is left, and "(typing)" shows that the search box
        // still has focus.
        assertEquals(List.of(STEP_ROW, STEP_ROW), ScreenTest.assetRows());
        assertTrue(out.contains("[Search assets...: step] (typing)"), out);
        game.type("Search", "");
        game.click("\u26A0 2 conflicts");
        // The conflict button gives 4 rows; turning Conflicts on under Advanced gives 7, Sounds
        // narrows that to the two step rows, and Reset empties the list.
        assertEquals(4, ScreenTest.assetRows().size());
        game.click("\u25BC Advanced");
        game.click("Conflicts: ON");
        assertEquals(7, ScreenTest.assetRows().size());
        game.click("Sounds");
        assertEquals(List.of(STEP_ROW, STEP_ROW), ScreenTest.assetRows());
        game.click("\u2716 Reset");
        assertTrue(ScreenTest.assetRows().isEmpty());
    }

    @Test
    void yarn9PickReachesMergeAndExportKeepsDescription() throws Exception {
        scanYarn9();
        game.type("Search", "stone.png");
        // With the search on stone.png, this picks the conflicted row so that B.zip can be chosen
        // as its source.
        game.click("[C] ");
        game.click("Use: B.zip");
        game.click("\u2261 Merge");
        game.click("\u2261 Merge");
        assertEquals("B-stone", temp(STONE));
        game.click("\u2913 Export");
        exportKeepsDescription("Name", "Desc", "Save");
    }

    @Test
    void yarnExportDialogOpensAndKeepsDescription() throws Exception {
        scanYarn();
        game.click("Merge");
        // The export dialog opens with the name box preset to "Merged Pack".
        assertTrue(game.click("Export").contains("[Pack Name: Merged Pack]"));
        exportKeepsDescription("Pack Name", "Description", "Save & Export");
    }

    @Test
    void yarnInspectorKeepAndUndoReachMerge() throws Exception {
        CalvoNorScreenYarn screen = scanYarn();
        game.type("Search", "stone.png");
        // Clicks the first row after filtering, which opens the inspector; its text is checked on
        // the second draw.
        screen.method_25402(ROW_X, FIRST_ROW_Y, 0);
        TestGame.drawn();
        assertTrue(TestGame.drawn().contains("Source all TEXTURE from:"));
        game.click("Keep: B.zip");
        game.click("Merge");
        assertEquals("B-stone", temp(STONE));
        screen.method_25402(ROW_X, FIRST_ROW_Y, 0);
        TestGame.drawn();
        // Once the resolve is undone, the merge takes stone.png from A again.
        game.click("Undo resolve");
        game.click("Merge");
        assertEquals("A-stone", temp(STONE));
    }
}
