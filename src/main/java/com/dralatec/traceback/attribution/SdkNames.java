/*
 * A fixed list of connector short names; each name supplies both a package segment and a class
 * name.
 */
package com.dralatec.traceback.attribution;

/** Short names of the connectors that ConnectorManager looks for (integrations.<name lower case>.<name>Connector). */
final class SdkNames {
    static final String[] names = {"Smaato"};
}
