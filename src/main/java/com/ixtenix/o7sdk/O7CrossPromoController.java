/*
 * O7SDK calls the ready methods after onCreate, and the matching closed method right after each
 * show request.
 */
package com.ixtenix.o7sdk;

/** Told when the news (cross-promotion) pages are ready and when they close. */
public interface O7CrossPromoController {
    void onAutoNewsClosed();

    void onAutoNewsReady(boolean success);

    void onManualNewsClosed();

    void onManualNewsReady(boolean success);
}
