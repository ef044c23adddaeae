/*
 * Registers with the default EventBus in onCreate and unregisters before super.onDestroy, so
 * subclasses receive subscribed events only between those two calls.
 */
package com.leaf.catchdolls.base;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * 在界面存活期间接收EventBus事件
 */
public abstract class BaseEventActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
