package com.calvonor.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores persistent merge rules in a config file.
 * Rules define: "for category X, always keep from Pack Y"
 *
 * Saved as JSON in the config directory.
 */
public final class MergeRuleStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<MergeRule>>(){}.getType();

    private final Path rulesFile;

    public MergeRuleStore(Path configDir) {
        // Rules live in a fixed file name inside the given config directory.
        this.rulesFile = configDir.resolve("calvonor-rules.json");
    }

    /**
     * Loads all stored rules.
     */
    public List<MergeRule> load() {
        // A missing file means no rules. A new mutable list is returned.
        if (!Files.isRegularFile(rulesFile)) return new ArrayList<>();
        try {
            String json = Files.readString(rulesFile);
            List<MergeRule> rules = GSON.fromJson(json, LIST_TYPE);
            // Gson returns null for empty input, so that is treated as no rules. Parse errors also
            // give an empty list, and a later save then overwrites the unreadable file.
            return rules != null ? rules : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Saves rules to disk.
     */
    public void save(List<MergeRule> rules) throws IOException {
        // The config directory is created if absent, so the first save works on a fresh setup.
        Files.createDirectories(rulesFile.getParent());
        Files.writeString(rulesFile, GSON.toJson(rules));
    }

    /**
     * A merge rule: for a given asset category, always prefer a specific pack.
     */
    public record MergeRule(String category, String packName, boolean keepFromPack) {
        public boolean matches(String category, String packName) {
            // Only the category is compared, ignoring case. The packName argument and keepFromPack
            // play no part. A rule with a null category throws.
            return this.category.equalsIgnoreCase(category);
        }
    }
}
