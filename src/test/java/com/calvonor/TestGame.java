package com.calvonor;

import com.calvonor.core.ResourcePack;
import launcher.GameLauncher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_332;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

/** The mod started by the launcher, as a player uses it, and the packs the tests use. */
final class TestGame {

    static final String STONE = "assets/minecraft/textures/block/stone.png";
    static final String STEP = "assets/minecraft/sounds/step.ogg";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final GameLauncher launcher;

    TestGame(Path gameDir) throws Exception {
        launcher = new GameLauncher(gameDir, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** Handles the lines as the launcher's input and gives what they printed. */
    String run(String... lines) throws InterruptedException {
        printed.reset();
        for (String line : lines) launcher.handle(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Clicks the first widget of the open screen whose label starts with {@code label}. */
    String click(String label) throws InterruptedException {
        return run("click " + widget(label));
    }

    String type(String boxLabel, String text) throws InterruptedException {
        return run("type " + widget("[" + boxLabel) + " " + text);
    }

    private int widget(String label) {
        List<String> labels = widgetLabels();
        for (int i = 0; i < labels.size(); i++) if (labels.get(i).startsWith(label)) return i;
        throw new AssertionError("No widget " + label + " in " + labels);
    }

    static List<String> widgetLabels() {
        return Minecraft.getInstance().screen.children().stream()
                .map(w -> w instanceof net.minecraft.client.gui.components.EditBox box
                        ? "[" + w.getMessage().getString() + ": " + box.getValue() + "]"
                        : w.getMessage().getString())
                .toList();
    }

    /** The text the open screen draws in one frame. */
    static List<String> drawn() {
        class_332 graphics = new class_332();
        Minecraft.getInstance().screen.render(graphics, 0, 0, 0);
        return graphics.drawnText();
    }

    static String packMeta(Path zip) throws IOException {
        try (FileSystem fs = FileSystems.newFileSystem(zip)) {
            return Files.readString(fs.getPath("pack.mcmeta"));
        }
    }

    /**
     * Folder pack A (pack.mcmeta, stone.png, step.ogg, lang/en_us.json and {@code extra} more
     * textures) and zip pack B.zip (pack.mcmeta with a text-component description, its own
     * stone.png and step.ogg, models/block/stone.json), in {@code dir}.
     */
    static void packs(Path dir, int extra) throws IOException {
        Path a = dir.resolve("A");
        write(a, "pack.mcmeta", "{\"pack\":{\"pack_format\":69,\"description\":\"Pack A\"}}");
        write(a, STONE, "A-stone");
        write(a, STEP, "A-step");
        write(a, "assets/minecraft/lang/en_us.json", "{}");
        for (int i = 0; i < extra; i++) write(a, "assets/minecraft/textures/block/extra" + i + ".png", "x" + i);
        zip(dir.resolve("B.zip"),
                "pack.mcmeta", "{\"pack\":{\"pack_format\":34,\"description\":{\"text\":\"Pack B\"}}}",
                STONE, "B-stone", STEP, "B-step", "assets/minecraft/models/block/stone.json", "{}");
    }

    /** Pack {@code name} in {@code dir} (a zip when it ends in .zip), scanned. */
    static ResourcePack scanned(Path dir, String name, int priority) throws IOException {
        ResourcePack pack = new ResourcePack(name, dir.resolve(name), name.endsWith(".zip"), priority);
        pack.scan();
        return pack;
    }

    static void write(Path root, String path, String content) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** A zip of path, content pairs. */
    static void zip(Path zip, String... pathsAndContents) throws IOException {
        Files.createDirectories(zip.getParent());
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
            for (int i = 0; i < pathsAndContents.length; i += 2) {
                zos.putNextEntry(new ZipEntry(pathsAndContents[i]));
                zos.write(pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
    }
}
