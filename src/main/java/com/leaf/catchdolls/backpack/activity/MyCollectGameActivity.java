/*
 * Hosts a GameGridFragment2, created with -1, in the root container under a titled bar with a back
 * button.
 */
package com.leaf.catchdolls.backpack.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.home.fragment.GameGridFragment2;

/**
 * 我收藏的娃娃机
 */

public class MyCollectGameActivity extends BaseActivity {

    private GameGridFragment2 mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_collect_game);
        initView();
    }

    @Override
    public void initView() {
        showBackBtn();
        setTitle("我收藏的娃娃机");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mFragment = GameGridFragment2.newInstance(-1);
        // Replaces the grid a recreated activity restores, so the container holds one grid.
        transaction.replace(R.id.root, mFragment);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that it may not be kept if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}
