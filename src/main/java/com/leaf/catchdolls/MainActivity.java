package com.leaf.catchdolls;

import android.os.Bundle;

import com.leaf.catchdolls.base.BaseActivity;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initView() {

    }

    public void showIndexPage(int index) {
    }
}
