/*
 * Contract between the connector manager and one ad network integration: the name and version
 * bounds describe it, initialize starts it and shutdown stops it.
 */
package com.dralatec.traceback;

import java.io.UnsupportedEncodingException;

/** An ad network integration that the connector manager loads, validates, starts and shuts down. */
public interface IConnector {
    /**
     * May throw UnsupportedEncodingException, so whoever starts the connector must catch it.
     */
    void initialize() throws UnsupportedEncodingException;

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    String getMinAgentVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();

    void shutdown();
}
