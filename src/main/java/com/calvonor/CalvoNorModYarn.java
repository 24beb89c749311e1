/*
 * Registers the mod's commands and opens its GUI. On common initialization it hands the
 * server-side /packmerge tree to CalvoNorCommandYarn's registration callback. On client
 * initialization it registers a separate client /packmerge literal with no arguments that opens a
 * screen. The screen is built by reflection from one of two class names, trying the first and
 * falling back to the second, and failures are logged through LOGGER instead of being thrown.
 */
package com.calvonor;

import com.calvonor.command.CalvoNorCommandYarn;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pack Merger mod for Minecraft 1.21.2 (Yarn mappings).
 */
public class CalvoNorModYarn implements ModInitializer, ClientModInitializer {

    /**
     * Also names the logger, so every log line from this class is tagged with it.
     */
    public static final String MOD_ID = "calvonor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        CalvoNorCommandYarn.registerCallback();
        LOGGER.info("Pack Merger server commands registered");
    }

    @Override
    public void onInitializeClient() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("packmerge")
                        .executes(ctx -> {
                            // openGui is passed as a method reference to method_63588 rather than
                            // called here, and the command returns 1 whether or not a screen ends
                            // up opening.
                            class_310.method_1551().method_63588(CalvoNorModYarn::openGui);
                            return 1;
                        })));
        LOGGER.info("Pack Merger GUI initialized");
    }

    private static void openGui() {
        try {
            class_310 client = class_310.method_1551();
            class_437 screen = null;
            // Screen classes are looked up by name; whichever one is present is used
            try {
                // The class_437 cast on null makes newInstance receive one null argument; an
                // uncast null would be taken as an empty argument array and would not match the
                // one-parameter constructor.
                Class<?> cls = Class.forName("com.calvonor.gui.CalvoNorScreenYarn");
                screen = (class_437) cls
                        .getConstructor(class_437.class)
                        .newInstance((class_437) null);
            } catch (Exception e) {
                // fall through to the alternative screen class
            }
            // screen is still null only when the first lookup or construction threw.
            if (screen == null) {
                try {
                    Class<?> cls = Class.forName("com.calvonor.gui.CalvoNorScreenYarn9");
                    screen = (class_437) cls
                            .getConstructor(class_437.class)
                            .newInstance((class_437) null);
                } catch (Exception e) {
                    LOGGER.error("Cannot create Pack Merger GUI", e);
                    // Returning here keeps method_1507 from being called with a null screen.
                    return;
                }
            }
            client.method_1507(screen);
        } catch (Exception e) {
            LOGGER.error("Unexpected error opening Pack Merger GUI", e);
        }
    }
}
