// Stand-in for Minecraft (not served here): only the members Pack Merger calls.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The resource packs the game can enable: the entries of its resource pack folder. */
public class PackRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    private final Path directory;

    public PackRepository(Path directory) {
        this.directory = directory;
    }

    /** Rescans the folder and says what it found. */
    public void reload() {
        try (Stream<Path> entries = Files.list(directory)) {
            List<String> names = entries.map(p -> p.getFileName().toString()).sorted().toList();
            LOGGER.info("Resource packs in {}: {}", directory, names);
        } catch (IOException e) {
            LOGGER.warn("Cannot list resource packs in {}", directory, e);
        }
    }
}
