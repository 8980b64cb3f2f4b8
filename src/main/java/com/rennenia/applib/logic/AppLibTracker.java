/*
 * Wraps Firebase Analytics to log app events: send and sendRecom each build a parameter bundle
 * through createEventBundle and pass it to logEvent, or write a debug log line when no analytics
 * handle is held. A single shared tracker is created lazily by getInstance from the context it
 * first receives.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AppLibTracker {

    private static AppLibTracker INSTANCE;
    private static final String TAG = "Analytics Tracker";

    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    /**
     * Later calls return the same tracker and ignore their context argument.
     */
    public static AppLibTracker getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppLibTracker(context);
        }
        return INSTANCE;
    }

    public AppLibTracker(@NonNull Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mContext = context;
    }

    public void send(@NonNull String category,
                     @NonNull String action,
                     @NonNull String label,
                     long value){
        if (mFirebaseAnalytics != null){
            // The category serves both as the event name and as the item category parameter.
            mFirebaseAnalytics.logEvent(category, createEventBundle(category,action,label,value));
        } else {
            notifyFirebaseIsNotSetUp();
        }

    }

    public void sendRecom(int method,
                          @NonNull String action,
                          @NonNull String label,
                          long value) {
        if (mFirebaseAnalytics != null){
            // Every recommendation event shares one fixed event name, and the method number goes
            // into the category, so method 3 is sent with category "Method 3".
            mFirebaseAnalytics.logEvent("A4URecommendations", createEventBundle("Method "+method,action,label,value));
        } else {
            notifyFirebaseIsNotSetUp();
        }
    }

    public Bundle createEventBundle(@NonNull String category,
                                    @NonNull String action,
                                    @NonNull String label,
                                    long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        return bundle;


    }

    private void notifyFirebaseIsNotSetUp(){
        Log.d(TAG, "Failed to send event, Firebase is not set up");
    }
}
