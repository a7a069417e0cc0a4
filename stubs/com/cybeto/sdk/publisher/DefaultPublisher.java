// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the publisher side. It is enabled once started with an
// api key; it shows the offers its ad server gives (no ad server is reachable here: started, it gets one blank offer,
// unless offers were already handed to its model), counts their impressions and resolves a click to the offer's link.
package com.cybeto.sdk.publisher;

import android.content.Context;

import com.cybeto.sdk.common.OnEnableChangeListener;
import com.cybeto.sdk.common.task.HandlerTaskFeedbackWrapper;
import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

public class DefaultPublisher {

    private static DefaultPublisher instance;

    private final AppOffersModel appOffersModel = new AppOffersModel();
    private Context context;
    private String apiKey;
    private boolean enabled;
    private OnEnableChangeListener onEnableChangeListener;

    public static synchronized DefaultPublisher getInstance() {
        if (instance == null) {
            instance = new DefaultPublisher();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setOnEnableChangeListener(OnEnableChangeListener listener) {
        onEnableChangeListener = listener;
    }

    public AppOffersModel getAppOffersModel() {
        return appOffersModel;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public void start(TaskFeedback<Boolean> feedback) {
        TaskFeedback<Boolean> wrapper = new HandlerTaskFeedbackWrapper<>(feedback);
        wrapper.onStart();
        boolean changed;
        synchronized (this) {
            changed = !enabled && apiKey != null;
            enabled |= apiKey != null;
        }
        if (changed && !appOffersModel.isReceived()) {
            appOffersModel.setAppOffers(Collections.singletonList(blankOffer()));
        }
        if (changed && onEnableChangeListener != null) {
            onEnableChangeListener.onEnableChange(true);
        }
        wrapper.onFinish(isEnabled());
    }

    /** The ad server's answer here: one blank app with a placeholder icon. */
    private static AppOffer blankOffer() {
        String id = "com.cybeto.blankoffer";
        try {
            return new AppOffer(id, AppOffer.State.NOT_CONNECTED, false, FrequencyCappingConfiguration.OfferType.REGULAR,
                    "Blank offer", new URL("file:///android_asset/bee7_offer_icon.png"), null, null, null,
                    "market://details?id=" + id);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onAppOffersImpression(String appOfferId) {
        AppOffer offer = appOffersModel.find(appOfferId);
        if (offer != null) {
            offer.addImpression();
        }
    }

    /** The offer's link, or an error for an offer the model does not hold. */
    public void resolveAdClick(String appOfferId, TaskFeedback<String> feedback) {
        TaskFeedback<String> wrapper = new HandlerTaskFeedbackWrapper<>(feedback);
        wrapper.onStart();
        AppOffer offer = appOffersModel.find(appOfferId);
        if (offer == null) {
            wrapper.onError(new IllegalArgumentException("Unknown offer " + appOfferId));
        } else {
            wrapper.onFinish(offer.getClickUrl());
        }
    }
}
