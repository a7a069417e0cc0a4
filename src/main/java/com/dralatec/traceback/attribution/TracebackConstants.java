/*
 * Holds one shared constant for the attribution package's classes.
 */
package com.dralatec.traceback.attribution;

final class TracebackConstants {
    /** The key of the session data that a core copy of an event leaves out. */
    static final String SESSION_INFO_KEY = "sessionInfo";
}
