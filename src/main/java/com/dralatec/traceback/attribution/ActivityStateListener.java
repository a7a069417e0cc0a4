/*
 * A package-private callback with a single hook for the move to the background.
 */
package com.dralatec.traceback.attribution;

/** Told when the app goes to the background. */
interface ActivityStateListener {
    void onAppBackground();
}
