/*
 * Drives an in-game screen for combining resource packs: the user ticks installed packs, scans
 * them to list their assets and the conflicts the detector reports, picks winners or exclusions,
 * merges into a temporary folder and zips the result. Each click changes screen fields and then
 * calls rebuildWidgets, which reruns init so every widget is rebuilt from those fields. Scanning
 * builds packs off the client thread and applies the results back on it, while merging rebuilds
 * the packs and reapplies stored choices by asset path and pack name. Export reads the output
 * folder and result left by the last merge.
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
import com.calvonor.util.ScreenOpener;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Two-panel merger GUI.
 * Layout: left column (pack list + actions), right column (asset list and selected asset info).
 */
public class CalvoNorScreen extends Screen {

    /**
     * Row pitch for both lists; rows are drawn one pixel shorter, leaving a gap between buttons.
     */
    private static final int ITEM_HEIGHT = 20;
    /**
     * Asset rows a page: the rows that fit from height - 160 down to height - 30.
     */
    private static final int PAGE_SIZE = 7;

    /**
     * Lines drawn in the help overlay; the section-sign pairs are Minecraft formatting codes that
     * colour the key word and the text after it.
     */
    private static final String[] HELP_LINES = {
        "\u00A76Select packs\u00A77 \u2192 Click packs in the left list (\u2713 = selected)",
        "\u00A76Priority\u00A77 \u2192 Pack #1 has highest priority (wins conflicts)",
        "\u00A76Scan\u00A77 \u2192 Lists the selected packs' assets and conflicts",
        "\u00A76Keep\u00A77 \u2192 Click a [C] asset, then keep one pack's version",
        "\u00A76Source all\u00A77 \u2192 Keeps one pack's version in a whole category",
        "\u00A76Exclude\u00A77 \u2192 Leaves an asset out of the merge",
        "\u00A76Resolve All\u00A77 \u2192 Keeps pack #1's version of every conflict",
        "\u00A76Merge\u00A77 \u2192 Writes the merged pack to resourcepacks/calvonor-temp",
        "\u00A76Export\u00A77 \u2192 Saves it as a .zip in resourcepacks/",
        "\u00A76[C]\u00A77 \u2192 Conflict  |  \u00A76[!]\u00A77 \u2192 Resolved",
    };

    /**
     * Screen reopened by onClose.
     */
    private final Screen parent;
    private final Minecraft client;

    /**
     * Shared by scan and merge; startMerge replaces the scan's conflict list with a fresh
     * detection.
     */
    private final ConflictDetector conflictDetector = new ConflictDetector();
    /**
     * Holds the strategy set at scan time and every manual choice; choices are also mirrored in
     * resolvedConflicts so they can be replayed after a new detection.
     */
    private final ConflictResolver conflictResolver = new ConflictResolver();
    private final MergeEngine mergeEngine = new MergeEngine();

    // Pack selection
    private List<InstalledPackHelper.PackInfo> installedPacks = new ArrayList<>();
    /**
     * Pack name to ticked flag, kept across rebuilds and rescans; a missing name counts as
     * unticked.
     */
    private final Map<String, Boolean> packSelection = new LinkedHashMap<>();

    // Assets
    private List<AssetEntry> allAssets = new ArrayList<>();
    /**
     * Subset of allAssets shown in the right panel; selectedAssetIdx and assetPage index into this
     * list, not allAssets.
     */
    private List<AssetEntry> filteredAssets = new ArrayList<>();
    /**
     * Conflicts from the latest detection, searched linearly by isConflicting for every visible
     * row.
     */
    private List<Conflict> conflicts = new ArrayList<>();
    /**
     * Asset path to the name of the pack chosen for it; a key here turns a row's tag from [C] to
     * [!] and is replayed in startMerge.
     */
    private final Map<String, String> resolvedConflicts = new LinkedHashMap<>();
    /**
     * Asset paths passed to MergeOptions as exclusions; kept across scans, cleared only by
     * clearAll.
     */
    private final Set<String> excludedAssets = new LinkedHashSet<>();

    // Pagination & selection
    private int assetPage = 0;
    /**
     * Index into filteredAssets, or -1 when no asset is selected; any refilter resets it.
     */
    private int selectedAssetIdx = -1;
    private String searchQuery = "";
    private String categoryFilter = "All";
    private boolean showConflictsOnly = false;
    private boolean showHelp = false;
    private EditBox searchField;

    // After merge
    private Path lastOutputDir;
    /**
     * Result of the last successful merge, handed to the exporter; export substitutes an empty
     * result when no merge has run.
     */
    private MergeResult lastResult;
    private String lastMergeStatus = "";

    // Export dialog
    private boolean showExportDialog = false;
    private boolean exportSuccess = false;
    private EditBox exportNameField;
    private EditBox exportDescField;

    /**
     * Captures the client once; every later disk path is resolved from its resource pack
     * directory.
     */
    public CalvoNorScreen(Screen parent) {
        super(Component.literal("Pack Merger"));
        this.parent = parent;
        this.client = Minecraft.getInstance();
    }

    /**
     * Runs on first display and again on each rebuildWidgets, which drops all widgets first, so
     * every button is recreated from the current fields.
     */
    @Override
    protected void init() {
        int btnW = 120;
        int x = 10;
        int y = 5;

        // Only the first run reads the pack folder; later rebuilds reuse the list, and clearAll
        // empties it to force a rescan.
        if (installedPacks.isEmpty()) loadPacks();

        // Top bar
        addRenderableWidget(Button.builder(Component.literal("< Back"), b -> onClose())
                .bounds(0, 0, 50, 16).build());

        addRenderableWidget(Button.builder(Component.literal("?"), b -> showHelp = !showHelp)
                .bounds(55, 2, 18, 16).build());

        // Search
        searchField = new EditBox(font, width/2 - 100, y + 22, 200, 18,
                Component.literal("Search assets..."));
        // The box is recreated on each rebuild, so its text is restored from searchQuery.
        searchField.setValue(searchQuery);
        // Typing refilters and rebuilds, which replaces searchField with a new box; focus is moved
        // to that new box so typing continues.
        searchField.setResponder(s -> {
            searchQuery = s; rebuildFiltered(); rebuildWidgets(); setFocused(searchField);
        });
        addRenderableWidget(searchField);

        // Action buttons
        int bx = x;
        addRenderableWidget(Button.builder(Component.literal("Scan"), b -> startScan())
                .bounds(bx, y + 42, btnW, 20).build());
        bx += btnW + 4;
        addRenderableWidget(Button.builder(Component.literal("Merge"), b -> startMerge())
                .bounds(bx, y + 42, btnW, 20).build());
        bx += btnW + 4;
        addRenderableWidget(Button.builder(Component.literal("Export"), b -> { showExportDialog = true; rebuildWidgets(); })
                .bounds(bx, y + 42, btnW, 20).build());
        bx += btnW + 4;
        addRenderableWidget(Button.builder(Component.literal("Clear"), b -> { clearAll(); rebuildWidgets(); })
                .bounds(bx, y + 42, 80, 20).build());

        // Category filter
        String[] cats = {"All", "Blocks", "Items", "GUI", "Sounds", "Models", "Other"};
        // Seven buttons 60 px apart; each lambda captures its own name c, which Filters.inCategory
        // compares against.
        for (int i = 0; i < cats.length; i++) {
            String c = cats[i];
            addRenderableWidget(Button.builder(Component.literal(c), b -> {
                        categoryFilter = c;
                        rebuildFiltered();
                        rebuildWidgets();
                    })
                    .bounds(x + i * 60, y + 64, 56, 16).build());
        }

        // Conflict toggle
        addRenderableWidget(Button.builder(
                        Component.literal(showConflictsOnly ? "Only Conflicts" : "All Assets"),
                        b -> { showConflictsOnly = !showConflictsOnly; rebuildFiltered(); rebuildWidgets(); })
                .bounds(x, y + 82, 140, 16).build());

        // Bulk resolve
        addRenderableWidget(Button.builder(Component.literal("Resolve All \u2713"), b -> applyBulk())
                .bounds(width - 180, y + 42, 170, 20).build());

        // === LEFT PANEL: Pack list ===
        int listY = y + 102;
        // At most 25 packs are listed, and rows whose top reaches height - 30 are skipped; the
        // number shown is the pack's place in the installed list.
        for (int i = 0; i < Math.min(installedPacks.size(), 25); i++) {
            InstalledPackHelper.PackInfo info = installedPacks.get(i);
            boolean sel = packSelection.getOrDefault(info.name(), false);
            // Names over 30 characters are cut to 27 plus "..", so a truncated label is 29
            // characters long.
            String label = (sel ? "#" + (i+1) + " \u2713 " : "#" + (i+1) + "   ") + info.name();
            if (label.length() > 30) label = label.substring(0, 27) + "..";
            int iy = listY + i * ITEM_HEIGHT;
            if (iy < height - 30) {
                addRenderableWidget(Button.builder(Component.literal(label), b -> {
                            // Toggling a tick keeps the pack's place in installedPacks, which is
                            // also the order startScan and startMerge build packs in.
                            packSelection.put(info.name(), !packSelection.getOrDefault(info.name(), false));
                            rebuildWidgets();
                        })
                        .bounds(x, iy, 200, ITEM_HEIGHT - 1).build());
            }
        }

        // === RIGHT PANEL: Asset list ===
        int assetStartY = height - 160;
        for (int i = 0; i < PAGE_SIZE; i++) {
            // Index into filteredAssets, e.g. page 2, row 3 gives 2 * 7 + 3 = 17.
            int idx = assetPage * PAGE_SIZE + i;
            // The last page may hold fewer than PAGE_SIZE rows; the loop stops at the end of
            // filteredAssets.
            if (idx >= filteredAssets.size()) break;
            AssetEntry e = filteredAssets.get(idx);
            // A row is added only while its top is at or above height - 30. With the list starting
            // at height - 160, that is rows 0 to 6 of the page, PAGE_SIZE rows.
            int iy = assetStartY + i * ITEM_HEIGHT;
            if (iy > height - 30) break;

            // A path with a stored choice only shows [!] while it still appears in conflicts;
            // non-conflicting rows get four spaces so paths line up.
            boolean conflict = isConflicting(e.assetPath);
            boolean resolved = resolvedConflicts.containsKey(e.assetPath);
            String text = (conflict ? (resolved ? "[!] " : "[C] ") : "    ") + e.assetPath;
            // Texts longer than 40 characters become 37 characters plus "..".
            if (text.length() > 40) text = text.substring(0, 37) + "..";

            addRenderableWidget(Button.builder(Component.literal(text), b -> {
                        // idx is the absolute index in filteredAssets, so the selection survives
                        // paging until the list is refiltered.
                        selectedAssetIdx = idx;
                        rebuildWidgets();
                    })
                    .bounds(width/2 + 4, iy, width/2 - 10, ITEM_HEIGHT - 1).build());
        }

        // Pagination
        if (filteredAssets.size() > PAGE_SIZE) {
            // Both buttons appear only when the list needs more than one page.
            if (assetPage > 0)
                addRenderableWidget(Button.builder(Component.literal("< Prev"), b -> {
                    assetPage--; rebuildWidgets();
                }).bounds(width/2 + 4, height - 26, 60, 18).build());
            // Next appears only when a later page exists. With 14 assets on page 1, 2 * 7 < 14 is
            // false, so the button is hidden.
            if ((assetPage + 1) * PAGE_SIZE < filteredAssets.size())
                addRenderableWidget(Button.builder(Component.literal("Next >"), b -> {
                    assetPage++; rebuildWidgets();
                }).bounds(width/2 + 70, height - 26, 60, 18).build());
        }

        // === TOP-RIGHT: Selected asset info ===
        if (selectedAssetIdx >= 0 && selectedAssetIdx < filteredAssets.size()) {
            // The following buttons with empty actions act as read-only labels.
            AssetEntry entry = filteredAssets.get(selectedAssetIdx);
            int ry = 5;

            addRenderableWidget(Button.builder(
                            Component.literal("File: " + entry.assetPath), b -> {})
                    .bounds(width - 210, ry, 200, 16).build());
            ry += 18;

            addRenderableWidget(Button.builder(
                            Component.literal("Cat: " + AssetType.fromPath(entry.assetPath).name()), b -> {})
                    .bounds(width - 210, ry, 200, 16).build());
            ry += 18;

            addRenderableWidget(Button.builder(
                            Component.literal("Pack: " + entry.packName), b -> {})
                    .bounds(width - 210, ry, 200, 16).build());
            ry += 18;

            // Exclude button
            boolean excl = excludedAssets.contains(entry.assetPath);
            addRenderableWidget(Button.builder(
                            excl ? Component.literal("+ Include") : Component.literal("- Exclude"),
                            b -> {
                                // The same button flips between excluding and including the
                                // selected path.
                                if (excludedAssets.contains(entry.assetPath)) excludedAssets.remove(entry.assetPath);
                                else excludedAssets.add(entry.assetPath);
                                rebuildWidgets();
                            })
                    .bounds(width - 210, ry, 200, 18).build());
            ry += 18;

            // Source all of category
            String cat = AssetType.fromPath(entry.assetPath).name();
            // Offers one button per pack that contributes to any conflict sharing the selected
            // asset's category, named in first-seen order without repeats.
            if (!conflicts.isEmpty()) {
                Set<String> catPacks = new LinkedHashSet<>();
                for (Conflict c : conflicts) {
                    if (cat.equalsIgnoreCase(AssetType.fromPath(c.getAssetPath()).name()))
                        for (ResourcePack rp : c.getContributors()) catPacks.add(rp.getName());
                }
                if (!catPacks.isEmpty()) {
                    addRenderableWidget(Button.builder(
                                    Component.literal("Source all " + cat + " from:"), b -> {})
                            .bounds(width - 210, ry, 200, 14).build());
                    ry += 16;
                    for (String cp : catPacks) {
                        // Applies the chosen pack to every conflict in the category where it is a
                        // contributor; conflicts it does not contribute to keep their earlier
                        // choice.
                        addRenderableWidget(Button.builder(Component.literal(cp), b -> {
                                    for (Conflict c : conflicts) {
                                        if (cat.equalsIgnoreCase(AssetType.fromPath(c.getAssetPath()).name())) {
                                            for (ResourcePack rp : c.getContributors()) {
                                                if (rp.getName().equals(cp)) {
                                                    resolvedConflicts.put(c.getAssetPath(), cp);
                                                    conflictResolver.resolveManually(c, rp);
                                                    // Stops after the first contributor with that name
                                                    // for this conflict.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    rebuildWidgets();
                                })
                                .bounds(width - 210, ry, 200, 18).build());
                        ry += 20;
                    }
                }
            }

            // Conflict buttons
            ry += 4;
            // One Keep button per contributor, stacked 22 px apart below the category section.
            if (isConflicting(entry.assetPath)) {
                for (Conflict c : conflicts) {
                    if (c.getAssetPath().equals(entry.assetPath)) {
                        for (int i = 0; i < c.getContributors().size(); i++) {
                            final ResourcePack rp = c.getContributors().get(i);
                            addRenderableWidget(Button.builder(
                                            Component.literal("Keep: " + rp.getName()), b -> {
                                        resolvedConflicts.put(entry.assetPath, rp.getName());
                                        conflictResolver.resolveManually(c, rp);
                                        rebuildWidgets();
                                    })
                                    .bounds(width - 210, ry + i * 22, 200, 20).build());
                        }
                    }
                }
            }
        }

        // Export dialog widgets
        if (showExportDialog) {
            // The export fields are created once and reused across rebuilds, so typed text stays.
            if (exportNameField == null) {
                // Positions are fixed at first creation from the current width and height.
                exportNameField = new EditBox(font, width/2 - 100, height/2 - 30, 200, 20,
                        Component.literal("Name"));
                exportDescField = new EditBox(font, width/2 - 100, height/2, 200, 20,
                        Component.literal("Desc"));
                exportNameField.setValue("Merged Pack");
                exportDescField.setValue("");
            }
            addRenderableWidget(exportNameField);
            addRenderableWidget(exportDescField);
            // Save leaves the dialog open; the outcome appears in the status line.
            addRenderableWidget(Button.builder(Component.literal("Save"), b -> executeExport())
                    .bounds(width/2 - 100, height/2 + 28, 96, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> {
                        showExportDialog = false; rebuildWidgets();
                    })
                    .bounds(width/2 + 4, height/2 + 28, 96, 20).build());
        }
    }

    /**
     * putIfAbsent keeps existing ticks when packs are reloaded and adds new packs as unticked.
     */
    private void loadPacks() {
        Path dir = client.getResourcePackDirectory();
        installedPacks = InstalledPackHelper.scanInstalledPacks(dir);
        for (var info : installedPacks) packSelection.putIfAbsent(info.name(), false);
    }

    /**
     * Snapshot of the ticked packs in installed order, taken on the client thread before the
     * background task starts.
     */
    private void startScan() {
        var selected = installedPacks.stream()
                .filter(p -> packSelection.getOrDefault(p.name(), false)).toList();
        // Packs are built on the common pool; a pack the helper returns as null is skipped, and
        // the second argument is its position among the ticked packs.
        CompletableFuture.supplyAsync(() -> {
            List<ResourcePack> packs = new ArrayList<>();
            for (int i = 0; i < selected.size(); i++) {
                ResourcePack rp = InstalledPackHelper.buildResourcePack(selected.get(i), i);
                if (rp != null) packs.add(rp);
            }
            return packs;
        }).thenAcceptAsync(packs -> {
            allAssets.clear(); filteredAssets.clear(); conflicts.clear();
            // Choices from an earlier scan are dropped, while exclusions and pack ticks remain.
            resolvedConflicts.clear(); assetPage = 0; selectedAssetIdx = -1;

            for (ResourcePack rp : packs) {
                for (var e : rp.getAssets().entrySet())
                    allAssets.add(new AssetEntry(e.getKey(), e.getValue(), rp.getName()));
            }
            // allAssets holds one entry per pack per asset; the stable sort keeps same-path
            // entries together in pack order.
            allAssets.sort(Comparator.comparing(a -> a.assetPath));

            conflicts = conflictDetector.detect(packs);
            conflictResolver.setStrategy(ConflictResolver.Strategy.HIGHEST_PRIORITY);
            conflictResolver.setApplyToAll(false);

            // Called after conflicts is set, because the conflicts-only filter reads it.
            rebuildFiltered();
            lastMergeStatus = packs.size() + " packs, " + allAssets.size() +
                    " assets, " + conflicts.size() + " conflicts";
            rebuildWidgets();
        }, client);
    }

    /**
     * Rebuilds from allAssets, so filters never compound; page and selection reset because old
     * indexes may point to other rows.
     */
    private void rebuildFiltered() {
        filteredAssets = allAssets.stream().filter(a -> {
            // The query matches path or pack name, ignoring case; an empty query matches
            // everything.
            if (!searchQuery.isEmpty()) {
                String q = searchQuery.toLowerCase();
                if (!a.assetPath.toLowerCase().contains(q) && !a.packName.toLowerCase().contains(q))
                    return false;
            }
            if (!Filters.inCategory(a.assetPath, categoryFilter)) return false;
            if (showConflictsOnly && !isConflicting(a.assetPath)) return false;
            return true;
        }).collect(Collectors.toList());
        assetPage = 0;
        selectedAssetIdx = -1;
    }

    private boolean isConflicting(String path) {
        for (Conflict c : conflicts) if (c.getAssetPath().equals(path)) return true;
        return false;
    }

    /**
     * Runs on the client thread without a rebuild; render reads lastMergeStatus every frame, so
     * the message shows at once.
     */
    private void startMerge() {
        var selected = installedPacks.stream()
                .filter(p -> packSelection.getOrDefault(p.name(), false)).toList();
        if (selected.isEmpty()) { lastMergeStatus = "No packs selected"; return; }

        // Packs are rebuilt from disk rather than reused from the scan, in the same order and with
        // the same positions.
        List<ResourcePack> packs = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            ResourcePack rp = InstalledPackHelper.buildResourcePack(selected.get(i), i);
            if (rp != null) packs.add(rp);
        }

        try {
            Path outputDir = client.getResourcePackDirectory().resolve("calvonor-temp");
            if (!Files.isDirectory(outputDir)) Files.createDirectories(outputDir);

            // Fresh detection gives new Conflict objects, so stored choices are matched back by
            // asset path and applied only if the chosen pack is still selected and still holds
            // that asset.
            conflicts = conflictDetector.detect(packs);
            for (var e : resolvedConflicts.entrySet()) {
                for (Conflict c : conflicts) {
                    if (c.getAssetPath().equals(e.getKey())) {
                        for (ResourcePack rp : packs) {
                            if (rp.getName().equals(e.getValue()) && rp.getAssets().containsKey(e.getKey()))
                                conflictResolver.resolveManually(c, rp);
                        }
                    }
                }
            }

            MergeOptions opts = new MergeOptions();
            // Every excluded path is passed on, including paths outside the current filter.
            for (String ex : excludedAssets) opts.excludeAsset(ex);

            lastResult = mergeEngine.merge(packs, outputDir, opts, conflictResolver);
            lastOutputDir = outputDir;
            lastMergeStatus = "Merged: " + lastResult.getWrittenCount() + " assets written";
        } catch (Exception e) {
            // Any failure, including folder creation, becomes the status text and leaves
            // lastResult and lastOutputDir from the previous merge.
            lastMergeStatus = "Merge error: " + e.getMessage();
        }
    }

    private void executeExport() {
        String name = exportNameField.getValue().trim();
        // A blank name falls back to "Merged Pack", which also names the zip.
        if (name.isEmpty()) name = "Merged Pack";
        try {
            Path outputDir = lastOutputDir;
            // With no usable merge folder, the temp folder is created and exported as it stands.
            if (outputDir == null || !Files.isDirectory(outputDir)) {
                outputDir = client.getResourcePackDirectory().resolve("calvonor-temp");
                Files.createDirectories(outputDir);
            }

            // The exporter writes its pack name as the description; the zip is named by destZip.
            String desc = exportDescField.getValue().trim();
            PackExporter exporter = new PackExporter("26.2", desc.isEmpty() ? name : desc);
            Path destZip = client.getResourcePackDirectory().resolve(name + ".zip");
            // The zip stays in the resource pack directory: a name such as "../x" is refused.
            if (!destZip.normalize().startsWith(client.getResourcePackDirectory().normalize()))
                throw new IllegalArgumentException("Not a pack name: " + name);

            MergeOptions opts = new MergeOptions();
            // An empty result stands in when no merge has run, and is kept for later exports.
            if (lastResult == null) lastResult = new MergeResult();
            // The zip is written into the resource pack directory as name plus ".zip".
            exporter.export(outputDir, destZip, opts, lastResult);

            // Refresh the pack repository
            refreshPacks();

            // Set only after export returns; the reload below cannot fail the export because it
            // swallows errors.
            exportSuccess = true;
            lastMergeStatus = "Exported: " + name + ".zip";
        } catch (Exception e) {
            lastMergeStatus = "Export error: " + e.getMessage();
            exportSuccess = false;
        }
    }

    /**
     * Reload failures are ignored so a written zip still reports success.
     */
    private void refreshPacks() {
        try {
            client.getResourcePackRepository().reload();
        } catch (Exception ignored) {}
    }

    /**
     * Every conflict with two or more contributors gets its first listed contributor as the
     * winner, overwriting earlier manual choices.
     */
    private void applyBulk() {
        for (Conflict c : conflicts) {
            if (c.getContributors().size() > 1) {
                ResourcePack winner = c.getContributors().get(0);
                resolvedConflicts.put(c.getAssetPath(), winner.getName());
                conflictResolver.resolveManually(c, winner);
            }
        }
        rebuildWidgets();
    }

    private void clearAll() {
        allAssets.clear(); filteredAssets.clear(); conflicts.clear();
        resolvedConflicts.clear(); excludedAssets.clear();
        assetPage = 0; selectedAssetIdx = -1;
        // Unticks every known name before reloading, so installed packs reappear unticked.
        packSelection.replaceAll((k, v) -> false);
        installedPacks.clear(); loadPacks();
        lastMergeStatus = ""; showExportDialog = false; exportSuccess = false;
        lastResult = null; lastOutputDir = null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first, so the status line and help overlay sit on top.
        super.render(graphics, mouseX, mouseY, delta);
        graphics.drawString(font,
                lastMergeStatus.isEmpty() ? "Select packs, click Scan, resolve conflicts, then Merge & Export" : lastMergeStatus,
                4, height - 14, 0xA0A0A0);
        if (showHelp) {
            // Translucent black box, 320 by 200, centred; ten help lines at 12 px end at height/2
            // + 42, leaving room for the closing hint.
            graphics.fill(width / 2 - 160, height / 2 - 100, width / 2 + 160, height / 2 + 100, 0xCC000000);
            graphics.drawString(font, "Pack Merger Help", width / 2 - 150, height / 2 - 96, 0xFFFFFF);
            int hy = height / 2 - 78;
            for (String line : HELP_LINES) {
                graphics.drawString(font, line, width / 2 - 150, hy, 0xCCCCCC);
                hy += 12;
            }
            graphics.drawString(font, "Click ? again to close", width / 2 - 150, hy + 4, 0x888888);
        }
    }

    @Override
    public void onClose() {
        // Returns to the parent through ScreenOpener instead of the default close.
        ScreenOpener.open(client, parent);
    }

    /**
     * One row per pack per asset path, so a conflicting path appears once for each pack that
     * supplies it.
     */
    private record AssetEntry(String assetPath, Asset asset, String packName) {}
}
