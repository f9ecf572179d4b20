package com.drarora.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.briradex.engine.EngineController;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Starts the game client in a desktop window; with --admin it starts the moderation tool.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        boolean admin = Arrays.asList(args).contains("--admin");
        DesktopActionResolver resolver = new DesktopActionResolver();

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(admin ? "Drarora admin" : "Drarora");
        // The moderation tool is laid out for a wide desktop window; the game keeps its saved size.
        if (admin) {
            config.setWindowedMode(1200, 760);
        } else {
            config.setWindowedMode(resolver.getSavedWidth(), resolver.getSavedHeight());
        }

        Locale locale = Locale.getDefault();
        String country;
        try {
            country = locale.getISO3Country().toLowerCase(Locale.ROOT);
        } catch (MissingResourceException e) {
            country = "";
        }
        EngineController engine = new EngineController(resolver, "DESKTOP", admin, "", locale.getISO3Language(), country);
        resolver.engine = engine;
        new Lwjgl3Application(engine, config);
    }
}
