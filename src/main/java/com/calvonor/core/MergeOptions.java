package com.calvonor.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Configuration options for the merge process.
 * Controls how conflicts are resolved and which assets are included.
 *
 * <p>All options have sensible defaults for a standard merge.
 */
public final class MergeOptions {

    /**
     * Whether to remove duplicate identical assets.
     */
    private boolean removeDuplicates = true;

    /**
     * Whether to validate output.
     */
    private boolean validateOutput = true;

    /**
     * Whether to preserve the original folder structure or flatten it.
     */
    private boolean preserveFolderStructure = true;

    /**
     * Set of asset paths explicitly excluded from the merge.
     */
    private final Set<String> excludedAssets = new LinkedHashSet<>();

    /**
     * Category->preferred pack name mapping. When set, conflicts in that
     * category are resolved in favor of the named pack.
     * Example: {"sounds": "Pack B", "textures": "Pack A"}
     */
    private final Map<String, String> categoryPackPreference = new LinkedHashMap<>();

    // ── Getters & Setters ───────────────────────────────────────

    public boolean isRemoveDuplicates() {
        return removeDuplicates;
    }

    public void setRemoveDuplicates(boolean removeDuplicates) {
        this.removeDuplicates = removeDuplicates;
    }

    public boolean isValidateOutput() {
        return validateOutput;
    }

    public void setValidateOutput(boolean validateOutput) {
        this.validateOutput = validateOutput;
    }

    public boolean isPreserveFolderStructure() {
        return preserveFolderStructure;
    }

    public void setPreserveFolderStructure(boolean preserveFolderStructure) {
        this.preserveFolderStructure = preserveFolderStructure;
    }

    public Set<String> getExcludedAssets() {
        // This returns the live set, so edits through it change these options directly.
        return excludedAssets;
    }

    public void excludeAsset(String assetPath) {
        // Paths match exactly and case-sensitively. Adding a path twice keeps one entry, in
        // first-insertion order.
        excludedAssets.add(assetPath);
    }

    public void includeAsset(String assetPath) {
        excludedAssets.remove(assetPath);
    }

    public boolean isExcluded(String assetPath) {
        return excludedAssets.contains(assetPath);
    }

    public Map<String, String> getCategoryPackPreference() {
        // This returns the live map. Keys put into it directly skip lowercasing, so
        // getCategoryPack will not find mixed-case ones.
        return categoryPackPreference;
    }

    public void setCategoryPack(String category, String packName) {
        // Keys are lowercased, so "Sounds" and "sounds" share one entry and lookups ignore case.
        // The pack name is kept as given. A null category throws.
        categoryPackPreference.put(category.toLowerCase(), packName);
    }

    public String getCategoryPack(String category) {
        return categoryPackPreference.get(category.toLowerCase());
    }

    public void clearCategoryPreferences() {
        categoryPackPreference.clear();
    }
}
