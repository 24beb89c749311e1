// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import java.nio.file.Path;
import net.minecraft.server.packs.repository.PackRepository;

/** PackRepository. */
public class class_3283 extends PackRepository {

    public class_3283(Path directory) {
        super(directory);
    }

    public void method_14445() {
        reload();
    }
}
