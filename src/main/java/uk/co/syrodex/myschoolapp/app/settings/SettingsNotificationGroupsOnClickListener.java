package uk.co.syrodex.myschoolapp.app.settings;

/**
 * Implemented by the host activity: opens the notification groups screen from Settings.
 */
public interface SettingsNotificationGroupsOnClickListener {
    void onNotificationGroupsClicked();
}
