/*
 * Defines the server "/packmerge" command tree for operators. The subcommands drive one shared set
 * of static objects: a pack manager filled by "import", a merge engine that keeps the conflicts of
 * its last run, and a conflict resolver whose strategy, apply-to-all flag and manual picks are set
 * by "strategy", "applytoall" and "resolve". "merge" passes the imported packs and that resolver
 * to the engine, then exports the result. Each handler reports through system messages and returns
 * 1 on success or 0 on failure.
 */
package com.calvonor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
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

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class CalvoNorCommand {

    /**
     * These three instances are shared by every caller and every world for the life of the class.
     * Imports and resolver settings from one operator are therefore seen by all others.
     */
    private static final ResourcePackManager MANAGER = new ResourcePackManager();
    private static final MergeEngine ENGINE = new MergeEngine();
    private static final ConflictResolver RESOLVER = new ConflictResolver();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Level 2 is checked once on the root, so it gates every subcommand. The path and output
        // arguments are greedy, taking the rest of the line including spaces, which is why nothing
        // follows them. Brigadier's string() needs quotes around an asset path containing slashes.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("packmerge")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("import")
                        .then(Commands.argument("path", StringArgumentType.greedyString())
                                .executes(CalvoNorCommand::importPack)))
                .then(Commands.literal("list").executes(CalvoNorCommand::listPacks))
                .then(Commands.literal("conflicts").executes(CalvoNorCommand::listConflicts))
                .then(Commands.literal("strategy")
                        .then(Commands.argument("mode", StringArgumentType.word())
                                .executes(CalvoNorCommand::setStrategy)))
                .then(Commands.literal("applytoall")
                        .then(Commands.argument("value", StringArgumentType.word())
                                .executes(CalvoNorCommand::setApplyToAll)))
                .then(Commands.literal("resolve")
                        .then(Commands.argument("asset", StringArgumentType.string())
                                .then(Commands.argument("pack", StringArgumentType.word())
                                        .executes(CalvoNorCommand::resolveManual))))
                .then(Commands.literal("merge")
                        .then(Commands.argument("output", StringArgumentType.greedyString())
                                .executes(CalvoNorCommand::merge)))
                .then(Commands.literal("clear").executes(CalvoNorCommand::clear));

        dispatcher.register(root);
    }

    private static int importPack(CommandContext<CommandSourceStack> ctx) {
        String pathStr = StringArgumentType.getString(ctx, "path");
        try {
            // The pack name is the last element of the absolute path, so "packs/Foo.zip" imports
            // as "Foo.zip". A root path has no file name, and the resulting exception lands in the
            // catch like any other import error.
            Path path = Path.of(pathStr).toAbsolutePath();
            String name = path.getFileName().toString();
            MANAGER.importPack(path, name);
            ctx.getSource().sendSystemMessage(Component.literal("Imported pack: " + name));
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendSystemMessage(Component.literal("Failed to import: " + e.getMessage()));
            return 0;
        }
    }

    private static int listPacks(CommandContext<CommandSourceStack> ctx) {
        List<ResourcePack> packs = MANAGER.getPacks();
        if (packs.isEmpty()) {
            ctx.getSource().sendSystemMessage(Component.literal("No packs imported."));
            return 1;
        }
        StringBuilder sb = new StringBuilder("Imported packs (priority order):\n");
        for (int i = 0; i < packs.size(); i++) {
            ResourcePack p = packs.get(i);
            // Indices start at 0 and follow the manager's list order, which is the order the
            // header calls priority order.
            sb.append(i).append(". ").append(p.getName())
                    .append(" (").append(p.getAssets().size()).append(" assets)\n");
        }
        ctx.getSource().sendSystemMessage(Component.literal(sb.toString()));
        return 1;
    }

    private static int listConflicts(CommandContext<CommandSourceStack> ctx) {
        // These are whatever the engine last recorded. After a clear, or before any run has filled
        // them, the list is empty and the hint is shown.
        List<Conflict> conflicts = ENGINE.getLastConflicts();
        if (conflicts.isEmpty()) {
            ctx.getSource().sendSystemMessage(Component.literal("No conflicts detected (import packs first)."));
            return 1;
        }
        StringBuilder sb = new StringBuilder("Conflicts (" + conflicts.size() + "):\n");
        for (Conflict c : conflicts) {
            sb.append("- ").append(c.getAssetPath()).append(" <- ");
            List<ResourcePack> contrib = c.getContributors();
            for (int i = 0; i < contrib.size(); i++) {
                sb.append(contrib.get(i).getName());
                if (i < contrib.size() - 1) sb.append(", ");
            }
            sb.append("\n");
        }
        ctx.getSource().sendSystemMessage(Component.literal(sb.toString()));
        return 1;
    }

    private static int setStrategy(CommandContext<CommandSourceStack> ctx) {
        // Input is lowercased, so "FIRST" and "firstWins" both match. Any unrecognised word, such
        // as "random", silently falls back to HIGHEST_PRIORITY, the same as "highest".
        String mode = StringArgumentType.getString(ctx, "mode").toLowerCase();
        ConflictResolver.Strategy strategy;
        switch (mode) {
            case "first", "firstwins" -> strategy = ConflictResolver.Strategy.FIRST_WINS;
            case "lowest", "lowestpriority" -> strategy = ConflictResolver.Strategy.LOWEST_PRIORITY;
            case "highest", "highestpriority" -> strategy = ConflictResolver.Strategy.HIGHEST_PRIORITY;
            default -> strategy = ConflictResolver.Strategy.HIGHEST_PRIORITY;
        }
        RESOLVER.setStrategy(strategy);
        ctx.getSource().sendSystemMessage(Component.literal("Conflict strategy set to " + strategy));
        return 1;
    }

    private static int setApplyToAll(CommandContext<CommandSourceStack> ctx) {
        String v = StringArgumentType.getString(ctx, "value").toLowerCase();
        // Only these four words enable the flag. Any other value, e.g. "1" or "maybe", turns it
        // off rather than being rejected.
        boolean on = v.equals("true") || v.equals("on") || v.equals("yes") || v.equals("all");
        RESOLVER.setApplyToAll(on);
        ctx.getSource().sendSystemMessage(Component.literal("Apply-to-all: " + on));
        return 1;
    }

    private static int resolveManual(CommandContext<CommandSourceStack> ctx) {
        String asset = StringArgumentType.getString(ctx, "asset");
        String packName = StringArgumentType.getString(ctx, "pack");

        // Both the asset path here and the pack name below match case-insensitively. If several
        // entries match, the first in list order is used.
        Optional<Conflict> match = ENGINE.getLastConflicts().stream()
                .filter(c -> c.getAssetPath().equalsIgnoreCase(asset))
                .findFirst();

        if (match.isEmpty()) {
            ctx.getSource().sendSystemMessage(
                    Component.literal("No conflict for: " + asset));
            return 0;
        }

        ResourcePack pack = MANAGER.getPacks().stream()
                .filter(p -> p.getName().equalsIgnoreCase(packName))
                .findFirst()
                .orElse(null);

        if (pack == null) {
            ctx.getSource().sendSystemMessage(
                    Component.literal("Unknown pack: " + packName));
            return 0;
        }

        // A false result means the named pack is not among the conflict's contributors, which is
        // reported separately from an unknown pack.
        if (RESOLVER.resolveManually(match.get(), pack)) {
            ctx.getSource().sendSystemMessage(
                    Component.literal("Resolved " + asset + " -> " + pack.getName()));
            return 1;
        }
        ctx.getSource().sendSystemMessage(
                Component.literal(packName + " does not contribute to " + asset));
        return 0;
    }

    private static int merge(CommandContext<CommandSourceStack> ctx) {
        String outputStr = StringArgumentType.getString(ctx, "output");
        List<ResourcePack> packs = MANAGER.getPacks();
        if (packs.isEmpty()) {
            ctx.getSource().sendSystemMessage(
                    Component.literal("No packs imported. Use /packmerge import <path> first."));
            return 0;
        }

        try {
            Path output = Path.of(outputStr).toAbsolutePath();
            // Default options are created fresh for every merge, so no option set elsewhere
            // carries over. The same object goes to both the engine and the exporter.
            MergeOptions options = new MergeOptions();
            MergeResult result = ENGINE.merge(packs, output, options, RESOLVER);

            // The zip is written beside the output path, not inside it. An output of /x/out gives
            // /x/MergedPack.zip, and each merge targets that same file name.
            PackExporter exporter = new PackExporter("26.2", "Merged Pack");
            exporter.export(output, output.resolveSibling("MergedPack.zip"), options, result);

            ctx.getSource().sendSystemMessage(Component.literal(
                    "Merged " + result.getWrittenCount() + " assets (" +
                    result.getConflicts().size() + " conflicts) into " + output));
            return 1;
        } catch (Exception e) {
            ctx.getSource().sendSystemMessage(Component.literal("Merge failed: " + e.getMessage()));
            return 0;
        }
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) {
        // Only the packs and the stored conflicts are reset. The resolver keeps its strategy,
        // apply-to-all flag and any manual resolutions.
        MANAGER.clear();
        ENGINE.clearConflicts();
        ctx.getSource().sendSystemMessage(Component.literal("Cleared imported packs."));
        return 1;
    }
}
