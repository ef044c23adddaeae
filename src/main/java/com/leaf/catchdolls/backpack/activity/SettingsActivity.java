/*
 * Shows three on/off switches stored in shared preferences, plus an exit button that logs the user
 * out. initAdapter first calls initData, which reads each key with a default of true into a
 * SettingItem list, then binds that list to the RecyclerView. Flipping a switch writes the
 * matching key, chosen by row position. The order in initData must therefore match the switch
 * cases in convert: position 0 music, 1 sound effect, 2 shock.
 */
package com.leaf.catchdolls.backpack.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.SettingItem;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.refreshLayout)
    RecyclerView recyclerView;
    @BindView(R.id.btn_exit)
    Button btnExit;

    /**
     * Created once in initAdapter and bound to mSettingList.
     */
    private BaseAdapter<SettingItem, BaseHolder> adapter;
    private List<SettingItem> mSettingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        showBackBtn();
        setTitle("设置");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btnExit.setOnClickListener(this);
        initAdapter();
    }

    /**
     * Rebuilds the list from preferences each time it runs. A key that was never saved reads as
     * true, so all three switches start on.
     */
    public void initData() {
        SharedPreferenceUtil sU = SharedPreferenceUtil.getInstance(this);
        mSettingList = new ArrayList<>();
        mSettingList.add(new SettingItem("背景音乐", sU.getBoolean("setting_music", true)));
        mSettingList.add(new SettingItem("游戏音效", sU.getBoolean("setting_sound_effect", true)));
        mSettingList.add(new SettingItem("震动", sU.getBoolean("setting_shock", true)));

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_exit) {
            // Only the exit button has this activity as its click listener.
            logout();
        }
    }

    private void logout() {
        // Clears the stored user info and config, then the login state, and returns RESULT_OK so
        // the calling screen can react to the logout.
        AppCookie.saveUserInfo(null);
        AppCookie.saveConfig(null);

        UserService.getInstance().exitLogin();

        setResult(RESULT_OK);
        finish();
    }

    private void initAdapter() {
        // initData must run first, because the adapter is built over mSettingList.
        initData();
        if (adapter == null) {
            adapter = new BaseAdapter<SettingItem, BaseHolder>(R.layout.item_settings, mSettingList) {
                @Override
                protected void convert(BaseHolder holder, final int position) {
                    SettingItem item = mSettingList.get(position);
                    holder.setText(R.id.tv_setting, item.title);
                    SwitchButton switchButton = holder.getView(R.id.sb_setting);
                    // The state is set before the new listener is attached. The listener is
                    // replaced on every bind, so each one writes the key for the position it was
                    // bound to.
                    switchButton.setChecked(item.enable);
                    switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                            // Keys are picked by position, not by item title, so reordering the
                            // list in initData would make each switch save to another key.
                            switch (position) {
                                case 0:
                                    SharedPreferenceUtil.getInstance(self()).putBoolean("setting_music", isChecked);
                                    break;
                                case 1:
                                    SharedPreferenceUtil.getInstance(self()).putBoolean("setting_sound_effect", isChecked);
                                    break;
                                case 2:
                                    SharedPreferenceUtil.getInstance(self()).putBoolean("setting_shock", isChecked);
                                    break;
                            }
                        }
                    });
                }
            };
        }
        recyclerView.setAdapter(adapter);
        // The adapter is attached and refreshed right after it is built.
        adapter.notifyDataSetChanged();
    }

}
