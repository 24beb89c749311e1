/*
 * Builds the server /packmerge command tree and routes each subcommand to a handler. Every handler
 * works on three static objects shared by all invocations: the manager holding imported packs, the
 * engine holding the conflicts it last recorded, and the resolver holding the strategy, the
 * apply-to-all flag and manual choices. merge passes the current packs and the resolver to the
 * engine, then exports the result. conflicts and resolve read the engine's stored conflicts, which
 * clear empties. Handlers return 1 on success and 0 on failure, reporting through method_9226 or
 * method_9213.
 */
package com.calvonor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.calvonor.BuildInfo;
import com.calvonor.core.Conflict;
import com.calvonor.core.MergeOptions;
import com.calvonor.core.MergeResult;
import com.calvonor.core.ResourcePack;
import com.calvonor.export.PackExporter;
import com.calvonor.management.ResourcePackManager;
import com.calvonor.merge.ConflictResolver;
import com.calvonor.merge.MergeEngine;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Command tree for Minecraft 1.21.2 using Yarn mappings.
 */
public final class CalvoNorCommandYarn {

    /**
     * These instances live for the whole process and are shared by every command source, so one
     * operator's imports and settings affect all others.
     */
    private static final ResourcePackManager MANAGER = new ResourcePackManager();
    private static final MergeEngine ENGINE = new MergeEngine();
    private static final ConflictResolver RESOLVER = new ConflictResolver();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires predicate sits on the root, so it gates every subcommand. greedyString
        // takes the rest of the input, so path and output may contain spaces but must come last.
        // Brigadier's string() accepts slashes only inside quotes, so asset paths must be quoted.
        // word() stops at the first space, so resolve cannot name a pack whose name has a space.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("packmerge")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("import")
                        .then(class_2170.method_9244("path", StringArgumentType.greedyString())
                                .executes(CalvoNorCommandYarn::importPack)))
                .then(class_2170.method_9247("list")
                        .executes(CalvoNorCommandYarn::listPacks))
                .then(class_2170.method_9247("conflicts")
                        .executes(CalvoNorCommandYarn::listConflicts))
                .then(class_2170.method_9247("strategy")
                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                                .executes(CalvoNorCommandYarn::setStrategy)))
                .then(class_2170.method_9247("applytoall")
                        .then(class_2170.method_9244("value", StringArgumentType.word())
                                .executes(CalvoNorCommandYarn::setApplyToAll)))
                .then(class_2170.method_9247("resolve")
                        .then(class_2170.method_9244("asset", StringArgumentType.string())
                                .then(class_2170.method_9244("pack", StringArgumentType.word())
                                        .executes(CalvoNorCommandYarn::resolveManual))))
                .then(class_2170.method_9247("merge")
                        .then(class_2170.method_9244("output", StringArgumentType.greedyString())
                                .executes(CalvoNorCommandYarn::merge)))
                .then(class_2170.method_9247("clear")
                        .executes(CalvoNorCommandYarn::clear));

        dispatcher.register(root);
    }

    /** Registers the command tree through Fabric's command registration callback. */
    public static void registerCallback() {
        // The lambda runs on each registration event, adding the tree to whichever dispatcher that
        // event supplies.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            register(dispatcher);
        });
    }

    private static int importPack(CommandContext<class_2168> ctx) {
        String pathStr = StringArgumentType.getString(ctx, "path");
        try {
            // A relative path resolves against the process working directory. The pack name is the
            // last path segment, so "packs/Foo.zip" is imported as "Foo.zip".
            Path path = Path.of(pathStr).toAbsolutePath();
            String name = path.getFileName().toString();
            MANAGER.importPack(path, name);
            ctx.getSource().method_9226(() -> class_2561.method_43470("Imported pack: " + name), false);
            return 1;
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("Failed to import: " + e.getMessage()));
            return 0;
        }
    }

    private static int listPacks(CommandContext<class_2168> ctx) {
        List<ResourcePack> packs = MANAGER.getPacks();
        if (packs.isEmpty()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("No packs imported."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("Imported packs (priority order):\n");
        // Packs are numbered from 0 in the manager's list order, which the header presents as
        // priority order.
        for (int i = 0; i < packs.size(); i++) {
            ResourcePack p = packs.get(i);
            sb.append(i).append(". ").append(p.getName())
              .append(" (").append(p.getAssets().size()).append(" assets)\n");
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
        return 1;
    }

    private static int listConflicts(CommandContext<class_2168> ctx) {
        List<Conflict> conflicts = ENGINE.getLastConflicts();
        if (conflicts.isEmpty()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("No conflicts detected (import packs first)."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("Conflicts (" + conflicts.size() + "):\n");
        for (Conflict c : conflicts) {
            sb.append("- ").append(c.getAssetPath()).append(" <- ");
            List<ResourcePack> contrib = c.getContributors();
            // A comma goes after every contributor but the last, so [A, B] prints "A, B".
            for (int i = 0; i < contrib.size(); i++) {
                sb.append(contrib.get(i).getName());
                if (i < contrib.size() - 1) {
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
        return 1;
    }

    private static int setStrategy(CommandContext<class_2168> ctx) {
        String mode = StringArgumentType.getString(ctx, "mode").toLowerCase();
        ConflictResolver.Strategy strategy;
        // Any unrecognized mode falls back to HIGHEST_PRIORITY with no error message. For example,
        // "lowes" selects HIGHEST_PRIORITY.
        switch (mode) {
            case "lowest", "lowestpriority" -> strategy = ConflictResolver.Strategy.LOWEST_PRIORITY;
            case "first", "firstwins" -> strategy = ConflictResolver.Strategy.FIRST_WINS;
            case "highest", "highestpriority" -> strategy = ConflictResolver.Strategy.HIGHEST_PRIORITY;
            default -> strategy = ConflictResolver.Strategy.HIGHEST_PRIORITY;
        }
        RESOLVER.setStrategy(strategy);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Conflict strategy set to " + strategy), false);
        return 1;
    }

    private static int setApplyToAll(CommandContext<class_2168> ctx) {
        String v = StringArgumentType.getString(ctx, "value").toLowerCase();
        // Every other value, including "false" or a misspelling, turns apply-to-all off.
        boolean on = v.equals("true") || v.equals("on") || v.equals("yes") || v.equals("all");
        RESOLVER.setApplyToAll(on);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Apply-to-all: " + on), false);
        return 1;
    }

    private static int resolveManual(CommandContext<class_2168> ctx) {
        String asset = StringArgumentType.getString(ctx, "asset");
        String packName = StringArgumentType.getString(ctx, "pack");
        // The asset path is compared case-insensitively, and the first matching conflict is used.
        Optional<Conflict> match = ENGINE.getLastConflicts().stream()
                .filter(c -> c.getAssetPath().equalsIgnoreCase(asset))
                .findFirst();
        if (match.isEmpty()) {
            ctx.getSource().method_9213(class_2561.method_43470("No conflict for: " + asset));
            return 0;
        }
        // Pack names are matched case-insensitively against the imported packs, and the first
        // match wins.
        ResourcePack pack = MANAGER.getPacks().stream()
                .filter(p -> p.getName().equalsIgnoreCase(packName))
                .findFirst().orElse(null);
        if (pack == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Unknown pack: " + packName));
            return 0;
        }
        // A false from resolveManually is reported as the pack not contributing to that asset.
        if (RESOLVER.resolveManually(match.get(), pack)) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("Resolved " + asset + " -> " + pack.getName()), false);
            return 1;
        }
        ctx.getSource().method_9213(class_2561.method_43470(packName + " does not contribute to " + asset));
        return 0;
    }

    private static int merge(CommandContext<class_2168> ctx) {
        String outputStr = StringArgumentType.getString(ctx, "output");
        List<ResourcePack> packs = MANAGER.getPacks();
        if (packs.isEmpty()) {
            ctx.getSource().method_9213(class_2561.method_43470("No packs imported. Use /packmerge import <path> first."));
            return 0;
        }
        try {
            // The same fresh MergeOptions, with its defaults, goes to both the engine and the
            // exporter. The zip is written beside the output through resolveSibling, so /srv/out
            // gives /srv/MergedPack.zip.
            Path output = Path.of(outputStr).toAbsolutePath();
            MergeOptions options = new MergeOptions();
            MergeResult result = ENGINE.merge(packs, output, options, RESOLVER);
            PackExporter exporter = new PackExporter(BuildInfo.GAME_VERSION, "Merged Pack");
            exporter.export(output, output.resolveSibling("MergedPack.zip"), options, result);
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                    "Merged " + result.getWrittenCount() + " assets (" + result.getConflicts().size() + " conflicts) into " + output), false);
            return 1;
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43470("Merge failed: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Only packs and conflicts are reset; the resolver's strategy and apply-to-all setting carry
     * over to the next merge.
     */
    private static int clear(CommandContext<class_2168> ctx) {
        MANAGER.clear();
        ENGINE.clearConflicts();
        ctx.getSource().method_9226(() -> class_2561.method_43470("Cleared imported packs."), false);
        return 1;
    }
}
