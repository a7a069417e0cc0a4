/*
 * A constant switch: isEnabled returns true on every call.
 */
package com.dralatec.traceback.attribution;

/** Whether the attribution SDKs are linked into this build, so that they are used directly, not looked up by name. */
final class Prode {
    static boolean isEnabled() {
        return true;
    }
}
