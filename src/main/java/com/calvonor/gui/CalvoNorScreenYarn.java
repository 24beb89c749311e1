/*
 * Lets the user check installed resource packs, scan them into a sorted, filterable asset list
 * with detected conflicts, choose a winning pack per conflict or per category, exclude assets,
 * merge into a temp folder and export a zip. Control runs Scan (startScan builds packs off-thread
 * and applies results on the client executor), then resolve buttons that fill resolvedConflicts
 * and the ConflictResolver, then Merge (startMerge rebuilds packs and replays resolvedConflicts),
 * then Export (executeExport, which needs lastResult from a merge). Widget callbacks and the draw
 * methods share state through fields. State changes mostly end in rebuildFilteredList or
 * method_41843, so that method_25426 lays out the widgets again from the current fields.
 * rightPanelNeedsButtons lets the inspector add its buttons once per layout.
 */
package com.calvonor.gui;

import com.calvonor.BuildInfo;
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

/** Screen for selecting, scanning, merging and exporting resource packs, written against intermediary names */
public class CalvoNorScreenYarn extends class_437 {

    /**
     * Pixel gap between the three panels and from the left edge; method_25426 subtracts two gaps
     * from the width when sizing the center panel.
     */
    private static final int PANEL_GAP = 8;
    /**
     * Row height in pixels shared by the pack list, the asset list, click hit-tests and scroll
     * limits, so changing it moves all of them together.
     */
    private static final int ITEM_HEIGHT = 22;
    /**
     * Y where the panels start; drawing, clicking and scrolling all place the asset list at
     * TOP_BAR + 78, so those offsets must stay in step.
     */
    private static final int TOP_BAR = 36;

    private final class_437 parent;
    private final class_310 client;

    private final ConflictDetector conflictDetector = new ConflictDetector();
    private final ConflictResolver conflictResolver = new ConflictResolver();
    private final MergeEngine mergeEngine = new MergeEngine();

    /**
     * Replaced on each loadInstalledPacks call; its list order gives the #n numbers drawn in the
     * left panel.
     */
    private List<InstalledPackHelper.PackInfo> installedPacks = new ArrayList<>();
    /**
     * Pack name to checked state, keyed by name so a choice survives replacing installedPacks;
     * startScan and startMerge read it to pick which packs to use.
     */
    private final Map<String, Boolean> packSelection = new LinkedHashMap<>();

    /**
     * One entry per asset path per scanned pack, sorted by path, so a path present in two packs
     * appears twice.
     */
    private List<AssetEntry> allAssets = new ArrayList<>();
    /**
     * Subset of allAssets that passes the search, category and conflicts-only filters;
     * selectedAssetIdx and scrollOffset index this list, not allAssets.
     */
    private List<AssetEntry> filteredAssets = new ArrayList<>();
    private List<Conflict> conflicts = new ArrayList<>();

    /**
     * Asset path to the name of the pack chosen to win it; the resolver is told at the same time,
     * and startMerge replays this map onto freshly detected conflicts.
     */
    private final Map<String, String> resolvedConflicts = new LinkedHashMap<>();
    /**
     * Asset paths handed to MergeOptions.excludeAsset at merge time and drawn with [X] in the
     * list; a scan keeps them, clearAll empties them.
     */
    private final Set<String> excludedAssets = new LinkedHashSet<>();

    /**
     * First visible row of filteredAssets; clamped to 0..size minus visible rows on every draw and
     * scroll.
     */
    private int scrollOffset;
    private int packScrollOffset;
    /**
     * -1 means no asset is inspected; rebuildFilteredList resets it because the old index may
     * point into a different list.
     */
    private int selectedAssetIdx = -1;
    private String searchQuery = "";
    private String categoryFilter = "All";
    private boolean showConflictsOnly;
    private boolean scanning;
    /**
     * Set true by method_25426 and false once drawRightPanel has added the inspector's buttons, so
     * those buttons are added once per layout instead of once per frame.
     */
    private boolean rightPanelNeedsButtons = true;

    private class_342 searchField;
    private class_4185 scanBtn;
    private class_4185 mergeBtn;
    private class_4185 exportBtn;
    private class_4185 bulkBtn;
    private class_4185 clearBtn;

    private int leftW, centerW, rightW;
    private int leftX, centerX, rightX;

    private boolean showPreview;
    private boolean showExportDialog;
    private boolean exportSuccess;
    private boolean showHelp;

    private class_342 exportNameField;
    private class_342 exportDescField;

    // Persist merge result for the export step
    private Path lastOutputDir;
    /**
     * Set, together with lastOutputDir, only after mergeEngine.merge returns; clearAll clears
     * both. executeExport stops early if it is null and no output folder exists.
     */
    private MergeResult lastResult;
    private String lastMergeStatus = "";

    /**
     * Keeps the parent screen so both the Back button and method_25419 can hand control back to
     * it.
     */
    public CalvoNorScreenYarn(class_437 parent) {
        super(class_2561.method_43470("Pack Merger"));
        this.parent = parent;
        this.client = class_310.method_1551();
    }

    @Override
    protected void method_25426() {
        // Left and right panels take a share of the width with minimums, and the center gets the
        // rest; e.g. width 1000 gives leftW 200, rightW 250, centerW 534, leftX 8, centerX 216,
        // rightX 758, while width 600 gives 140, 160 and 284.
        leftW = Math.max(140, field_22789 / 5);
        rightW = Math.max(160, field_22789 / 4);
        centerW = field_22789 - leftW - rightW - PANEL_GAP * 2;
        leftX = PANEL_GAP;
        centerX = leftX + leftW + PANEL_GAP;
        rightX = centerX + centerW + PANEL_GAP;

        // ===== ROW 1: Search field =====
        searchField = new class_342(field_22793, centerX + 2, 40, centerW - 4, 18,
                class_2561.method_43470("Search assets..."));
        // Refilled from searchQuery because the field object is created anew on every layout.
        searchField.method_1852(searchQuery);
        // searchField is read when the lambda runs, after rebuildFilteredList has rebuilt the
        // screen, so method_25395 receives the newly created field, which already holds the typed
        // text.
        searchField.method_1863(s -> { searchQuery = s; rebuildFilteredList(); method_25395(searchField); });
        method_37063(searchField);

        // ===== ROW 2: Action buttons =====
        int btnY = 62;
        // Scan, Merge, Export and Clear share one row, each offset by smallBtnW + 4 from the
        // previous one; Clear is narrower at 50 px.
        int smallBtnW = 62;
        scanBtn = class_4185.method_46430(
            class_2561.method_43470("Scan"), b -> startScan())
            .method_46434(centerX, btnY, smallBtnW, 20).method_46431();
        method_37063(scanBtn);

        mergeBtn = class_4185.method_46430(
            class_2561.method_43470("Merge"), b -> startMerge())
            .method_46434(centerX + smallBtnW + 4, btnY, smallBtnW, 20).method_46431();
        method_37063(mergeBtn);

        // Export only sets the dialog flag and rebuilds; nothing is written until Save & Export
        // calls executeExport.
        exportBtn = class_4185.method_46430(
            class_2561.method_43470("Export"), b -> { showExportDialog = true; method_41843(); })
            .method_46434(centerX + (smallBtnW + 4) * 2, btnY, smallBtnW, 20).method_46431();
        method_37063(exportBtn);

        clearBtn = class_4185.method_46430(
            class_2561.method_43470("Clear"), b -> { clearAll(); method_41843(); })
            .method_46434(centerX + (smallBtnW + 4) * 3, btnY, 50, 20).method_46431();
        method_37063(clearBtn);

        // Bulk resolve button (right side)
        bulkBtn = class_4185.method_46430(
            class_2561.method_43470("Resolve All ✓"), b -> applyBulkDefault())
            .method_46434(rightX, 40, rightW - 4, 20).method_46431();
        method_37063(bulkBtn);

        // ===== ROW 3: Category filter buttons =====
        int catY = 86;
        String[] categories = {"All", "Blocks", "Items", "GUI", "Entities", "Particles", "Fonts", "Sounds", "Models", "Languages", "Other"};
        // The eleven buttons split the center width evenly; e.g. centerW 534 gives (530) / 11 = 48
        // px slots with 46 px buttons.
        int catBtnW = (centerW - 4) / categories.length;
        for (int i = 0; i < categories.length; i++) {
            final String cat = categories[i];
            class_4185 catBtn = class_4185.method_46430(
                class_2561.method_43470(cat.length() > 5 ? cat.substring(0, 4) + "." : cat), b -> {
                    categoryFilter = cat;
                    rebuildFilteredList();
                })
                .method_46434(centerX + i * catBtnW, catY, catBtnW - 2, 16).method_46431();
            method_37063(catBtn);
        }

        // ===== ROW 4: Filter toggle =====
        int filterY = catY + 20;
        // The label is fixed when the button is made; it only changes because rebuildFilteredList
        // rebuilds the screen after each toggle.
        class_4185 confBtn = class_4185.method_46430(
            class_2561.method_43470(showConflictsOnly ? "Conflicts: ON" : "Conflicts: OFF"), b -> {
                showConflictsOnly = !showConflictsOnly;
                rebuildFilteredList();
            })
            .method_46434(centerX, filterY, centerW - 4, 16).method_46431();
        method_37063(confBtn);

        // Back button
        class_4185 backBtn = class_4185.method_46430(
            class_2561.method_43470("< Back"), b -> client.method_1507(parent))
            .method_46434(2, 2, 50, 16).method_46431();
        method_37063(backBtn);

        // Help button
        method_37063(class_4185.method_46430(
            class_2561.method_43470("?"), b -> showHelp = !showHelp)
            .method_46434(55, 2, 18, 16).method_46431());

        // Export dialog
        if (showExportDialog) {
            // The fields are created once and then reused, with their text, on every run of
            // method_25426, so anything typed into them stays while the dialog is open.
            if (exportNameField == null) {
                exportNameField = new class_342(field_22793, field_22789 / 2 - 100, field_22790 / 2 - 30, 200, 20,
                    class_2561.method_43470("Pack Name"));
                exportDescField = new class_342(field_22793, field_22789 / 2 - 100, field_22790 / 2, 200, 20,
                    class_2561.method_43470("Description"));
                exportNameField.method_1852("Merged Pack");
                exportDescField.method_1852("");
            }
            method_37063(exportNameField);
            method_37063(exportDescField);
            // The rebuild after executeExport is what adds Enable Now when export succeeded; on
            // failure the dialog stays open with its text kept.
            class_4185 doExport = class_4185.method_46430(class_2561.method_43470("Save & Export"), b -> { executeExport(); method_41843(); })
                .method_46434(field_22789 / 2 - 100, field_22790 / 2 + 28, 96, 20).method_46431();
            method_37063(doExport);
            class_4185 cancelExport = class_4185.method_46430(
                class_2561.method_43470("Cancel"), b -> { showExportDialog = false; method_41843(); })
                .method_46434(field_22789 / 2 + 4, field_22790 / 2 + 28, 96, 20).method_46431();
            method_37063(cancelExport);

            // Show "Enable Now" button after export succeeds
            if (exportSuccess) {
                class_4185 enableBtn = class_4185.method_46430(
                    class_2561.method_43470("Enable Now"), b -> enableExportedPack())
                    .method_46434(field_22789 / 2 - 100, field_22790 / 2 + 52, 200, 20).method_46431();
                method_37063(enableBtn);
            }
        }

        // Pre-load installed packs
        if (installedPacks.isEmpty()) loadInstalledPacks();
        // Reset here so the next drawRightPanel call adds inspector buttons to this fresh layout;
        // installedPacks is loaded only when empty, so later rebuilds keep the current list.
        rightPanelNeedsButtons = true;
    }

    /**
     * Reads packs from the folder client.method_1479 returns, the same folder merge and export
     * write under. putIfAbsent keeps earlier checks, and names of packs that disappeared stay in
     * packSelection.
     */
    private void loadInstalledPacks() {
        Path dir = client.method_1479();
        installedPacks = InstalledPackHelper.scanInstalledPacks(dir);
        for (InstalledPackHelper.PackInfo p : installedPacks) {
            packSelection.putIfAbsent(p.name(), false);
        }
    }

    /**
     * Snapshots the checked packs before going async, builds each ResourcePack off-thread, then
     * applies results with client as the executor of thenAcceptAsync. A pack gets its index among
     * the checked packs in installedPacks order; a null from buildResourcePack is dropped without
     * shifting later indices.
     */
    private void startScan() {
        scanning = true;
        List<InstalledPackHelper.PackInfo> selected = installedPacks.stream()
            .filter(p -> packSelection.getOrDefault(p.name(), false))
            .toList();

        CompletableFuture.supplyAsync(() -> {
            List<ResourcePack> packs = new ArrayList<>();
            for (int i = 0; i < selected.size(); i++) {
                ResourcePack rp = InstalledPackHelper.buildResourcePack(selected.get(i), i);
                if (rp != null) packs.add(rp);
            }
            return packs;
        }).thenAcceptAsync(packs -> {
            scanning = false;
            allAssets.clear();
            filteredAssets.clear();
            conflicts.clear();
            // Every scan drops earlier resolutions, but excludedAssets is kept.
            resolvedConflicts.clear();
            scrollOffset = 0;
            selectedAssetIdx = -1;

            for (ResourcePack rp : packs) {
                for (Map.Entry<String, Asset> e : rp.getAssets().entrySet()) {
                    allAssets.add(new AssetEntry(e.getKey(), e.getValue(), rp.getName()));
                }
            }
            // Sorted by path only; entries for the same path from different packs stay in the
            // order the packs were added.
            allAssets.sort(Comparator.comparing(a -> a.assetPath));
            conflicts = conflictDetector.detect(packs);
            // Default: Highest Priority (topmost pack wins)
            conflictResolver.setStrategy(ConflictResolver.Strategy.HIGHEST_PRIORITY);
            // Each scan resets the resolver's strategy and apply-to-all setting before any manual
            // choices are recorded on it.
            conflictResolver.setApplyToAll(false);

            rebuildFilteredList();
            // For example "2 packs, 340 assets, 5 conflicts"; packs counts only those
            // buildResourcePack returned.
            lastMergeStatus = packs.size() + " packs, " + allAssets.size() + " assets, " + conflicts.size() + " conflicts";
        }, client);
    }

    private void rebuildFilteredList() {
        // An asset passes if the lowercased query is empty or found in its path or pack name, it
        // fits categoryFilter, and, when conflicts-only is on, its path has a conflict; e.g. query
        // "Stone" matches "textures/block/stone.png".
        filteredAssets = allAssets.stream()
            .filter(a -> {
                if (!searchQuery.isEmpty()) {
                    String q = searchQuery.toLowerCase();
                    if (!a.assetPath.toLowerCase().contains(q) && !a.packName.toLowerCase().contains(q))
                        return false;
                }
                if (!Filters.inCategory(a.assetPath, categoryFilter)) return false;
                if (showConflictsOnly) {
                    // isConflicting scans the whole conflict list, so with the toggle on this
                    // costs assets times conflicts comparisons.
                    return isConflicting(a.assetPath);
                }
                return true;
            })
            .collect(Collectors.toList());
        // Every filter change, and every resolve that calls this, resets scrolling and clears the
        // inspector selection, because the old index may point into a different list. The screen
        // is then built again, so no inspector button of the old selection stays.
        scrollOffset = 0;
        selectedAssetIdx = -1;
        method_41843();
    }

    /**
     * Linear search by exact path; it runs for every visible row on every frame and for every
     * asset when filtering.
     */
    private boolean isConflicting(String assetPath) {
        for (Conflict c : conflicts) {
            if (c.getAssetPath().equals(assetPath)) return true;
        }
        return false;
    }

    /**
     * Runs on the calling thread. It rebuilds packs from the current checks rather than the scan
     * results, so checks changed since Scan take effect here, and it detects conflicts again
     * before merging.
     */
    private void startMerge() {
        List<InstalledPackHelper.PackInfo> selected = installedPacks.stream()
            .filter(p -> packSelection.getOrDefault(p.name(), false))
            .toList();
        // With nothing checked, only the status line changes; lastResult and lastOutputDir keep
        // their values.
        if (selected.isEmpty()) { lastMergeStatus = "No packs selected"; return; }

        List<ResourcePack> packs = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            ResourcePack rp = InstalledPackHelper.buildResourcePack(selected.get(i), i);
            if (rp != null) packs.add(rp);
        }

        try {
            // The merge always writes into calvonor-temp under the pack folder, so a new merge
            // writes into the same folder as the one before.
            Path outputDir = client.method_1479().resolve("calvonor-temp");
            if (!Files.isDirectory(outputDir)) Files.createDirectories(outputDir);

            // Run conflict detection on the rebuilt packs
            conflicts = conflictDetector.detect(packs);
            // Apply resolved conflicts
            for (Map.Entry<String, String> entry : resolvedConflicts.entrySet()) {
                // A saved choice is applied only when a rebuilt pack with that name holds the
                // path; choices naming packs no longer checked are skipped without any message.
                String assetPath = entry.getKey();
                String winningPack = entry.getValue();
                for (Conflict c : conflicts) {
                    if (c.getAssetPath().equals(assetPath)) {
                        for (ResourcePack rp : packs) {
                            if (rp.getName().equals(winningPack) && rp.getAssets().containsKey(assetPath)) {
                                conflictResolver.resolveManually(c, rp);
                            }
                        }
                    }
                }
            }

            // Only exclusions are set; every other MergeOptions setting keeps its default.
            MergeOptions opts = new MergeOptions();
            for (String ex : excludedAssets) opts.excludeAsset(ex);

            // The resolver carries the strategy set at scan time plus the manual choices just
            // replayed.
            lastResult = mergeEngine.merge(packs, outputDir, opts, conflictResolver);
            lastOutputDir = outputDir;
            lastMergeStatus = "Merged: " + lastResult.getWrittenCount() + " assets written";
            showPreview = true;
        } catch (Exception e) {
            // Any failure, including directory creation, only updates the status line; the earlier
            // merge result stays available for export.
            lastMergeStatus = "Merge error: " + e.getMessage();
        }
    }

    /**
     * Reads the two dialog fields, which exist only while the dialog has been laid out, and zips
     * the merge output into the pack folder.
     */
    private void executeExport() {
        String name = exportNameField.method_1882().trim();
        // A blank or all-space name falls back to "Merged Pack", giving "Merged Pack.zip".
        if (name.isEmpty()) name = "Merged Pack";
        String desc = exportDescField.method_1882().trim();
        try {
            // Fall back to the temp folder if no merge output directory exists
            Path outputDir = lastOutputDir;
            // If the merge folder is missing, export goes on with the temp folder as long as a
            // merge result exists; without one it closes the dialog and asks for a merge.
            if (outputDir == null || !Files.isDirectory(outputDir)) {
                outputDir = client.method_1479().resolve("calvonor-temp");
                if (!Files.isDirectory(outputDir)) Files.createDirectories(outputDir);
                if (lastResult == null) {
                    lastMergeStatus = "No merge result. Run Merge first.";
                    showExportDialog = false;
                    return;
                }
            }

            // The exporter writes its pack name as the description, the user's when given.
            PackExporter exporter = new PackExporter(BuildInfo.GAME_VERSION, desc.isEmpty() ? name : desc);
            // The trimmed pack name becomes the zip file name, in the resource pack folder.
            Path destZip = client.method_1479().resolve(name + ".zip");
            // The zip must resolve inside the pack folder; e.g. name "../x" normalizes outside it
            // and throws, so the catch shows "Export error: Not a pack name: ../x", while "a/b"
            // stays inside and passes the check.
            if (!destZip.normalize().startsWith(client.method_1479().normalize()))
                throw new IllegalArgumentException("Not a pack name: " + name);
            // A fresh MergeOptions, so exclusions are not passed to the exporter; they already
            // shaped the merged files.
            MergeOptions opts = new MergeOptions();
            // Build a minimal result if export was done without merge
            if (lastResult == null) {
                lastResult = new MergeResult();
            }
            // Writes the zip from outputDir, then reloads packs so the new zip can be found.
            exporter.export(outputDir, destZip, opts, lastResult);
            refreshResourcePacks();
            // The dialog stays open with exportSuccess set. The Enable Now button is added when
            // method_25426 runs again after Save & Export, with both flags true.
            exportSuccess = true;
            lastMergeStatus = "Exported: " + name + ".zip";
            showExportDialog = true;
        } catch (Exception e) {
            // The dialog flag is left as it was, so the dialog stays open for another try.
            lastMergeStatus = "Export error: " + e.getMessage();
            exportSuccess = false;
        }
    }

    /**
     * Any exception from the reload call is swallowed, so an export is still reported as done when
     * the reload fails.
     */
    private void refreshResourcePacks() {
        try {
            client.method_1520().method_14445();
        } catch (Exception ignored) {}
    }

    /**
     * Only clears both dialog flags and rebuilds the screen; it changes no pack checks itself.
     */
    private void enableExportedPack() {
        // Close the export dialog and rebuild the screen
        showExportDialog = false;
        exportSuccess = false;
        method_41843();
    }

    /**
     * Picks index 0 of each conflict's contributor list as the winner and records it in both
     * resolvedConflicts and the resolver, replacing any earlier choice.
     */
    private void applyBulkDefault() {
        if (conflicts.isEmpty()) return;
        for (Conflict c : conflicts) {
            // Conflicts with a single contributor are left unresolved and keep counting against
            // the resolved total.
            if (c.getContributors().size() > 1) {
                ResourcePack winner = c.getContributors().get(0);
                resolvedConflicts.put(c.getAssetPath(), winner.getName());
                conflictResolver.resolveManually(c, winner);
            }
        }
        // Rebuilding also clears the inspector selection and brings back the buttons for the new
        // state.
        rebuildFilteredList();
    }

    /**
     * Unlike a scan, this also empties exclusions, unchecks every pack, reloads the installed list
     * and drops the merge result, so Export needs a new Merge.
     */
    private void clearAll() {
        allAssets.clear(); filteredAssets.clear(); conflicts.clear();
        resolvedConflicts.clear(); excludedAssets.clear();
        scrollOffset = 0; selectedAssetIdx = -1;
        packSelection.replaceAll((k, v) -> false);
        installedPacks.clear(); loadInstalledPacks();
        lastMergeStatus = ""; showPreview = false; showExportDialog = false;
        exportSuccess = false;
        lastResult = null; lastOutputDir = null;
    }

    // ===== RENDERING =====

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        // The panels below are drawn after super.method_25394, so they are painted after the
        // widgets.
        context.method_25303(field_22793, "Pack Merger", field_22789 / 2 - 30, 6, 0xFFFFFF);

        // Left panel spans from TOP_BAR to 24 px above the bottom; the center panel starts 76 px
        // lower, under the filter rows; the right panel starts 48 px lower, under Resolve All.
        drawPanel(context, leftX, TOP_BAR, leftW, field_22790 - TOP_BAR - 24, 0x88000000);
        drawPanel(context, centerX, TOP_BAR + 76, centerW, field_22790 - TOP_BAR - 100, 0x88000000);
        drawPanel(context, rightX, TOP_BAR + 48, rightW, field_22790 - TOP_BAR - 72, 0x88000000);

        drawPackList(context, mouseX, mouseY);
        // Must match listTop in method_25402 and method_25401, or clicks and scrolling would land
        // on the wrong rows.
        int assetListTop = TOP_BAR + 78;
        int assetListH = field_22790 - assetListTop - 24;
        drawAssetList(context, mouseX, mouseY, assetListTop, assetListH);
        drawRightPanel(context, mouseX, mouseY);

        context.method_25303(field_22793,
            lastMergeStatus.isEmpty() ? "Select packs, click Scan, resolve conflicts, then Merge & Export" : lastMergeStatus,
            4, field_22790 - 14, 0xA0A0A0);

        // Counts true values in packSelection, which can include names kept from packs no longer
        // installed.
        long selCount = packSelection.values().stream().filter(v -> v).count();
        context.method_25303(field_22793, selCount + " packs selected", leftX + 4, TOP_BAR + 6, selCount > 0 ? 0x88FF88 : 0x888888);

        // Drawn last so the overlay covers the panels; it is drawn only and takes no clicks, so
        // the Help button toggles it.
        if (showHelp) {
            context.method_25294(field_22789 / 2 - 160, field_22790 / 2 - 100, field_22789 / 2 + 160, field_22790 / 2 + 100, 0xCC000000);
            context.method_25294(field_22789 / 2 - 160, field_22790 / 2 - 100, field_22789 / 2 + 160, field_22790 / 2 - 96, 0xCC448844);
            context.method_25303(field_22793, "Pack Merger Help", field_22789 / 2 - 150, field_22790 / 2 - 96, 0xFFFFFF);
            // Text starts 18 px below the header bar and each line takes 12 px, so the ten lines
            // fill 120 px before the closing hint.
            int hy = field_22790 / 2 - 78;
            String[] helpLines = {
                "§6Select packs§7 → Check packs in the left panel",
                "§6Priority§7 → Pack #1 has highest priority (wins conflicts)",
                "§6Scan§7 → Scans all selected packs for assets & conflicts",
                "§6Resolve§7 → For each conflict, pick which pack's version to keep",
                "§6Category§7 → \"Source all [Cat] from\" resolves all conflicts in a category",
                "§6Exclude§7 → Remove individual assets from the merge",
                "§6Merge§7 → Generates the merged pack in a temp folder",
                "§6Export§7 → Saves as .zip to resourcepacks/, ready to enable",
                "§6Resolve All§7 → Auto-resolves every conflict to highest-priority pack",
                "§6[C]§7 → Conflict  |  §6[!]§7 → Resolved  |  §6[X]§7 → Excluded",
            };
            for (String line : helpLines) {
                context.method_25303(field_22793, line, field_22789 / 2 - 150, hy, 0xCCCCCC);
                hy += 12;
            }
            context.method_25303(field_22793, "Click ? again or press ESC to close", field_22789 / 2 - 150, hy + 4, 0x888888);
        }
    }

    /**
     * Fills the rectangle, then draws a one-pixel white border just outside it on all four sides.
     */
    private void drawPanel(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x, y, x + w, y + h, color);
        ctx.method_25294(x - 1, y - 1, x + w + 1, y, 0xFFFFFFFF);
        ctx.method_25294(x - 1, y + h, x + w + 1, y + h + 1, 0xFFFFFFFF);
        ctx.method_25294(x - 1, y, x, y + h, 0xFFFFFFFF);
        ctx.method_25294(x + w, y, x + w + 1, y + h, 0xFFFFFFFF);
    }

    /**
     * Lists installed packs from packScrollOffset onward, highlighting checked ones and the
     * hovered row.
     */
    private void drawPackList(class_332 ctx, int mouseX, int mouseY) {
        ctx.method_25303(field_22793, "Resource Packs", leftX + 4, TOP_BAR + 4, 0xFFFF55);
        int y = TOP_BAR + 20;
        int visibleH = field_22790 - TOP_BAR - 44;
        // For example, height 438 gives visibleH 358 and 16 rows of 22 px.
        int maxVisible = visibleH / ITEM_HEIGHT;
        int maxPackScroll = Math.max(0, installedPacks.size() - maxVisible);
        // Clamped again on every frame because the pack list can shrink after clearAll reloads it.
        if (packScrollOffset > maxPackScroll) packScrollOffset = maxPackScroll;
        if (packScrollOffset < 0) packScrollOffset = 0;

        for (int i = packScrollOffset; i < Math.min(installedPacks.size(), packScrollOffset + maxVisible); i++) {
            InstalledPackHelper.PackInfo info = installedPacks.get(i);
            int iy = y + (i - packScrollOffset) * ITEM_HEIGHT;
            boolean sel = packSelection.getOrDefault(info.name(), false);
            boolean hover = mouseX >= leftX && mouseX <= leftX + leftW && mouseY >= iy && mouseY <= iy + ITEM_HEIGHT;
            int bg = sel ? 0xCC448844 : (hover ? 0xAA666666 : 0x00000000);
            ctx.method_25294(leftX + 2, iy, leftX + leftW - 2, iy + ITEM_HEIGHT - 1, bg);
            // The #n number is the position in installedPacks, e.g. "#3 ✓ Name" when checked.
            String label = (sel ? "#" + (i+1) + " ✓ " : "#" + (i+1) + "   ") + info.name();
            // Assumes about 6 px per character; leftW 200 allows 31 characters, so a longer label
            // is cut to 29 plus "..".
            if (label.length() > (leftW - 10) / 6) label = label.substring(0, (leftW - 10) / 6 - 2) + "..";
            ctx.method_25303(field_22793, label, leftX + 6, iy + 4, sel ? 0x88FF88 : 0xCCCCCC);
        }
    }

    /**
     * Draws visible rows of filteredAssets from scrollOffset, then a scrollbar when the list is
     * longer than the view.
     */
    private void drawAssetList(class_332 ctx, int mouseX, int mouseY, int listTop, int listH) {
        ctx.method_25303(field_22793, "Assets (" + filteredAssets.size() + ")", centerX + 4, TOP_BAR + 60, 0xFFFF55);
        int visibleItems = listH / ITEM_HEIGHT;
        int maxScroll = Math.max(0, filteredAssets.size() - visibleItems);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;

        for (int i = 0; i < visibleItems; i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredAssets.size()) break;
            AssetEntry entry = filteredAssets.get(idx);
            int iy = listTop + 2 + i * ITEM_HEIGHT;
            // Selected rows get their own colour, other rows alternate by visible position, and
            // hovering overrides both.
            int bg = (idx == selectedAssetIdx) ? 0xCC555588 : (i % 2 == 0 ? 0x88000000 : 0x88444444);
            if (mouseX >= centerX + 2 && mouseX <= centerX + centerW - 2 && mouseY >= iy && mouseY <= iy + ITEM_HEIGHT - 1)
                bg = 0xCC666688;
            ctx.method_25294(centerX + 2, iy, centerX + centerW - 2, iy + ITEM_HEIGHT - 1, bg);

            boolean conflict = isConflicting(entry.assetPath);
            boolean resolved = resolvedConflicts.containsKey(entry.assetPath);
            boolean excluded = excludedAssets.contains(entry.assetPath);
            // Excluded wins over conflict state, and a resolved conflict shows [!] instead of [C];
            // the text colour follows the same order.
            String prefix = excluded ? "[X] " : (conflict ? (resolved ? "[!] " : "[C] ") : "    ");
            String text = prefix + entry.assetPath;
            // Same 6 px per character cut as the pack list; centerW 534 allows 87 characters.
            if (text.length() > (centerW - 10) / 6) text = text.substring(0, (centerW - 10) / 6 - 2) + "..";
            int textColor = excluded ? 0x666666 : (conflict ? (resolved ? 0xFFFF88 : 0xFF8888) : 0xCCCCCC);
            ctx.method_25303(field_22793, text, centerX + 6, iy + 4, textColor);
        }
        // Thumb size is proportional to the visible share with a 16 px minimum. E.g. listH 300, 13
        // rows and 100 assets give thumbH 39 and maxScroll 87, and scrollOffset 43 puts the thumb
        // at listTop + 43 * 261 / 87 = listTop + 129.
        if (filteredAssets.size() > visibleItems) {
            int scrollBarX = centerX + centerW - 8;
            int scrollBarH = listH;
            int thumbH = Math.max(16, scrollBarH * visibleItems / filteredAssets.size());
            int thumbY = listTop + scrollOffset * (scrollBarH - thumbH) / Math.max(1, maxScroll);
            ctx.method_25294(scrollBarX, listTop, scrollBarX + 6, listTop + scrollBarH, 0x44000000);
            ctx.method_25294(scrollBarX, thumbY, scrollBarX + 6, thumbY + thumbH, 0xCC888888);
        }
    }

    /**
     * Shows the resolved count, then details and buttons for the selected asset; buttons are
     * created only while rightPanelNeedsButtons is true, and their positions come from the y
     * reached on that frame.
     */
    private void drawRightPanel(class_332 ctx, int mouseX, int mouseY) {
        ctx.method_25303(field_22793, "Inspector", rightX + 4, TOP_BAR + 4, 0xFFFF55);
        ctx.method_25303(field_22793, resolvedConflicts.size() + "/" + conflicts.size() + " resolved",
            rightX + 4, TOP_BAR + 20, 0xA0A0A0);

        if (selectedAssetIdx >= 0 && selectedAssetIdx < filteredAssets.size()) {
            AssetEntry entry = filteredAssets.get(selectedAssetIdx);
            Asset asset = entry.asset;
            int y = TOP_BAR + 44;
            ctx.method_25303(field_22793, "File: " + entry.assetPath, rightX + 4, y, 0xFFFFFF); y += 14;
            AssetType type = AssetType.fromPath(entry.assetPath);
            ctx.method_25303(field_22793, "Category: " + type.name(), rightX + 4, y, 0xCCCCCC); y += 14;
            // Size in bytes shown in KB with one decimal; e.g. 2560 bytes prints "2.5 KB".
            ctx.method_25303(field_22793, "Size: " + String.format("%.1f KB", asset.getSize() / 1024.0), rightX + 4, y, 0xCCCCCC); y += 14;
            if (asset.isImage()) {
                ctx.method_25303(field_22793, "Type: Image (" + asset.getExtension() + ")", rightX + 4, y, 0xCCCCCC); y += 14;
            } else if (asset.isJson()) {
                ctx.method_25303(field_22793, "Type: JSON", rightX + 4, y, 0xCCCCCC); y += 14;
            }
            ctx.method_25303(field_22793, "Source: " + entry.packName, rightX + 4, y, 0x88FF88); y += 14;

            // Exclude toggle
            boolean excluded = excludedAssets.contains(entry.assetPath);
            // Without this check a new button would be added on every frame.
            if (rightPanelNeedsButtons) {
                class_4185 exclBtn = class_4185.method_46430(
                    excluded ? class_2561.method_43470("+ Include") : class_2561.method_43470("- Exclude"),
                    b -> {
                        // The lambda captures entry, so it toggles the asset that was selected
                        // when the button was made, then rebuilds the screen to refresh its label.
                        if (excludedAssets.contains(entry.assetPath)) excludedAssets.remove(entry.assetPath);
                        else excludedAssets.add(entry.assetPath);
                        method_41843();
                    })
                    .method_46434(rightX + 4, y, rightW - 8, 18).method_46431();
                method_37063(exclBtn);
            }
            y += 20;

            // Category-level source designation
            final String cat = AssetType.fromPath(entry.assetPath).name();
            // Gathers every pack that contributes to any conflict whose path has the same
            // AssetType name as the selected asset, in first-seen order, and offers one button per
            // pack.
            if (!conflicts.isEmpty()) {
                Set<String> catPacks = new LinkedHashSet<>();
                for (Conflict c : conflicts) {
                    if (cat.equalsIgnoreCase(AssetType.fromPath(c.getAssetPath()).name())) {
                        for (ResourcePack rp : c.getContributors()) catPacks.add(rp.getName());
                    }
                }
                if (!catPacks.isEmpty()) {
                    ctx.method_25303(field_22793, "Source all " + cat + " from:", rightX + 4, y, 0xAAAAAA); y += 14;
                    for (final String cp : catPacks) {
                        // A pack's button resolves every conflict of that category in which the
                        // pack takes part; conflicts where it does not take part keep their
                        // current state.
                        if (rightPanelNeedsButtons) method_37063(class_4185.method_46430(class_2561.method_43470(cp), b -> {
                            for (Conflict c : conflicts) {
                                if (cat.equalsIgnoreCase(AssetType.fromPath(c.getAssetPath()).name())) {
                                    for (ResourcePack rp : c.getContributors()) {
                                        if (rp.getName().equals(cp)) {
                                            resolvedConflicts.put(c.getAssetPath(), cp);
                                            conflictResolver.resolveManually(c, rp);
                                            // Stops at the first contributor with the chosen name,
                                            // so the resolver gets one call per conflict.
                                            break;
                                        }
                                    }
                                }
                            }
                            method_41843();
                        }).method_46434(rightX + 4, y, rightW - 8, 18).method_46431());
                        y += 20;
                    }
                }
            }

            if (isConflicting(entry.assetPath)) {
                ctx.method_25303(field_22793, "Conflicting packs:", rightX + 4, y, 0xFF8888); y += 14;
                for (Conflict c : conflicts) {
                    if (c.getAssetPath().equals(entry.assetPath)) {
                        for (ResourcePack rp : c.getContributors()) {
                            // [KEEP] marks the contributor whose name equals the chosen pack name
                            // for this path.
                            String marker = resolvedConflicts.getOrDefault(entry.assetPath, "").equals(rp.getName()) ? " [KEEP]" : "";
                            ctx.method_25303(field_22793, "  - " + rp.getName() + marker, rightX + 4, y, 0xCCCCCC);
                            y += 14;
                        }
                    }
                }
                y += 6;
                // Unresolved: one Keep button per contributor, stacked 22 px apart from y; y is
                // not advanced past them, since nothing is drawn below.
                if (!resolvedConflicts.containsKey(entry.assetPath)) {
                    ctx.method_25303(field_22793, "Resolve by keeping from:", rightX + 4, y, 0xFFFF88); y += 14;
                    Conflict targetConflict = null;
                    for (Conflict c : conflicts) {
                        if (c.getAssetPath().equals(entry.assetPath)){ targetConflict = c; break; }
                    }
                    if (targetConflict != null && rightPanelNeedsButtons) {
                        for (int i = 0; i < targetConflict.getContributors().size(); i++) {
                            final ResourcePack rp = targetConflict.getContributors().get(i);
                            final Conflict fc = targetConflict;
                            method_37063(class_4185.method_46430(class_2561.method_43470("Keep: " + rp.getName()),
                                b -> { resolvedConflicts.put(entry.assetPath, rp.getName()); conflictResolver.resolveManually(fc, rp);
                                       rebuildFilteredList(); })
                                .method_46434(rightX + 4, y + i * 22, rightW - 8, 20).method_46431());
                        }
                    }
                } else {
                    ctx.method_25303(field_22793, "Will keep from: " + resolvedConflicts.get(entry.assetPath),
                        rightX + 4, y, 0x88FF88); y += 14;
                    if (rightPanelNeedsButtons) {
                        method_37063(class_4185.method_46430(class_2561.method_43470("Undo resolve"), b -> {
                            // Removing the entry and rebuilding brings the asset back to [C] and
                            // its Keep buttons.
                            resolvedConflicts.remove(entry.assetPath); rebuildFilteredList();
                        }).method_46434(rightX + 4, y, rightW - 8, 18).method_46431());
                    }
                }
            } else {
                ctx.method_25303(field_22793, "No conflicts", rightX + 4, y, 0x88FF88);
            }
            // Cleared only when an asset is shown, so selecting one later still adds its buttons
            // on the next frame.
            rightPanelNeedsButtons = false;
        } else {
            ctx.method_25303(field_22793, "Select an asset", rightX + 4, TOP_BAR + 44, 0x888888);
            ctx.method_25303(field_22793, "to view details", rightX + 4, TOP_BAR + 58, 0x888888);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // While the export dialog is open, list clicks are ignored and only widgets receive the
        // click.
        if (showExportDialog) return super.method_25402(mouseX, mouseY, button);
        // Asset list click-select
        int listTop = TOP_BAR + 78;
        int listH = field_22790 - listTop - 24;
        int visibleItems = listH / ITEM_HEIGHT;
        if (mouseX >= centerX + 2 && mouseX <= centerX + centerW - 2
                && mouseY >= listTop + 2 && mouseY < listTop + 2 + visibleItems * ITEM_HEIGHT) {
            // Rows are drawn from listTop + 2, visibleItems of them.
            int idx = scrollOffset + (int) ((mouseY - listTop - 2) / ITEM_HEIGHT);
            // Rows start at listTop + 2; e.g. a click 50 px below that is row 50 / 22 = 2, so idx
            // is scrollOffset + 2, and clicks past the last asset do nothing.
            if (idx >= 0 && idx < filteredAssets.size()) {
                // The rebuild resets rightPanelNeedsButtons so the inspector adds buttons for the
                // new selection.
                selectedAssetIdx = idx;
                method_41843();
                return true;
            }
        }
        // Pack list click-select
        int packY = TOP_BAR + 20;
        // Pack clicks toggle the check without rebuilding; the list and count read packSelection,
        // so they change on the next frame.
        int visiblePackH = field_22790 - TOP_BAR - 44;
        int maxPackVisible = visiblePackH / ITEM_HEIGHT;
        if (mouseX >= leftX && mouseX <= leftX + leftW
                && mouseY >= packY && mouseY <= packY + maxPackVisible * ITEM_HEIGHT) {
            int row = (int) ((mouseY - packY) / ITEM_HEIGHT);
            int idx = row + packScrollOffset;
            if (idx >= 0 && idx < installedPacks.size()) {
                String name = installedPacks.get(idx).name();
                // Toggles by name, so two installed packs sharing a name share one check.
                packSelection.put(name, !packSelection.getOrDefault(name, false));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Pack list scroll
        int packY = TOP_BAR + 20;
        int visiblePackH = field_22790 - TOP_BAR - 44;
        int maxPackVisible = visiblePackH / ITEM_HEIGHT;
        if (mouseX >= leftX && mouseX <= leftX + leftW
                && mouseY >= packY && mouseY <= packY + visiblePackH) {
            // One row per scroll unit; a positive verticalAmount moves toward the top, and a
            // fraction is cut by the int cast, so 0.5 scrolls nothing.
            packScrollOffset -= (int) verticalAmount;
            int maxPackScroll = Math.max(0, installedPacks.size() - maxPackVisible);
            packScrollOffset = Math.max(0, Math.min(packScrollOffset, maxPackScroll));
            return true;
        }
        // Asset list scroll
        int listTop = TOP_BAR + 78;
        int listH = field_22790 - listTop - 24;
        if (mouseX >= centerX && mouseX <= centerX + centerW
                && mouseY >= listTop && mouseY <= listTop + listH) {
            // Three rows per unit, truncated after multiplying; e.g. 1.5 becomes 4.5 and scrolls 4
            // rows, and the result is clamped to 0..maxScroll.
            scrollOffset -= (int)(verticalAmount * 3);
            int visibleItems = listH / ITEM_HEIGHT;
            int maxScroll = Math.max(0, filteredAssets.size() - visibleItems);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Goes back to the parent screen through client.method_1507, the same call the Back button
     * makes.
     */
    @Override
    public void method_25419() { client.method_1507(parent); }

    /**
     * Pairs an asset with its path and the name of the pack it came from; the inspector reads all
     * three for the selected row.
     */
    private static class AssetEntry {
        final String assetPath; final Asset asset; final String packName;
        AssetEntry(String path, Asset asset, String packName) {
            this.assetPath = path; this.asset = asset; this.packName = packName;
        }
    }
}
