// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the offers the ad server gave, in display order.
package com.cybeto.sdk.publisher.appoffer;

import java.util.ArrayList;
import java.util.List;

public class AppOffersModel {

    public enum AppOffersState {
        ANY
    }

    private final List<AppOffersModelListener> listeners = new ArrayList<>();
    private List<AppOffer> offers = new ArrayList<>();
    private boolean received;

    public void addAppOffersModelListener(AppOffersModelListener listener) {
        listeners.add(listener);
    }

    public synchronized List<AppOffer> getCurrentOrderedAppOffers(AppOffersState state) {
        return new ArrayList<>(offers);
    }

    /** Takes the offers the ad server sent and tells the listeners. */
    public void setAppOffers(List<AppOffer> offers) {
        synchronized (this) {
            this.offers = new ArrayList<>(offers);
            received = true;
        }
        for (AppOffersModelListener listener : new ArrayList<>(listeners)) {
            listener.onAppOffersChange(new AppOffersModelEvent());
        }
    }

    /** Whether the ad server has sent offers yet. */
    public synchronized boolean isReceived() {
        return received;
    }

    /** The offer with that id, or null. */
    public synchronized AppOffer find(String id) {
        for (AppOffer offer : offers) {
            if (offer.getId().equals(id)) {
                return offer;
            }
        }
        return null;
    }
}
