// Stand-in for a part of the Bee7 ads SDK that is not in this repository: told when the offers change.
package com.cybeto.sdk.publisher.appoffer;

public interface AppOffersModelListener {
    void onAppOffersRewardActive();

    void onAppOffersChange(AppOffersModelEvent event);
}
