/*
 * Drives the /packmerge server commands through TestGame's launcher and compares the printed
 * replies and the files each merge writes. Every test starts from a game in dir/game and the two
 * packs TestGame.packs writes into dir. Folder A and zip B.zip both hold stone.png and step.ogg,
 * so a merge of the two meets those two conflicts, which the strategy and resolve tests steer.
 */
package com.calvonor;

import static com.calvonor.TestGame.STEP;
import static com.calvonor.TestGame.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvonor.command.CalvoNorCommand;
import com.calvonor.command.CalvoNorCommandYarn;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /packmerge server commands, through the dispatcher CalvoNorMod registers on. */
class CommandTest {

    @TempDir
    Path dir;
    TestGame game;

    @BeforeEach
    void start() throws Exception {
        game = new TestGame(dir.resolve("game"));
        // The command's packs and resolver live as long as the game: start each test afresh.
        game.run("/packmerge clear", "/packmerge strategy highest", "/packmerge applytoall true");
        // The packs sit beside the game folder, so import paths are built with dir.resolve.
        TestGame.packs(dir, 0);
    }

    /**
     * A is imported before B.zip, which is why the list and the conflict replies below name A
     * first.
     */
    private String importBoth() throws InterruptedException {
        return game.run("/packmerge import " + dir.resolve("A"), "/packmerge import " + dir.resolve("B.zip"));
    }

    private String file(String out, String path) throws Exception {
        return Files.readString(dir.resolve(out).resolve(path));
    }

    @Test
    void unknownCommandAnswersParseError() throws Exception {
        // resolve without its asset and pack arguments gets the same parse-error line as an
        // unknown subcommand.
        String out = game.run("/packmerge list", "/packmerge nosuch", "/packmerge resolve");
        assertEquals("No packs imported.\nUnknown or incomplete command: packmerge nosuch\n"
                + "Unknown or incomplete command: packmerge resolve\n", out);
    }

    @Test
    void onlyOperatorsReachTheCommands() throws Exception {
        List<String> said = new ArrayList<>();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        CalvoNorCommand.register(dispatcher);
        CommandDispatcher<class_2168> yarn = new CommandDispatcher<>();
        CalvoNorCommandYarn.register(yarn);
        String merge = "packmerge merge " + dir.resolve("out");
        // A source built with 0 as its second argument is refused on both dispatchers. The yarn
        // source built with 2 runs import, and its reply is the only one that reaches said.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute(merge, new CommandSourceStack(m -> said.add(m.getString()), 0)));
        assertThrows(CommandSyntaxException.class, () -> yarn.execute(merge, new class_2168(m -> said.add(m.getString()), 0)));
        yarn.execute("packmerge import " + dir.resolve("A"), new class_2168(m -> said.add(m.getString()), 2));
        assertEquals(List.of("Imported pack: A"), said);
    }

    @Test
    void importAndListFolderAndZipPacks() throws Exception {
        assertEquals("Imported pack: A\nImported pack: B.zip\n", importBoth());
        String list = game.run("/packmerge list");
        // Each pack reports 3 assets because only files under assets/ count, so pack.mcmeta is
        // left out.
        assertTrue(list.contains("0. A (3 assets)\n1. B.zip (3 assets)"), list);
        assertTrue(game.run("/packmerge import " + dir.resolve("no such")).startsWith("Failed to import: "));
    }

    @Test
    void importTakesPathWithSpaces() throws Exception {
        TestGame.write(dir.resolve("My Pack"), STONE, "spaced");
        // The path is read as one argument, so the space in the folder name survives, and the pack
        // takes the folder's name.
        assertEquals("Imported pack: My Pack\n", game.run("/packmerge import " + dir.resolve("My Pack")));
    }

    @Test
    void mergeWritesFilesMetaAndZip() throws Exception {
        importBoth();
        String out = game.run("/packmerge merge " + dir.resolve("out1"));
        // The 4 assets are the distinct paths stone.png, step.ogg, en_us.json and the model. The 2
        // conflicts are stone.png and step.ogg, and both go to A under the highest strategy set in
        // start.
        assertEquals("Merged 4 assets (2 conflicts) into " + dir.resolve("out1") + "\n", out);
        assertEquals("A-stone", file("out1", STONE));
        assertEquals("A-step", file("out1", STEP));
        assertEquals("{}", file("out1", "assets/minecraft/models/block/stone.json"));
        assertTrue(file("out1", "pack.mcmeta").contains("\"pack_format\": 69"));
        // The merge also leaves MergedPack.zip in dir, the folder that holds out1.
        assertTrue(Files.isRegularFile(dir.resolve("MergedPack.zip")));
    }

    @Test
    void conflictsListsLastMerge() throws Exception {
        assertEquals("No conflicts detected (import packs first).\n", game.run("/packmerge conflicts"));
        importBoth();
        game.run("/packmerge merge " + dir.resolve("out"));
        String out = game.run("/packmerge conflicts");
        // Conflicts are listed in path order, sounds before textures, and each names its
        // contributors.
        assertTrue(out.contains("- " + STEP + " <- A, B.zip\n- " + STONE + " <- A, B.zip"), out);
    }

    @Test
    void resolvePickHoldsWhileApplyToAllIsOff() throws Exception {
        importBoth();
        game.run("/packmerge merge " + dir.resolve("out1"));
        // resolve works on the conflicts of an earlier merge. An unknown asset and an unknown pack
        // name each get their own reply.
        assertEquals("Resolved " + STONE + " -> B.zip\n", game.run("/packmerge resolve " + STONE + " B.zip"));
        assertEquals("No conflict for: nope\n", game.run("/packmerge resolve nope B.zip"));
        assertEquals("Unknown pack: C\n", game.run("/packmerge resolve " + STONE + " C"));
        assertEquals("Apply-to-all: false\n", game.run("/packmerge applytoall false"));
        // With apply-to-all off, this merge keeps the manual pick B.zip for stone.png, while
        // step.ogg still goes to A by strategy.
        game.run("/packmerge merge " + dir.resolve("out2"));
        assertEquals("B-stone", file("out2", STONE));
        assertEquals("A-step", file("out2", STEP));
    }

    @Test
    void resolveTakesQuotedAsset() throws Exception {
        importBoth();
        game.run("/packmerge merge " + dir.resolve("out1"));
        assertEquals("Resolved " + STONE + " -> B.zip\n", game.run("/packmerge resolve \"" + STONE + "\" B.zip"));
    }

    @Test
    void strategyDecidesEveryConflictWithApplyToAll() throws Exception {
        importBoth();
        // A is picked for stone.png while apply-to-all is still true from start.
        game.run("/packmerge merge " + dir.resolve("out1"), "/packmerge resolve " + STONE + " A");
        assertEquals("Conflict strategy set to LOWEST_PRIORITY\n", game.run("/packmerge strategy lowest"));
        game.run("/packmerge merge " + dir.resolve("out3"));
        // Under apply-to-all the lowest strategy overrides that pick, so B.zip wins both
        // conflicts. Switching back to highest gives stone.png to A again.
        assertEquals("B-stone", file("out3", STONE));
        assertEquals("B-step", file("out3", STEP));
        game.run("/packmerge strategy highest", "/packmerge merge " + dir.resolve("out4"));
        assertEquals("A-stone", file("out4", STONE));
    }

    @Test
    void clearForgetsPacks() throws Exception {
        importBoth();
        assertEquals("Cleared imported packs.\n", game.run("/packmerge clear"));
        // After clear, merge refuses before it writes anything, so the output folder is never
        // created.
        assertEquals("No packs imported. Use /packmerge import <path> first.\n",
                game.run("/packmerge merge " + dir.resolve("out5")));
        assertFalse(Files.exists(dir.resolve("out5")));
    }
}
