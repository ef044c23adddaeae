/*
 * Shows the winners ranking screen by placing a RankFragment, created with argument 1, into this
 * activity's content area under a back-button title bar.
 */
package com.leaf.catchdolls.game;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.home.fragment.RankFragment;

public class RankingWinnersActivity extends BaseActivity {

    private RankFragment rankFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_rank_winner);
        initView();
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            rankFragment = RankFragment.newInstance(1);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout_content, rankFragment);
            // commitAllowingStateLoss lets the commit go through even if the activity state has
            // already been saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void initView() {
        setTitle("中奖排行");
        showBackBtn();
    }
}
