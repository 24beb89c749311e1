// Stand-in for the game's start (no Minecraft here): it does the game's part for Pack Merger, no more.
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;

/**
 * Starts the mods named by fabric.mod.json and reads lines as a player's input: "/..." is a chat
 * command; while a screen is open, "click N", "type N TEXT" and "esc" work its widgets. The game's
 * objects are made as their intermediary-named classes, so both name sets see the same object.
 */
public final class GameLauncher {

    private final PrintStream out;
    private final Minecraft client;
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    private final FabricClientCommandSource clientSource = new FabricClientCommandSource() {};
    private final CommandSourceStack serverSource;

    public GameLauncher(Path gameDir, PrintStream out) throws Exception {
        this.out = out;
        Files.createDirectories(gameDir.resolve("resourcepacks"));
        client = new class_310(gameDir);
        // The player owns the world with cheats on, as in single player: permission level 4.
        serverSource = new class_2168(message -> out.println(message.getString()), 4);

        JsonObject entrypoints;
        try (Reader meta = new InputStreamReader(
                GameLauncher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(meta).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        Map<String, Object> instances = new HashMap<>();
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) entrypoint(name.getAsString(), instances)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) entrypoint(name.getAsString(), instances)).onInitializeClient();
        }
        // Both registration events are fired here with null registry access and null environment.
        // Fabric API passes real objects for these, so a listener that uses them fails here but
        // works in the game.
        CommandRegistrationCallback.EVENT.invoker().register(serverCommands, null, null);
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
    }

    private static Object entrypoint(String className, Map<String, Object> instances) throws Exception {
        Object instance = instances.get(className);
        if (instance == null) {
            instance = Class.forName(className).getConstructor().newInstance();
            instances.put(className, instance);
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        GameLauncher game = new GameLauncher(Path.of(System.getProperty("game.dir", "run")), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            game.handle(line.trim());
        }
    }

    /**
     * Handles one line of input, waits for the background work it started, runs the tasks that
     * work handed to the client, then prints the open screen.
     */
    public void handle(String line) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        if (line.startsWith("/")) {
            command(line.substring(1));
        } else if (client.screen != null) {
            screenInput(line);
        } else if (!line.isEmpty()) {
            out.println("Unknown input (a command starts with /): " + line);
        }
        // This loop waits for the background threads and common-pool work started by the input,
        // then runs the client's tasks. It repeats while runTasks reports work. The real game does
        // not wait like this; it keeps rendering frames while such work runs.
        do {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && !thread.isDaemon()) thread.join(TimeUnit.MINUTES.toMillis(1));
            }
            ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        } while (client.runTasks());
        if (client.screen != null) printScreen(client.screen);
    }

    private void command(String input) {
        try {
            clientCommands.execute(input, clientSource);
            return;
        } catch (CommandSyntaxException notClientCommand) {
            // the game then sends it to the server
        }
        try {
            serverCommands.execute(input, serverSource);
        } catch (CommandSyntaxException e) {
            out.println(e.getMessage());
        }
    }

    private void screenInput(String line) {
        String[] words = line.split(" ", 3);
        Screen screen = client.screen;
        AbstractWidget widget = null;
        if (words.length > 1 && words[1].matches("\\d+") && Integer.parseInt(words[1]) < screen.children().size()) {
            widget = screen.children().get(Integer.parseInt(words[1]));
        }
        if (words[0].equals("esc")) {
            screen.onClose();
        } else if (words[0].equals("click") && widget instanceof Button button) {
            button.onPress();
        } else if (words[0].equals("type") && widget instanceof EditBox box) {
            screen.setFocused(box);
            box.setValue(words.length > 2 ? words[2] : "");
        } else {
            out.println("Unknown input: " + line + " (click N on a button, type N TEXT on a text box, esc, quit)");
        }
    }

    private void printScreen(Screen screen) {
        out.println("== " + screen.getTitle().getString() + " ==");
        List<AbstractWidget> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            String label = widget.getMessage().getString();
            if (widget instanceof EditBox box) {
                label = "[" + label + ": " + box.getValue() + "]" + (screen.getFocused() == box ? " (typing)" : "");
            }
            out.println(i + ": " + label);
        }
        class_332 graphics = new class_332();
        // This renders once, with the mouse at 0,0 and a frame time of 0, unlike the game, which
        // passes the real cursor position and frame timing.
        screen.render(graphics, 0, 0, 0);
        for (String text : graphics.drawnText()) out.println("| " + text);
    }
}
