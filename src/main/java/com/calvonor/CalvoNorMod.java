/*
 * Wires the mod into Fabric on both sides. The common initializer hands the server command tree to
 * CalvoNorCommand. The client initializer registers its own client-side "packmerge" command, which
 * only opens the merge screen.
 */
package com.calvonor;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.calvonor.command.CalvoNorCommand;
import com.calvonor.gui.CalvoNorScreen;
import com.calvonor.util.ScreenOpener;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalvoNorMod implements ModInitializer, ClientModInitializer {

    public static final String MOD_ID = "calvonor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The callback runs each time the server builds its command dispatcher, so registration
        // goes through it rather than being done once here.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                CalvoNorCommand.register(dispatcher));
        LOGGER.info("Pack Merger server commands registered");
    }

    @Override
    public void onInitializeClient() {
        // The client-side "packmerge" takes no arguments and lives in the client dispatcher,
        // separate from the server tree of the same name.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(LiteralArgumentBuilder.<FabricClientCommandSource>literal("packmerge")
                        .executes(ctx -> {
                            // Errors while building or showing the screen are logged rather than
                            // thrown, so the command still returns 1 and the client never sees a
                            // command failure.
                            try {
                                ScreenOpener.open(Minecraft.getInstance(), new CalvoNorScreen(null));
                            } catch (Exception e) {
                                LOGGER.error("Failed to open GUI", e);
                            }
                            return 1;
                        })));
        LOGGER.info("Pack Merger GUI initialized");
    }

}
