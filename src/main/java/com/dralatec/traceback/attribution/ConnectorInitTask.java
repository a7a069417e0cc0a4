/*
 * Builds a fully qualified class name for each entry of SdkNames.names from the package name of
 * DralatecTraceback, two decoded strings, the lowercased entry and the entry itself, and passes
 * each one with the settings categories to ConnectorManager.loadConnector. After the loop it runs
 * the caller's runnable, then registers a settings listener so that each later settings update is
 * applied by a SettingsApplyTask posted on the agent's connector handler.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.List;

/**
 * This task is responsible for loading all the available connectors and registering
 * a settings listener. This task runs on the main thread.
 */
final class ConnectorInitTask extends SafeRunnable {
    /**
     * Key characters for StringCipher.decodePair; decodeString passes them in the order B, A, C, D
     * for every pair of characters.
     */
    private static char keyA = '\u824d';
    private static char keyB = '\u67dd';
    private static char keyC = '\u77f4';
    private static char keyD = '\u33bb';
    final ConnectorManager manager;
    private Context context;
    private Runnable runnable;

    ConnectorInitTask(ConnectorManager connectorManager, Context context, Runnable runnable) {
        this.manager = connectorManager;
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    public final void safeRun() {
        // Categories are read once before the loop, so every connector is checked against the same
        // list.
        List<String> categories = manager.registry.getCategories();
        String[] names = SdkNames.names;
        for (int index = 0; index < names.length; index++) {
            String connectorName = names[index];
            String connectorClass = DralatecTraceback.class.getPackage()
                    .getName() + decodeString("").intern() + connectorName.toLowerCase() + decodeString("").intern() + connectorName;
            this.manager.loadConnector(context, categories, connectorName, connectorClass);
        }

        // The runnable runs after every connector has been loaded and before the settings listener
        // is added.
        runnable.run();

        this.manager.registry.addListener(new ResponseCallback() {
            @Override
            public final void onSettingsReceived(final SettingsManager settingsManager) {
                manager.agent.getConnectorHandler()
                          .post(new SettingsApplyTask(manager, settingsManager));
            }
        });
    }

    /**
     * Decodes the input two chars at a time; the loop reads buffer[step + 1], so the input length
     * is expected to be even.
     */
    private static String decodeString(String source) {
        char[] buffer = source.toCharArray();
        char[] result = new char[buffer.length];
        char[] temp = new char[2];
        int step = 0;

        while (step < buffer.length) {
            temp[0] = buffer[step];
            temp[1] = buffer[step + 1];

            StringCipher.decodePair(temp, keyB, keyA, keyC, keyD);

            result[step] = temp[0];
            result[step + 1] = temp[1];

            step += 2;
        }

        // the first decoded char holds the length of the string
        return new String(result, 1, result[0]);
    }
}
