package com.garrarix.owimpl.fw.ccf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The OpenWorld settings: openworld.properties on the class path; a system property of the same key overrides it.
 */
public final class Settings {

    /**
     * Loaded on the first get, under the class lock; null until then.
     */
    private static Properties s_defaults;

    private Settings() {
    }

    public static synchronized String get(String p_key) throws OWConfigurationException {
        if (s_defaults == null) {
            Properties defaults = new Properties();
            try (InputStream in = Settings.class.getResourceAsStream("/openworld.properties")) {
                // Throwing before s_defaults is set makes the next get try loading again.
                if (in == null)
                    throw new OWConfigurationException("openworld.properties not found on the class path");
                defaults.load(in);
            } catch (IOException e) {
                throw new OWConfigurationException("Cannot read openworld.properties: " + e.getMessage());
            }
            s_defaults = defaults;
        }
        // The system property wins; the file value is only the fallback. Null when neither has the
        // key.
        return System.getProperty(p_key, s_defaults.getProperty(p_key));
    }

    static long getNumber(String p_key) throws OWConfigurationException {
        String value = get(p_key);
        try {
            // Catching RuntimeException also covers a null value, so a missing key reports as "not
            // a number: null".
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            throw new OWConfigurationException("Setting " + p_key + " is not a number: " + value);
        }
    }
}
