// Stand-in for Minecraft (not served here): the client, as far as Pack Merger and the launcher use it.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * The client: its game folder, the open screen in the default 854x480 window, and the tasks
 * handed to it as an Executor, run on the game thread by {@link #runTasks()}.
 */
public class Minecraft implements Executor {

    private static Minecraft instance;

    public Screen screen;
    private final Path gameDirectory;
    private final PackRepository resourcePackRepository;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    protected Minecraft(Path gameDirectory, PackRepository resourcePackRepository) {
        this.gameDirectory = gameDirectory;
        this.resourcePackRepository = resourcePackRepository;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Path getResourcePackDirectory() {
        return gameDirectory.resolve("resourcepacks");
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(854, 480);
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks handed to the client; true when there were any. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }
}
