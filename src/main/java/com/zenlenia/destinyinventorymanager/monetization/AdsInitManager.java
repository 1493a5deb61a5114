package com.zenlenia.destinyinventorymanager.monetization;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

/**
 * Starts the Mobile Ads SDK once per process and runs the ad requests that wait for it
 */
public class AdsInitManager {

    private static boolean isReady = false;
    private static final ArrayList<Runnable> mPendingTasks = new ArrayList<>();

    public static void initialize(Context context) {
        MobileAds.initialize(context, initializationStatus -> {
            isReady = true;
            for (Runnable task : mPendingTasks) {
                task.run();
            }
            mPendingTasks.clear();
        });
    }

    public static void whenReady(Runnable task) {
        //run now if the SDK is ready, otherwise as soon as it is
        if (isReady) {
            task.run();
        } else {
            mPendingTasks.add(task);
        }
    }
}
