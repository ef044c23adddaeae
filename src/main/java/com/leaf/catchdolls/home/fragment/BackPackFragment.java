/*
 * Builds the tab's list from TITLES and routes each tap through the parallel SCREENS table in
 * openEntry. Settings opens for a result, About opens without any login test, and other screens go
 * through goActivityCheckLogin. The two null rows lead either to login or to a dialog. When
 * settings answers RESULT_OK, onActivityResult sends the user to login. The invite path runs
 * inputInvateCode and then sendInvateCode, which posts the trimmed code to INVITATION_URL and
 * toasts the server's answer.
 */
package com.leaf.catchdolls.home.fragment;

import com.leaf.catchdolls.Constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.AboutActivity;
import com.leaf.catchdolls.backpack.activity.AddressListActivity;
import com.leaf.catchdolls.backpack.activity.CollectUserActivity;
import com.leaf.catchdolls.backpack.activity.CouponListActivity;
import com.leaf.catchdolls.backpack.activity.GoldCoinRecordActivity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.MyCollectGameActivity;
import com.leaf.catchdolls.backpack.activity.MyCouponsActivity;
import com.leaf.catchdolls.backpack.activity.MySpoilsActivity;
import com.leaf.catchdolls.backpack.activity.SettingsActivity;
import com.leaf.catchdolls.backpack.activity.UserInfoEditActivity;
import com.leaf.catchdolls.backpack.fragment.InvateFragment;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 背包 (Mine) tab: a list of entries to the player's own screens and dialogs. The invite dialog is
 * shown with this fragment's child manager, because it calls back inputInvateCode on its parent.
 */
public class BackPackFragment extends BaseFragment {

    /**
     * Matched in onActivityResult to recognise the settings screen's answer.
     */
    private static final int REQUEST_SETTINGS = 2001;

    /**
     * TITLES and SCREENS are read by the same row index and both hold 13 entries in the same
     * order. Reordering or inserting a row in one array needs the same change in the other. The
     * check-in row is also chosen by its exact title text in openEntry.
     */
    private static final String[] TITLES = {"修改资料", "我的娃娃币", "充值中心", "我的奖品", "我的现金券", "我的兑换券",
            "收货地址", "我收藏的娃娃机", "我关注的", "每日签到", "邀请好友", "设置", "关于我们"};

    // Screens by row; the null rows are the check-in and invite dialogs.
    private static final Class[] SCREENS = {UserInfoEditActivity.class, GoldCoinRecordActivity.class,
            MyCoinActivity.class, MySpoilsActivity.class, CouponListActivity.class, MyCouponsActivity.class,
            AddressListActivity.class, MyCollectGameActivity.class, CollectUserActivity.class, null, null,
            SettingsActivity.class, AboutActivity.class};

    // Bound by BackPackFragment_ViewBinding.
    ListView lvBackpack;

    /**
     * Public no-argument constructor the framework uses when it recreates the fragment.
     */
    public BackPackFragment() {
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_backpack;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
        setTitle("背包");
        // Each row inflates item_backpack and puts its title into R.id.tv_name.
        lvBackpack.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_backpack, R.id.tv_name, TITLES));
        lvBackpack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so position indexes TITLES and SCREENS directly.
                openEntry(position);
            }
        });
    }

    /**
     * The order of the checks matters. Settings and About are tested before the generic branch, so
     * they skip goActivityCheckLogin. The null rows only open their dialogs for a logged-in user.
     * For example, position 9 with a login shows SignFragment, position 10 shows InvateFragment,
     * and either position without a login opens LoginActivity.
     */
    private void openEntry(int position) {
        Class screen = SCREENS[position];
        // Compares Class objects by identity, which is exact because each class has a single Class
        // instance.
        if (screen == SettingsActivity.class) {
            // Settings answers RESULT_OK after a logout.
            startActivityForResult(new Intent(getActivity(), SettingsActivity.class), REQUEST_SETTINGS);
        } else if (screen == AboutActivity.class) {
            goActivity(AboutActivity.class);
        } else if (screen != null) {
            goActivityCheckLogin(screen);
        } else if (!UserService.getInstance().isLogin()) {
            goActivity(LoginActivity.class);
        } else if ("每日签到".equals(TITLES[position])) {
            // The check-in row is told apart from the invite row by its title, because both have a
            // null screen.
            new SignFragment().show(getChildFragmentManager(), "sign");
        } else {
            // Reached only by the remaining null row, 邀请好友.
            new InvateFragment().show(getChildFragmentManager(), "invate");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold, so leaving settings with back, which gives RESULT_CANCELED, does
        // nothing.
        if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
            goActivity(LoginActivity.class);
        }
    }

    /**
     * Asks for a friend's invitation code and sends it to the server.
     */
    public void inputInvateCode() {
        // The input box is built in code and set as the dialog's whole view. Single-line mode
        // keeps Enter from adding line breaks.
        final EditText etCode = new EditText(getContext());
        etCode.setHint("请输入好友的邀请码");
        etCode.setSingleLine();
        new AlertDialog.Builder(getContext())
                .setTitle("填写邀请码")
                .setView(etCode)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes a blank entry count as empty. AlertDialog closes on the
                        // button press, so after the toast the user has to reopen the dialog.
                        String code = etCode.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            showToast("请输入邀请码");
                        } else {
                            sendInvateCode(code);
                        }
                    }
                })
                .show();
    }

    private void sendInvateCode(String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        // The request is built for INVITATION_URL from this one-entry map through SignUtil.
        RequestParams params = SignUtil.getRealParams(Constant.INVITATION_URL, map);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                // An errcode of 0 is success. An unparsable reply gives a null bean and the
                // generic failure text; any other reply shows the server's errmsg.
                if (bean != null && bean.errcode == 0) {
                    showToast("邀请码填写成功");
                } else {
                    showToast(bean == null ? "邀请码填写失败" : bean.errmsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app(), so the toast does not depend on the
                // fragment still being attached.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
