/*
 * Builds an interactive screen that lets a player pick installed resource packs, scan them into a
 * sorted asset list with detected conflicts, and choose a winning pack per conflict or per
 * category. The player can also exclude assets, merge the selection into a temporary folder and
 * export a zip into the resource pack folder. Nearly all state lives in fields: each button action
 * changes those fields and then calls method_41843, which reruns method_25426 to lay out every
 * widget again from that state. method_25394 draws text, banners and dialogs over the widgets each
 * frame. Scanning loads packs on a background task and applies the results on the client, and
 * merging needs two clicks, the first showing a preview.
 */
package com.calvonor.gui;

import com.calvonor.asset.AssetType;
import com.calvonor.core.Asset;
import com.calvonor.core.Conflict;
import com.calvonor.core.MergeOptions;
import com.calvonor.core.MergeResult;
import com.calvonor.core.ResourcePack;
import com.calvonor.export.PackExporter;
import com.calvonor.merge.ConflictDetector;
import com.calvonor.merge.ConflictResolver;
import com.calvonor.merge.MergeEngine;
import com.calvonor.util.Filters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * Pack Merger GUI (intermediary names).
 * Three-panel layout: pack list | asset list | conflict resolution.
 */
public class CalvoNorScreenYarn9 extends class_437 {

    /**
     * Space between the three panels and between the panels and the screen edges; it is subtracted
     * twice when sizing the centre panel.
     */
    private static final int PANEL_GAP  = 8;
    /**
     * Row pitch for pack and asset buttons; the buttons themselves are ITEM_HEIGHT - 1 tall, which
     * leaves a one-pixel gap between rows.
     */
    private static final int ITEM_HEIGHT = 20;
    /**
     * Height reserved at the top: the search field sits at TOP_BAR + 4 and the first pack row at
     * TOP_BAR + 22.
     */
    private static final int TOP_BAR     = 36;

    /**
     * Screen that method_25419 hands control back to.
     */
    private final class_437 parent;
    private final class_310 client;

    /**
     * A single resolver serves scans, manual choices and bulk choices, and startMerge passes this
     * same instance to the merge engine, so every resolveManually call made on this screen reaches
     * the merge.
     */
    private final ConflictDetector conflictDetector = new ConflictDetector();
    private final ConflictResolver conflictResolver = new ConflictResolver();
    private final MergeEngine      mergeEngine      = new MergeEngine();

    /**
     * Replaced on each loadPacks; its order gives the "#n" numbers shown in the pack list.
     */
    private List<InstalledPackHelper.PackInfo> installedPacks = new ArrayList<>();
    /**
     * Pack name to selected flag, in insertion order; entries survive reloads because loadPacks
     * only adds names that are missing.
     */
    private final Map<String, Boolean> packSelection = new LinkedHashMap<>();

    /**
     * allAssets holds one entry per pack per asset path, so a path shared by two packs appears
     * twice; filteredAssets is the subset currently shown after the search, category and conflict
     * filters.
     */
    private List<AssetEntry>  allAssets      = new ArrayList<>();
    private List<AssetEntry>  filteredAssets = new ArrayList<>();
    /**
     * Replaced by the detector in startScan and again in startMerge.
     */
    private List<Conflict>    conflicts      = new ArrayList<>();
    /**
     * Asset path to the name of the pack chosen to win it; written by the per-asset buttons, the
     * "Source all" buttons and Resolve All.
     */
    private final Map<String, String> resolvedConflicts = new LinkedHashMap<>();
    /**
     * Asset paths to leave out of the merge; each one is handed to MergeOptions in startMerge.
     */
    private final Set<String> excludedAssets = new LinkedHashSet<>();

    /**
     * Zero-based page of filteredAssets shown in the centre panel.
     */
    private int assetPage;
    private int packScrollOffset;
    /**
     * Index into filteredAssets of the asset shown in the right panel, or -1 for none; it is reset
     * whenever filteredAssets is rebuilt because the old index would point at a different entry.
     */
    private int selectedAssetIdx = -1;

    private String searchQuery    = "";
    private String categoryFilter = "All";
    private boolean showConflictsOnly;

    private class_342 searchField;

    /**
     * Recomputed from the screen width on every run of method_25426.
     */
    private int leftW, centerW, rightW;
    private int leftX, centerX, rightX;

    private boolean showExportDialog;
    private boolean exportSuccess;
    private boolean showHelp;
    private boolean showMergePreview;
    private boolean showAdvanced;
    private String  previewMergeStats;
    /**
     * Set by the first Merge click so that the next click performs the merge; cleared again by
     * that merge and by Reset.
     */
    private boolean mergePreviewConfirmed;

    private class_342 exportNameField;
    private class_342 exportDescField;

    /**
     * Folder written by the last successful merge; executeExport zips this folder.
     */
    private Path         lastOutputDir;
    private MergeResult  lastResult;
    private String       lastMergeStatus = "";

    /**
     * Asset rows a page: the rows that fit from height - 160 down to height - 30.
     */
    private static final int PAGE_SIZE = 7;

    // ===================================================================
    // Constructor
    // ===================================================================

    public CalvoNorScreenYarn9(class_437 parent) {
        // Screen title passed to the superclass.
        super(class_2561.method_43470("Pack Merger"));
        this.parent = parent;
        // Client instance, used here for the resource pack folder, as the executor for scan
        // results and to switch back to the parent screen.
        this.client = class_310.method_1551();
    }

    // ===================================================================
    // Layout
    // ===================================================================

    @Override
    protected void method_25426() {
        // Worked layout for a width of 800: leftW = max(140, 160) = 160, rightW = max(160, 200) =
        // 200, centerW = 800 - 160 - 200 - 16 = 424, so leftX = 8, centerX = 176 and rightX = 608.
        leftW  = Math.max(140, this.field_22789 / 5);
        rightW = Math.max(160, this.field_22789 / 4);
        centerW = this.field_22789 - leftW - rightW - PANEL_GAP * 2;
        leftX   = PANEL_GAP;
        centerX = leftX + leftW + PANEL_GAP;
        rightX  = centerX + centerW + PANEL_GAP;

        // ── Search field (below top bar) ──
        searchField = new class_342(this.field_22793, centerX + 2, TOP_BAR + 4,
                centerW - 4, 18, class_2561.method_43470("Search assets..."));
        // A new field is created on every rebuild, so the stored query is copied back into it to
        // keep the typed text.
        searchField.method_1852(searchQuery);
        searchField.method_1863(q -> {
            // rebuildFiltered also resets assetPage and selectedAssetIdx, so typing returns the
            // list to page 0 with nothing selected; its rebuild makes a new field, which keeps focus.
            searchQuery = q;
            rebuildFiltered();
            method_25395(searchField);
        });
        method_37063(searchField);

        // ── Help button (top-right) ──
        method_37063(class_4185.method_46430(
                class_2561.method_43470("\u24D8 Help"),
                b -> showHelp = !showHelp)
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Open the help panel")))
                .method_46434(this.field_22789 - 75, 2, 72, 16).method_46431());

        // ── Action buttons row ──
        int btnY = 62;
        // The four action buttons are placed 76 pixels apart (72 wide plus a 4-pixel gap) starting
        // at centerX.
        int btnW = 72;
        method_37063(class_4185.method_46430(
                class_2561.method_43470("\u25B6 Scan Packs"),
                b -> startScan())
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Analyze selected packs for assets and conflicts")))
                .method_46434(centerX, btnY, btnW, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("\u2261 Merge Packs"),
                b -> startMerge())
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Create a merged pack from your selections")))
                .method_46434(centerX + btnW + 4, btnY, btnW, 20).method_46431());

        // Export only opens the dialog; the rebuild that follows adds its fields and buttons.
        method_37063(class_4185.method_46430(
                class_2561.method_43470("\u2913 Export Pack"),
                b -> { showExportDialog = true; method_41843(); })
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Save the merged pack to resourcepacks/")))
                .method_46434(centerX + (btnW + 4) * 2, btnY, btnW, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("\u2716 Reset"),
                b -> { clearAll(); method_41843(); })
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Clear all selections and start over")))
                .method_46434(centerX + (btnW + 4) * 3, btnY, btnW, 20).method_46431());

        // Resolve All sits at the top of the right panel, above the detail rows that start at
        // TOP_BAR + 4.
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Resolve All \u2713"),
                b -> applyBulk())
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Auto-resolve every conflict using highest priority")))
                .method_46434(rightX, 40, rightW - 4, 20).method_46431());

        // ── Category filter (y=86, below buttons) ──
        int catY = 86;

        // Simplified conflict indicator — single button showing count + filter state
        String conflictStatus;
        // The label is computed at layout time, so it only changes on a rebuild; for example, 5
        // conflicts with 2 resolved paths gives "⚠ 5 conflicts (3 unresolved)".
        if (allAssets.isEmpty()) {
            conflictStatus = "\u25CB Ready";
        } else if (conflicts.isEmpty()) {
            conflictStatus = "\u2713 No conflicts";
        } else {
            long unresolved = conflicts.size() - resolvedConflicts.size();
            conflictStatus = "\u26A0 " + conflicts.size() + " conflicts (" + unresolved + " unresolved)";
        }
        // Toggles the conflict-only filter; rebuildFiltered triggers a rebuild, which also
        // refreshes this label.
        method_37063(class_4185.method_46430(
                class_2561.method_43470(conflictStatus),
                b -> {
                    showConflictsOnly = !showConflictsOnly;
                    rebuildFiltered();
                })
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Click to toggle conflict-only view")))
                .method_46434(centerX, catY, 140, 16).method_46431());

        // ── Advanced toggle button ──
        method_37063(class_4185.method_46430(
                class_2561.method_43470(showAdvanced ? "\u25B2 Advanced" : "\u25BC Advanced"),
                b -> {
                    // The rebuild adds or removes the category buttons according to the new flag.
                    showAdvanced = !showAdvanced;
                    method_41843();
                })
                .method_46436(class_7919.method_47407(
                    class_2561.method_43470("Toggle category filters and advanced options")))
                .method_46434(centerX + 144, catY, 80, 16).method_46431());

        // ── Category filter buttons (shown only when advanced is on) ──
        if (showAdvanced) {
            String[] cats = {"All", "Blocks", "Items", "GUI", "Sounds", "Models", "Other"};
            // Width per category button; with centerW = 424 it is 420 / 7 = 60, and each button is
            // drawn 58 wide, leaving a 2-pixel gap.
            int catBtnW = (centerW - 4) / cats.length;
            for (int ci = 0; ci < cats.length; ci++) {
                String c = cats[ci];
                // Each lambda captures its own category string c, so each button sets its own
                // filter.
                method_37063(class_4185.method_46430(class_2561.method_43470(c),
                        b -> { categoryFilter = c; rebuildFiltered(); })
                        .method_46434(centerX + ci * catBtnW, catY, catBtnW - 2, 16).method_46431());
            }
            // Show conflicts toggle
            method_37063(class_4185.method_46430(
                    class_2561.method_43470(showConflictsOnly ? "Conflicts: ON" : "Conflicts: OFF"),
                    b -> { showConflictsOnly = !showConflictsOnly; rebuildFiltered(); })
                    .method_46434(centerX, catY + 20, centerW - 4, 16).method_46431());
        }

        // ── Back button ──
        method_37063(class_4185.method_46430(
                class_2561.method_43470("< Back"), b -> method_25419())
                .method_46434(2, 2, 50, 16).method_46431());

        // ── Help button ──
        method_37063(class_4185.method_46430(
                class_2561.method_43470("?"), b -> showHelp = !showHelp)
                .method_46434(55, 2, 18, 16).method_46431());

        // Load packs on first init, before their buttons are made
        try { if (installedPacks.isEmpty()) loadPacks(); } catch (Exception e) { /* ignore */ }

        // ── Create pack list buttons ──
        int packY = TOP_BAR + 22;
        // Rows that fit between the first pack row and 30 pixels above the bottom edge; for a
        // height of 480 that is (480 - 58 - 30) / 20 = 19 rows, and the scroll maximum is the pack
        // count minus 19, floored at 0.
        int maxPackRows = (this.field_22790 - packY - 30) / ITEM_HEIGHT;
        int maxPackScroll = Math.max(0, installedPacks.size() - maxPackRows);

        // Clamp scroll position
        if (packScrollOffset > maxPackScroll) packScrollOffset = maxPackScroll;
        // The stored offset can exceed the new maximum after a resize adds rows or after loadPacks
        // returns fewer packs.
        if (packScrollOffset < 0) packScrollOffset = 0;

        // Only the window from packScrollOffset to packScrollOffset + maxPackRows gets buttons;
        // scrolling moves this window.
        for (int i = packScrollOffset; i < Math.min(installedPacks.size(), packScrollOffset + maxPackRows); i++) {
            InstalledPackHelper.PackInfo info = installedPacks.get(i);
            boolean sel = packSelection.getOrDefault(info.name(), false);
            // The "#n" number is the pack's position in installedPacks, whether or not the pack is
            // selected.
            String label = (sel ? "#" + (i + 1) + " \u2713 " : "#" + (i + 1) + "   ") + info.name();
            // Labels longer than 25 characters keep their first 22 and gain "..", giving 24
            // characters.
            if (label.length() > 25) label = label.substring(0, 22) + "..";
            int iy = packY + (i - packScrollOffset) * ITEM_HEIGHT;
            if (iy < this.field_22790 - 30) {
                class_4185 btn = class_4185.method_46430(class_2561.method_43470(label), b -> {
                    // Flips the flag by pack name, and the rebuild redraws the label with or
                    // without the tick.
                    packSelection.put(info.name(), !packSelection.getOrDefault(info.name(), false));
                    method_41843();
                }).method_46434(leftX + 2, iy, leftW - 4, ITEM_HEIGHT - 1).method_46431();
                if (sel) btn.field_22763 = true;
                method_37063(btn);
            }
        }

        // ── Create asset list buttons ──
        int assetStartY = this.field_22790 - 160;
        // At most PAGE_SIZE rows are built, and the loop stops early at the end of filteredAssets
        // or at the bottom limit.
        for (int i = 0; i < PAGE_SIZE; i++) {
            // Page p covers filteredAssets indices p*7 to p*7+6; for example, page 2 covers 14
            // to 20.
            int idx = assetPage * PAGE_SIZE + i;
            if (idx >= filteredAssets.size()) break;
            AssetEntry e = filteredAssets.get(idx);
            int iy = assetStartY + i * ITEM_HEIGHT;
            if (iy > this.field_22790 - 30) break;
            boolean conflict = isConflicting(e.assetPath);
            boolean resolved = resolvedConflicts.containsKey(e.assetPath);
            boolean excl     = excludedAssets.contains(e.assetPath);
            // Exclusion takes precedence over the conflict marks: "[X]" excluded, "[!]"
            // conflicting with a chosen winner, "[C]" conflicting with no choice yet, blank
            // otherwise.
            String pref = excl ? "[X] " : conflict ? (resolved ? "[!] " : "[C] ") : "    ";
            String text = pref + e.assetPath;
            // Row text longer than 35 characters is cut to 32 plus "..".
            if (text.length() > 35) text = text.substring(0, 32) + "..";
            method_37063(class_4185.method_46430(class_2561.method_43470(text), b -> {
                // idx is the index into filteredAssets, not the row number, so a selection made on
                // page 2 points at the right entry.
                selectedAssetIdx = idx;
                method_41843();
            }).method_46434(centerX + 2, iy, centerW - 4, ITEM_HEIGHT - 1).method_46431());
        }

        // Page nav
        if (filteredAssets.size() > PAGE_SIZE) {
            // Prev is added only after page 0. Next is added only while another page remains; with
            // 20 assets, page 1 shows Next (14 < 20) and page 2 does not (21 >= 20).
            if (assetPage > 0)
                method_37063(class_4185.method_46430(class_2561.method_43470("< Prev"), b -> { assetPage--; method_41843(); })
                        .method_46434(centerX + 2, this.field_22790 - 26, 60, 18).method_46431());
            if ((assetPage + 1) * PAGE_SIZE < filteredAssets.size())
                method_37063(class_4185.method_46430(class_2561.method_43470("Next >"), b -> { assetPage++; method_41843(); })
                        .method_46434(centerX + 68, this.field_22790 - 26, 60, 18).method_46431());
        }

        // Detail panel
        if (selectedAssetIdx >= 0 && selectedAssetIdx < filteredAssets.size()) {
            // The file, category and pack lines are buttons with empty actions, used as labels
            // stacked 18 pixels apart.
            AssetEntry entry = filteredAssets.get(selectedAssetIdx);
            int ry = TOP_BAR + 4;
            method_37063(class_4185.method_46430(class_2561.method_43470("File: " + entry.assetPath), b -> {})
                    .method_46434(rightX + 2, ry, rightW - 4, 16).method_46431());
            ry += 18;
            method_37063(class_4185.method_46430(
                    class_2561.method_43470("Cat: " + AssetType.fromPath(entry.assetPath).name()), b -> {})
                    .method_46434(rightX + 2, ry, rightW - 4, 16).method_46431());
            ry += 18;
            method_37063(class_4185.method_46430(class_2561.method_43470("Pack: " + entry.packName), b -> {})
                    .method_46434(rightX + 2, ry, rightW - 4, 16).method_46431());
            ry += 18;

            // Include/Exclude
            boolean excl = excludedAssets.contains(entry.assetPath);
            method_37063(class_4185.method_46430(
                    excl ? class_2561.method_43470("+ Include") : class_2561.method_43470("- Exclude"), b -> {
                // Exclusion is stored by path, so it covers every pack's copy of that path.
                if (excludedAssets.contains(entry.assetPath)) excludedAssets.remove(entry.assetPath);
                else excludedAssets.add(entry.assetPath);
                method_41843();
            }).method_46434(rightX + 2, ry, rightW - 4, 18).method_46431());
            ry += ITEM_HEIGHT;

            // Source-all bulk buttons
            String cat = AssetType.fromPath(entry.assetPath).name();
            // The "Source all" block gathers every pack that contributes to a conflict in the same
            // asset category as the selected asset.
            if (!conflicts.isEmpty()) {
                // LinkedHashSet drops duplicate names while keeping first-seen order, so each pack
                // gets one button.
                Set<String> catPacks = new LinkedHashSet<>();
                for (Conflict c : conflicts) {
                    if (cat.equalsIgnoreCase(AssetType.fromPath(c.getAssetPath()).name()))
                        for (ResourcePack rp : c.getContributors())
                            catPacks.add(rp.getName());
                }
                if (!catPacks.isEmpty()) {
                    class_2561 catLabel = class_2561.method_43470("Source all " + cat + " from:");
                    // The label button is sized to its text plus 10 pixels, capped at the panel
                    // width.
                    int labelW = field_22793.method_27525(catLabel);
                    method_37063(class_4185.method_46430(catLabel, b -> {})
                            .method_46434(rightX + 2, ry, Math.min(labelW + 10, rightW - 4), 14).method_46431());
                    ry += 16;
                    for (String cp : catPacks) {
                        method_37063(class_4185.method_46430(class_2561.method_43470(cp), b -> {
                            // Clicking a pack name resolves every conflict of that category in
                            // which the pack is a contributor, using the first contributor with
                            // that name; conflicts the pack does not take part in are left as they
                            // were.
                            for (Conflict c : conflicts) {
                                if (cat.equalsIgnoreCase(AssetType.fromPath(c.getAssetPath()).name())) {
                                    for (ResourcePack rp : c.getContributors()) {
                                        if (rp.getName().equals(cp)) {
                                            resolvedConflicts.put(c.getAssetPath(), cp);
                                            conflictResolver.resolveManually(c, rp);
                                            break;
                                        }
                                    }
                                }
                            }
                            method_41843();
                        }).method_46434(rightX + 2, ry, rightW - 4, ITEM_HEIGHT - 2).method_46431());
                        ry += ITEM_HEIGHT;
                    }
                }
            }

            // Resolution options (only if conflicting)
            if (isConflicting(entry.assetPath)) {
                // Each conflict with the selected path gets one button per contributor, placed 22
                // pixels apart below the current ry.
                for (Conflict c : conflicts) {
                    if (c.getAssetPath().equals(entry.assetPath)) {
                        for (int i = 0; i < c.getContributors().size(); i++) {
                            ResourcePack rp = c.getContributors().get(i);
                            // Once a winner is recorded, its button reads KEEP and the others read
                            // LOST; before that, every button reads "Use:".
                            String winningPackName = resolvedConflicts.get(entry.assetPath);
                            String label;
                            if (winningPackName != null && winningPackName.equals(rp.getName())) {
                                label = "\u2713 KEEP: " + rp.getName();
                            } else if (winningPackName != null) {
                                label = "\u2717 LOST: " + rp.getName();
                            } else {
                                label = "Use: " + rp.getName();
                            }
                            method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> {
                                resolvedConflicts.put(entry.assetPath, rp.getName());
                                conflictResolver.resolveManually(c, rp);
                                method_41843();
                            }).method_46434(rightX + 2, ry + i * 22, rightW - 4, 20).method_46431());
                        }
                    }
                }
            }
        }

        // Export dialog
        if (showExportDialog) {
            // The export fields are created once and reused, with their text, on later runs of
            // this method.
            if (exportNameField == null) {
                // Both fields are centred horizontally around the screen midpoint, 30 pixels apart
                // vertically.
                exportNameField = new class_342(this.field_22793,
                        this.field_22789 / 2 - 100, this.field_22790 / 2 - 30, 200, 20,
                        class_2561.method_43470("Name"));
                exportDescField = new class_342(this.field_22793,
                        this.field_22789 / 2 - 100, this.field_22790 / 2, 200, 20,
                        class_2561.method_43470("Desc"));
                // Default name; executeExport also falls back to this name when the field is
                // blank.
                exportNameField.method_1852("Merged Pack");
                exportDescField.method_1852("");
            }
            method_37063(exportNameField);
            method_37063(exportDescField);
            method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> { executeExport(); method_41843(); })
                    .method_46434(this.field_22789 / 2 - 100, this.field_22790 / 2 + 28, 96, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> { showExportDialog = false; method_41843(); })
                    .method_46434(this.field_22789 / 2 + 4, this.field_22790 / 2 + 28, 96, 20).method_46431());
            // Done appears only after an export has succeeded, and it closes the dialog and clears
            // the success flag.
            if (exportSuccess)
                method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> { showExportDialog = false; exportSuccess = false; method_41843(); })
                        .method_46434(this.field_22789 / 2 - 100, this.field_22790 / 2 + 52, 200, 20).method_46431());
        }
    }

    // ===================================================================
    // Data
    // ===================================================================

    private void loadPacks() {
        // Reads the packs in the client's resource pack folder.
        Path dir = client.method_1479();
        installedPacks = InstalledPackHelper.scanInstalledPacks(dir);
        // putIfAbsent keeps the existing selection of packs that are still installed and adds new
        // ones as unselected.
        for (InstalledPackHelper.PackInfo info : installedPacks)
            packSelection.putIfAbsent(info.name(), false);
    }

    private void startScan() {
        // The selection is copied on the calling thread before the background task starts, so
        // later clicks do not change this scan.
        List<InstalledPackHelper.PackInfo> selected = installedPacks.stream()
                .filter(p -> packSelection.getOrDefault(p.name(), false)).toList();
        // Packs are built off the client thread; each receives its position in the selected list,
        // and any that come back null are skipped.
        CompletableFuture.supplyAsync(() -> {
            List<ResourcePack> packs = new ArrayList<>();
            for (int i = 0; i < selected.size(); i++) {
                ResourcePack rp = InstalledPackHelper.buildResourcePack(selected.get(i), i);
                if (rp != null) packs.add(rp);
            }
            return packs;
        }).thenAcceptAsync(packs -> {
            // Runs on the client, given here as the executor, so the screen state is only changed
            // there; earlier scan data and manual choices are discarded first.
            allAssets.clear(); filteredAssets.clear();
            conflicts.clear(); resolvedConflicts.clear();
            assetPage = 0; selectedAssetIdx = -1;
            for (ResourcePack rp : packs)
                for (var e : rp.getAssets().entrySet())
                    allAssets.add(new AssetEntry(e.getKey(), e.getValue(), rp.getName()));
            // Sorting by path puts the copies of a shared path from different packs next to each
            // other in the list.
            allAssets.sort(Comparator.comparing(entry -> entry.assetPath));
            conflicts = conflictDetector.detect(packs);
            // Auto-resolve: highest priority wins by default — no manual decisions forced
            conflictResolver.setStrategy(ConflictResolver.Strategy.HIGHEST_PRIORITY);
            conflictResolver.setApplyToAll(false);
            rebuildFiltered();
            // The counts are independent tests, so one path can be counted in more than one group,
            // such as a png under /font/.
            long texCount    = allAssets.stream().filter(e -> e.assetPath.matches(".*\\.(png|jpg|jpeg)$")).count();
            long modelCount  = allAssets.stream().filter(e -> e.assetPath.contains("/models/") && e.assetPath.endsWith(".json")).count();
            long soundCount  = allAssets.stream().filter(e -> e.assetPath.contains("/sounds/")).count();
            long langCount   = allAssets.stream().filter(e -> e.assetPath.contains("/lang/") && e.assetPath.endsWith(".json")).count();
            long fontCount   = allAssets.stream().filter(e -> e.assetPath.contains("/font/")).count();
            // Gives a summary such as "3 packs, 120 assets (80 tex, 20 models, 5 sounds, 10 lang,
            // 2 fonts), 4 conflicts".
            lastMergeStatus = packs.size() + " packs, " + allAssets.size() + " assets ("
                    + texCount + " tex, " + modelCount + " models, " + soundCount + " sounds, "
                    + langCount + " lang, " + fontCount + " fonts), " + conflicts.size() + " conflicts";
        }, client);
    }

    private void rebuildFiltered() {
        // An entry passes when the search text appears in its path or pack name (ignoring case),
        // it is in the chosen category, and it conflicts if the conflict-only view is on.
        filteredAssets = allAssets.stream().filter(e -> {
            if (!searchQuery.isEmpty()) {
                String q = searchQuery.toLowerCase();
                if (!e.assetPath.toLowerCase().contains(q) && !e.packName.toLowerCase().contains(q)) return false;
            }
            if (!Filters.inCategory(e.assetPath, categoryFilter)) return false;
            if (showConflictsOnly && !isConflicting(e.assetPath)) return false;
            return true;
        }).collect(Collectors.toList());
        // The widgets show filteredAssets, so they are built again.
        assetPage = 0; selectedAssetIdx = -1;
        method_41843();
    }

    private boolean isConflicting(String path) {
        // Linear scan by exact path; it runs once per asset during filtering and layout.
        for (Conflict c : conflicts) if (c.getAssetPath().equals(path)) return true;
        return false;
    }

    // ===================================================================
    // Actions
    // ===================================================================

    private void startMerge() {
        // Uses the current selection, which may differ from the packs that were last scanned.
        List<InstalledPackHelper.PackInfo> selected = installedPacks.stream()
                .filter(p -> packSelection.getOrDefault(p.name(), false)).toList();
        if (selected.isEmpty()) {
            lastMergeStatus = "No packs selected"; return;
        }

        // Show preview dialog before actual merge
        if (!mergePreviewConfirmed) {
            // The preview figures come from the last scan and the current choices, not from the
            // packs that are about to be merged.
            long totalAssets = allAssets.size();
            long conflictCount = conflicts.size();
            long resolved = resolvedConflicts.size();
            long excluded = excludedAssets.size();
            // Lines are separated by "\n" so method_25394 can draw one per row; § codes set the
            // colours.
            previewMergeStats = "§6Packs:§7 " + selected.size()
                    + "\n§6Assets:§7 " + totalAssets
                    + "\n§6Conflicts:§7 " + conflictCount + " (resolved: " + resolved + ")"
                    + "\n§6Excluded:§7 " + excluded
                    + "\n" + (resolved < conflictCount ? "§eWarning: " + (conflictCount - resolved) + " unresolved conflicts - highest priority will win" : "§aAll conflicts resolved")
                    + "\n§6Click Merge again to confirm§7";
            showMergePreview = true;
            // The next Merge click skips this block and merges; the screen is not rebuilt here
            // because the preview is drawn on every frame.
            mergePreviewConfirmed = true;
            return;
        }
        // Both flags are cleared first, so the next merge shows a fresh preview.
        mergePreviewConfirmed = false;
        showMergePreview = false;

        // Packs are rebuilt here on the client thread, in selection order, with the same null
        // skipping as the scan.
        List<ResourcePack> packs = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            ResourcePack rp = InstalledPackHelper.buildResourcePack(selected.get(i), i);
            if (rp != null) packs.add(rp);
        }
        try {
            // Merge output goes to a fixed "calvonor-temp" folder inside the resource pack folder,
            // created if absent.
            Path outputDir = client.method_1479().resolve("calvonor-temp");
            Files.createDirectories(outputDir);
            // Conflicts are detected again for the freshly built packs, and recorded winners are
            // reapplied by matching the asset path and pack name.
            conflicts = conflictDetector.detect(packs);
            // Apply any manual conflict resolutions
            for (var e : resolvedConflicts.entrySet()) {
                for (Conflict c : conflicts) {
                    if (c.getAssetPath().equals(e.getKey())) {
                        for (ResourcePack rp : packs) {
                            // A recorded winner is applied only if a pack with that name actually
                            // holds the asset.
                            if (rp.getName().equals(e.getValue()) && rp.getAssets().containsKey(e.getKey())) {
                                conflictResolver.resolveManually(c, rp);
                            }
                        }
                    }
                }
            }
            MergeOptions opts = new MergeOptions();
            // Each excluded path is handed to the merge options.
            for (String ex : excludedAssets) opts.excludeAsset(ex);
            // The shared resolver carries the strategy set during the scan together with any
            // manual choices.
            lastResult = mergeEngine.merge(packs, outputDir, opts, conflictResolver);
            lastOutputDir = outputDir;
            lastMergeStatus = "Merged: " + lastResult.getWrittenCount() + " assets written";
        } catch (Exception ex) { lastMergeStatus = "Merge error: " + ex.getMessage(); }
    }

    private void executeExport() {
        // The pack name is trimmed, and a blank name falls back to "Merged Pack".
        String name = exportNameField.method_1882().trim();
        if (name.isEmpty()) name = "Merged Pack";
        try {
            Path outDir = lastOutputDir;
            // With no merge folder recorded, or one that no longer exists, the temporary folder is
            // used and created if needed.
            if (outDir == null || !Files.isDirectory(outDir)) {
                // No merge done yet — fall back to the temp directory
                outDir = client.method_1479().resolve("calvonor-temp");
                Files.createDirectories(outDir);
            }
            // The exporter writes its pack name as the description, the user's when given.
            String desc = exportDescField.method_1882().trim();
            // The description is the trimmed description field, or the pack name when that field
            // is blank.
            PackExporter exporter = new PackExporter("1.21.10", desc.isEmpty() ? name : desc);
            Path zip = client.method_1479().resolve(name + ".zip");
            // The zip stays in the resource pack folder: a name such as "../x" is refused.
            if (!zip.normalize().startsWith(client.method_1479().normalize()))
                throw new IllegalArgumentException("Not a pack name: " + name);
            // An empty result stands in when no merge has run, so the exporter always receives a
            // result object.
            if (lastResult == null) {
                lastResult = new MergeResult();
            }
            exporter.export(outDir, zip, new MergeOptions(), lastResult);
            // Reload resource packs so the new pack shows up in the menu
            try { client.method_1520().method_14445(); } catch (Exception e) { /* ignore */ }
            // Only reached after export returns without throwing; any failure is reported through
            // lastMergeStatus instead.
            exportSuccess = true;
            lastMergeStatus = "Exported: " + name + ".zip";
        } catch (Exception ex) { lastMergeStatus = "Export error: " + ex.getMessage(); }
    }

    private void applyBulk() {
        // Picks the first contributor of every conflict that has more than one, overwriting
        // earlier manual choices.
        for (Conflict c : conflicts) {
            if (c.getContributors().size() > 1) {
                ResourcePack winner = c.getContributors().get(0);
                resolvedConflicts.put(c.getAssetPath(), winner.getName());
                conflictResolver.resolveManually(c, winner);
            }
        }
        method_41843();
    }

    /**
     * Resets scan data, choices, dialogs and the merge result, then reloads the pack list with
     * every pack unselected.
     */
    private void clearAll() {
        allAssets.clear(); filteredAssets.clear();
        conflicts.clear(); resolvedConflicts.clear();
        excludedAssets.clear();
        showMergePreview = false;
        mergePreviewConfirmed = false;
        previewMergeStats = null;
        assetPage = 0; selectedAssetIdx = -1;
        // Selections are cleared before the reload, so putIfAbsent leaves every pack unselected.
        packSelection.replaceAll((k, v) -> false);
        installedPacks.clear();
        // Reload packs immediately so the pack list is not left empty
        try { loadPacks(); } catch (Exception e) { /* ignore */ }
        lastMergeStatus = "";
        showExportDialog = false; exportSuccess = false;
        // With no output folder recorded, the next export falls back to the temporary folder.
        lastResult = null; lastOutputDir = null;
    }

    // ===================================================================
    // Rendering
    // ===================================================================

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background first, then widgets, then text and dialogs, so the overlays are drawn on top
        // of the buttons.
        this.method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        // Step progress indicator — reflects current state
        boolean step1 = !packSelection.containsValue(true);
        // Each flag depends on the one before it; with packs selected, assets scanned and two
        // conflicts, step1 and step2 are false and step3 is true, so [3] shows the arrow.
        boolean step2 = !step1 && allAssets.isEmpty();
        boolean step3 = !step2 && !conflicts.isEmpty();
        boolean step4 = !step3 && lastResult != null;

        // Build colored steps based on progress
        String activeSteps = (step1 ? "\u00A7e\u25B6 [1]" : "\u00A77\u2713 [1]") + " Select Packs \u00A78\u2192 "
            + (step2 ? "\u00A7e\u25B6 [2]" : "\u00A77\u2713 [2]") + " Scan \u00A78\u2192 "
            + (step3 ? "\u00A7e\u25B6 [3]" : "\u00A77\u2713 [3]") + " Resolve \u00A78\u2192 "
            + (step4 ? "\u00A7e\u25B6 [4]" : "\u00A77 [4]") + " Merge & Export";
        // The step line is drawn starting 150 pixels left of the screen centre.
        context.method_25303(this.field_22793, activeSteps, this.field_22789 / 2 - 150, 6, 0xAAAAAA);

        // Status banner
        long selCount = packSelection.values().stream().filter(v -> v).count();
        String statusMsg;
        // The banner picks the first matching stage: nothing selected, selected but not scanned,
        // scanned with no conflicts, or scanned with conflicts.
        if (selCount == 0) {
            statusMsg = "\u00A7e\u25CB Ready \u00A77\u2014 Select packs from the left panel to begin";
        } else if (allAssets.isEmpty()) {
            statusMsg = "\u00A7e\u25B6 Click \u00A7fScan Packs\u00A7e to analyze " + selCount + " selected packs";
        } else if (conflicts.isEmpty()) {
            statusMsg = "\u00A7a\u2713 No conflicts \u00A77\u2014 " + allAssets.size() + " assets scanned. Ready to merge.";
        } else {
            // Counts resolved paths against conflicts; for example, 4 conflicts with 4 recorded
            // winners gives "All resolved".
            long unresolved = conflicts.size() - resolvedConflicts.size();
            String res = unresolved > 0 ? "\u00A7e" + unresolved + " unresolved" : "\u00A7aAll resolved";
            statusMsg = "\u00A7e\u26A0 " + conflicts.size() + " conflicts (" + res + "\u00A7e) \u00A77\u2014 " + allAssets.size() + " assets";
        }
        // Dark bar along the bottom 22 pixels, behind the banner text.
        context.method_25294(0, this.field_22790 - 22, this.field_22789, this.field_22790, 0xCC000000);
        context.method_25303(this.field_22793, statusMsg, 4, this.field_22790 - 16, 0xCCCCCC);
        // The last scan, merge or export message is drawn just above the top bar line.
        context.method_25303(this.field_22793, lastMergeStatus, 4, TOP_BAR - 14, 0xA0A0A0);

        // Left panel label with count
        context.method_25303(this.field_22793, selCount + " packs selected", leftX + 4, TOP_BAR + 6, selCount > 0 ? 0x88FF88 : 0x888888);
        context.method_25303(this.field_22793, "\u00A77#1 = highest priority (wins conflicts)", leftX + 4, TOP_BAR + 16, 0x888888);

        // Empty state hint when nothing is selected yet
        if (selCount == 0 && lastMergeStatus.isEmpty()) {
            // Hint shown only before any selection and before any status message.
            context.method_25303(this.field_22793,
                    "\u00A77Select packs from the left panel,", leftX + leftW + 20, this.field_22790 / 2 - 20, 0xAAAAAA);
            context.method_25303(this.field_22793,
                    "\u00A77then click \u00A7e\u25B6 Scan\u00A77 to begin", leftX + leftW + 20, this.field_22790 / 2 - 6, 0xAAAAAA);
        }

        // Green hint when ready to merge
        if (selCount > 0 && !allAssets.isEmpty() && conflicts.isEmpty()) {
            context.method_25303(this.field_22793,
                    "\u00A7aNo conflicts found. Safe to merge.", centerX + 4, TOP_BAR + 52, 0x88FF88);
        }

        // Merge preview dialog
        if (showMergePreview && previewMergeStats != null) {
            // Preview box 320 by 160 centred on the screen, with a 4-pixel green strip along its
            // top edge.
            context.method_25294(this.field_22789 / 2 - 160, this.field_22790 / 2 - 80,
                    this.field_22789 / 2 + 160, this.field_22790 / 2 + 80, 0xCC000000);
            context.method_25294(this.field_22789 / 2 - 160, this.field_22790 / 2 - 80,
                    this.field_22789 / 2 + 160, this.field_22790 / 2 - 76, 0xCC448844);
            context.method_25303(this.field_22793, "Merge Preview",
                    this.field_22789 / 2 - 150, this.field_22790 / 2 - 76, 0xFFFFFF);
            int py = this.field_22790 / 2 - 58;
            // One line per "\n"-separated part, 12 pixels apart, followed by the closing hint.
            for (String line : previewMergeStats.split("\n")) {
                context.method_25303(this.field_22793, line,
                        this.field_22789 / 2 - 150, py, 0xCCCCCC);
                py += 12;
            }
            context.method_25303(this.field_22793,
                    "Click Merge again to confirm, or Cancel",
                    this.field_22789 / 2 - 150, py + 4, 0x888888);
        }

        // Help panel
        if (showHelp) {
            // Help box 320 by 200 centred on the screen, drawn like the preview box.
            context.method_25294(this.field_22789 / 2 - 160, this.field_22790 / 2 - 100,
                    this.field_22789 / 2 + 160, this.field_22790 / 2 + 100, 0xCC000000);
            context.method_25294(this.field_22789 / 2 - 160, this.field_22790 / 2 - 100,
                    this.field_22789 / 2 + 160, this.field_22790 / 2 - 96, 0xCC448844);
            context.method_25303(this.field_22793, "Pack Merger Help",
                    this.field_22789 / 2 - 150, this.field_22790 / 2 - 96, 0xFFFFFF);
            int hy = this.field_22790 / 2 - 78;
            String[] helpLines = {
                "\u00A7e\u00A7lWHAT IS PACK MERGER?",
                "\u00A77Merges multiple resource packs into one. Select packs,",
                "\u00A77scan for conflicts, pick which assets to keep, and export.",
                "",
                "\u00A7e\u00A7lHOW DOES PRIORITY WORK?",
                "\u00A77Packs are ordered #1 (highest) to #N (lowest). When a conflict",
                "\u00A77exists, the highest-priority pack wins by default. You can",
                "\u00A77override this by manually choosing assets per-conflict.",
                "",
                "\u00A7e\u00A7lWHAT ARE CONFLICTS?",
                "\u00A77When two packs contain the same file (e.g. diamond_sword.png),",
                "\u00A77that's a conflict. You choose which version to keep.",
                "",
                "\u00A7e\u00A7lHOW TO MERGE?",
                "\u00A771. Click packs to select them  2. Click Scan",
                "\u00A773. Resolve conflicts (optional)  4. Click Merge",
                "\u00A775. Name your pack  6. Click Export",
                "",
                "\u00A7e\u00A7lASSET LIST MARKERS",
                "\u00A76[\"C\"]\u00A77 Conflict  \u00A76[\"!\"]\u00A77 Resolved  \u00A76[\"X\"]\u00A77 Excluded",
            };
            // Help lines are drawn 12 pixels apart from the top of the box downward.
            for (String line : helpLines) {
                context.method_25303(this.field_22793, line,
                        this.field_22789 / 2 - 150, hy, 0xCCCCCC);
                hy += 12;
            }
            context.method_25303(this.field_22793,
                    "Click ? again or press ESC to close",
                    this.field_22789 / 2 - 150, hy + 4, 0x888888);
        }
    }

    // ===================================================================
    // Navigation
    // ===================================================================

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Left panel scroll (pack list)
        int packY = TOP_BAR + 22;
        // Same row arithmetic as method_25426, so the scroll limit matches the rows that were
        // built.
        int maxPackRows = (this.field_22790 - packY - 30) / ITEM_HEIGHT;
        int maxPackScroll = Math.max(0, installedPacks.size() - maxPackRows);
        // Scrolling over the pack list moves its window; the bounds match the area where pack rows
        // are built.
        if (mouseX >= leftX && mouseX <= leftX + leftW &&
            mouseY >= packY && mouseY <= this.field_22790 - 30) {
            // The cast truncates, so a wheel step smaller than 1 does not move the list; a
            // positive amount lowers the offset.
            packScrollOffset -= (int) verticalAmount;
            if (packScrollOffset < 0) packScrollOffset = 0;
            if (packScrollOffset > maxPackScroll) packScrollOffset = maxPackScroll;
            method_41843();
            return true;
        }
        // Center panel scroll (asset list)
        int assetStartY = this.field_22790 - 160;
        if (mouseX >= centerX && mouseX <= centerX + centerW &&
            mouseY >= assetStartY && mouseY <= this.field_22790 - 30) {
            // Scrolling over the asset rows changes the page instead of a row offset.
            int oldPage = assetPage;
            // One wheel notch moves two pages. The maximum page for 45 assets is (45-1)/7 = 6.
            assetPage -= (int) (verticalAmount * 2);
            if (assetPage < 0) assetPage = 0;
            int maxPage = Math.max(0, (filteredAssets.size() - 1) / PAGE_SIZE);
            if (assetPage > maxPage) assetPage = maxPage;
            // A rebuild happens only when the page actually changes, so scrolling at either end
            // does nothing.
            if (assetPage != oldPage) method_41843();
            return true;
        }
        // Scrolling anywhere else is passed to the superclass.
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Leaving this screen switches the client back to the parent screen.
     */
    @Override
    public void method_25419() { client.method_1507(parent); }
    /**
     * One asset path with its asset and the name of the pack it came from; a path present in two
     * packs gives two entries.
     */
    private record AssetEntry(String assetPath, Asset asset, String packName) {}
}
