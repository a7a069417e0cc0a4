/*
 * SettingsManager calls this with itself, either on load or at once on registration if it is
 * already loaded.
 */
package com.dralatec.traceback.attribution;

/** Called by SettingsManager once the settings are available. */
interface ResponseCallback {
    void onSettingsReceived(SettingsManager settingsManager);
}
