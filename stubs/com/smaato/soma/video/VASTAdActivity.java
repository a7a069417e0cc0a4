// Stand-in for the Smaato SOMA ad SDK (not served by any registry here): a plain ad network that fills each
// request with a blank ad, plays it to its end when shown and reports through the listeners.
// The activity that shows a video ad in its VASTView.
package com.smaato.soma.video;

import android.app.Activity;

public class VASTAdActivity extends Activity {
    private VASTView vastView;
}
