/*
 * Records when the observed lifecycle stops by writing a timestamp into the DataStorage instance,
 * and only logs when it starts. The two annotated methods run when the lifecycle this observer is
 * registered with dispatches ON_START or ON_STOP.
 */
package com.zenlenia.destinyinventorymanager.application;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

public class AppLifecycleObserver implements LifecycleObserver
{
    /**
     * Fetched once in the constructor, so every stop callback writes to the same instance that
     * getInstance returned then.
     */
    private final DataStorage mDataStorage;
    private final CommonFunctions mCommonFunctions;

    public AppLifecycleObserver()
    {
        mDataStorage = DataStorage.getInstance();
        mCommonFunctions = new CommonFunctions();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground()
    {
        Log.d("AppLifecycleObserver", "App entered foreground");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground()
    {
        Log.d("AppLifecycleObserver", "App entered background");
        // Each ON_STOP overwrites the previously stored pause time, so only the most recent stop
        // is kept.
        mDataStorage.setPauseDate(mCommonFunctions.getCurrentDateInMillis());

    }
}
