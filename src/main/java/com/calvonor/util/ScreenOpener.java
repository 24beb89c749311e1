package com.calvonor.util;

import com.calvonor.CalvoNorMod;

import java.lang.reflect.Method;

import net.minecraft.client.gui.screens.Screen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens and closes screens on a client instance by reflection.
 */
public final class ScreenOpener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalvoNorMod.MOD_ID);

    /** Open a screen on the given client instance (logs on failure). */
    public static void open(Object mcInstance, Object screen) {
        try {
            // A null instance throws NullPointerException here, which is caught and logged.
            Method m = findScreenMethod(mcInstance.getClass());
            m.invoke(mcInstance, screen);
        } catch (Exception e) {
            LOGGER.error("Failed to open screen", e);
        }
    }

    public static void close(Object mcInstance) {
        try {
            Method m = findScreenMethod(mcInstance.getClass());
            // The null is wrapped so invoke receives one null argument rather than a null argument
            // array.
            m.invoke(mcInstance, new Object[]{null});
        } catch (Exception e) {
            LOGGER.error("Failed to close screen", e);
        }
    }

    private static Method findScreenMethod(Class<?> clazz) throws Exception {
        // the public void method taking one Screen: the client also has execute(Runnable), wait(long)...
        for (Method m : clazz.getMethods()) {
            if (m.getParameterCount() == 1 && m.getReturnType() == void.class
                    && m.getParameterTypes()[0] == Screen.class) {
                return m;
            }
        }
        throw new NoSuchMethodException("No set-screen method on " + clazz.getName());
    }
}
