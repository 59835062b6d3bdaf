package app.util;

/**
 * Called before a stored config is read into AppConfig.settings; AppConfig holds plain static
 * fields, so there is nothing to set up before they are filled.
 */
public class ConfigHelper {

    public static void init() {
    }
}
