/*
 * Two static mutable slots, one location response and one settings object, null until assigned.
 */
package app.util;

import app.model.AppSettings;
import app.model.LocationResponse;

public class AppConfig {
    public static LocationResponse location;
    public static AppSettings settings;
}
