package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.FrameListener;

import java.util.List;

final class FrameUpdater implements FrameListener {
    FrameUpdater(ViewTracker vt, List tracked) {this.vt = vt; snapshot = tracked;}

    @Override
    public final void onFrameChanged() {
        List windowViews = ViewTracker.getWindowViews();

        snapshot.clear();

        int i;
        for(i = 0; i < vt.views.size(); ++i) {
            snapshot.add(vt.views.get(i));
        }

        i = 0;

        for(; i < windowViews.size(); ++i) {
            View now =  (View)windowViews.get(i);

            snapshot.remove(now);

            if(!vt.views.contains(now)) {
            	vt.views.add(now);

            	vt.notifyViewAdded(now);
            }
        }

        i = 0;
        for(; i < snapshot.size(); ++i) {
            View now = (View)snapshot.get(i);
            
            vt.views.remove(now);

            vt.notifyViewRemoved(now);
        }

        snapshot.clear();
    }

	private List snapshot;
    private ViewTracker vt;
}
