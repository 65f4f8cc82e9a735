package app.util;

/**
 * Created by DbInitializer while it seeds the settings; it holds no state of its own; the
 * settings themselves are rows of the config table.
 */
public class SettingsHolder {
}
