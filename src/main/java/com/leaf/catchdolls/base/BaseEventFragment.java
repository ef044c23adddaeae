/*
 * Registers with the default EventBus in onCreate and unregisters before super.onDestroy, so
 * subclasses receive subscribed events only while the fragment exists.
 */
package com.leaf.catchdolls.base;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * 在界面存活期间接收EventBus事件
 */
public abstract class BaseEventFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
