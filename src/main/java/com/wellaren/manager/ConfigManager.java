/*
 * Reads the raw properties resource once, in the constructor, and copies the theme colours, the
 * main forum module id and every forum.<id>.server entry into public fields. An unreadable
 * resource throws IllegalStateException, which stops construction.
 */
package com.wellaren.manager;

import android.content.Context;

import com.money.gov.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's config, read from the settings file shipped with the app (res/raw/app_config): the
 * theme, the forum module that the main screen shows, and each forum module's server address.
 */
public final class ConfigManager {

    public final Theme theme = new Theme();
    public long forumModuleId;
    public final Map<Long, String> forumServers = new HashMap<>();

    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public ConfigManager(Context context) {
        Properties settings = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The app's config can't be read", e);
        }
        this.theme.PrimaryBgColor = settings.getProperty("theme.PrimaryBgColor");
        this.theme.ActionBarBgColor = settings.getProperty("theme.ActionBarBgColor");
        // forum.module is required: if it is missing or not a number, Long.parseLong throws
        // NumberFormatException.
        this.forumModuleId = Long.parseLong(settings.getProperty("forum.module"));
        // Each forum module: forum.<module id>.server=<address>
        for (String name : settings.stringPropertyNames()) {
            // The id is the text between the 6-character prefix and the 7-character suffix:
            // forum.12.server gives substring(6, 8), that is 12. forum.module does not match, and
            // an id that is not a number throws.
            if (name.startsWith("forum.") && name.endsWith(".server"))
                this.forumServers.put(Long.parseLong(name.substring(6, name.length() - 7)), settings.getProperty(name));
        }
    }
}
