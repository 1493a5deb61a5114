package com.zenlenia.destinyinventorymanager.application;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.monetization.AdsInitManager;

public class VaultApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //images are shown with SimpleDraweeViews
        Fresco.initialize(this);
        //the pause date is saved whenever the app goes to the background
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
        AdsInitManager.initialize(this);
        //the older screens read the saved session through CharacterInfoSingleton
        CharacterInfoSingleton.getInstance().setContext(this);
    }
}
