/*
 * Runs a connector's initialize step as a SafeRunnable. If initialize throws, the task removes
 * that connector from the manager's list and then rethrows, so the error still propagates out of
 * safeRun.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

/** Starts a validated connector on the connector thread; one that fails to start is dropped. */
final class ConnectorStartTask extends SafeRunnable {

    private final ConnectorManager manager;
    private final IConnector connector;

    ConnectorStartTask(ConnectorManager manager, IConnector connector) {
        this.manager = manager;
        this.connector = connector;
    }

    @Override
    public final void safeRun() throws Exception {
        try {
            connector.initialize();
        } catch (Throwable t) {
            // Removal comes before the rethrow, so a connector that failed to start is not left in
            // the list that SettingsApplyTask later walks.
            manager.getConnectors().remove(connector);
            throw t;
        }
    }
}
