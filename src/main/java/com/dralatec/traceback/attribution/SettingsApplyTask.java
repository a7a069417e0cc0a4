/*
 * Reads the skip list from SettingsManager. For each connector currently in the manager's list
 * whose name is on it, the task calls shutdown and then removes the connector from the list.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/** Applies new settings to the loaded connectors: those now named among the connectors to skip are shut down. */
final class SettingsApplyTask extends SafeRunnable {

    private final ConnectorManager manager;
    private final SettingsManager settings;

    SettingsApplyTask(ConnectorManager manager, SettingsManager settings) {
        this.manager = manager;
        this.settings = settings;
    }

    @Override
    public final void safeRun() {
        List<String> skipped = settings.getCategories();
        // Iterating over a copy lets the loop remove entries from the live list without a
        // ConcurrentModificationException.
        for (IConnector connector : new ArrayList<>(manager.getConnectors())) {
            // Names are compared exactly, case included. Connectors not on the list are left
            // running, and this task never restarts one that was shut down.
            if (skipped.contains(connector.getConnectorName())) {
                // If shutdown throws, that connector stays in the list and the connectors after it
                // are not checked in this run.
                connector.shutdown();
                manager.getConnectors().remove(connector);
            }
        }
    }
}
