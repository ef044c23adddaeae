package com.leaf.catchdolls.backpack;

import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.MainActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.AboutActivity;
import com.leaf.catchdolls.backpack.activity.AddressListActivity;
import com.leaf.catchdolls.backpack.activity.CollectUserActivity;
import com.leaf.catchdolls.backpack.activity.CouponListActivity;
import com.leaf.catchdolls.backpack.activity.GoldCoinRecordActivity;
import com.leaf.catchdolls.backpack.activity.Html5Activity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.MyCollectGameActivity;
import com.leaf.catchdolls.backpack.activity.MyCouponsActivity;
import com.leaf.catchdolls.backpack.activity.MySpoilsActivity;
import com.leaf.catchdolls.backpack.activity.SettingsActivity;
import com.leaf.catchdolls.backpack.activity.UserInfoEditActivity;
import com.leaf.catchdolls.backpack.fragment.InvateFragment;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.home.fragment.BackPackFragment;
import com.leaf.catchdolls.home.fragment.SignFragment;
import com.leaf.catchdolls.model.ConfigBean;
import com.leaf.catchdolls.model.UserData;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.suke.widget.SwitchButton;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

/** The Mine tab (MainActivity's fourth tab) and what it opens itself: settings, about, check-in, invite. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private final GameServer server = GameServer.get();
    private MainActivity main;

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        UserData d = new UserData();
        d.userInfo = new UserInfo();
        d.userInfo.id = 10001;
        d.userInfo.nickname = "我";
        d.token = "t";
        AppCookie.saveUserInfo(d);
        ConfigBean config = new ConfigBean();
        config.AndroidDownloadUrl = server.url() + "/download/catchdolls.apk";
        AppCookie.saveConfig(config);
        Platform.lastShared = null;
        Platform.lastSharedPlatform = null;
        // ButterKnife's click debounce is static and is re-armed by a posted task an earlier test may have left.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** A tap, then the main looper runs what it posted (ButterKnife re-arms its debounce that way). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BackPackFragment openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_mine));
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BackPackFragment && f.isVisible()) {
                return (BackPackFragment) f;
            }
        }
        throw new AssertionError("Mine tab not shown");
    }

    /** Taps the row and returns the screen it started (null if none). */
    private Intent tap(BackPackFragment mine, int row) {
        ListView lv = mine.getView().findViewById(R.id.lv_backpack);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mineTabListsEntriesThatOpenTheirScreens() {
        BackPackFragment mine = openMine();
        ListView lv = mine.getView().findViewById(R.id.lv_backpack);
        Object[][] rows = {{"修改资料", UserInfoEditActivity.class}, {"我的娃娃币", GoldCoinRecordActivity.class},
                {"充值中心", MyCoinActivity.class}, {"我的奖品", MySpoilsActivity.class}, {"我的现金券", CouponListActivity.class},
                {"我的兑换券", MyCouponsActivity.class}, {"收货地址", AddressListActivity.class},
                {"我收藏的娃娃机", MyCollectGameActivity.class}, {"我关注的", CollectUserActivity.class},
                {"每日签到", SignFragment.class}, {"邀请好友", InvateFragment.class}, {"设置", SettingsActivity.class},
                {"关于我们", AboutActivity.class}};
        assertEquals(rows.length, lv.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            TextView label = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name);
            assertEquals(rows[i][0], label.getText().toString());
            Intent started = tap(mine, i);
            Class<?> screen = (Class<?>) rows[i][1];
            if (started != null) {
                assertEquals(screen.getName(), started.getComponent().getClassName());
            } else {
                assertTrue(screen.isInstance(mine.getChildFragmentManager().findFragmentByTag(i == 9 ? "sign" : "invate")));
            }
        }
    }

    @Test
    public void settingsStoreMusicAndLogoutOpensLogin() {
        BackPackFragment mine = openMine();
        Intent intent = tap(mine, 11);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        RecyclerView list = settings.findViewById(R.id.refreshLayout);
        SwitchButton music = list.getChildAt(0).findViewById(R.id.sb_setting);
        assertTrue(music.isChecked());
        music.performClick();
        assertFalse(SharedPreferenceUtil.getInstance(settings).getBoolean("setting_music", true));

        settings.findViewById(R.id.btn_exit).performClick();
        assertTrue(settings.isFinishing());
        assertNull(AppCookie.getUserInfo());
        assertFalse(UserService.getInstance().isLogin());
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndFaqOpensPage() {
        BackPackFragment mine = openMine();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(mine, 12)).setup().get();
        assertEquals("Version1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about.findViewById(R.id.ll_question));
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/article-1.html", page.getStringExtra("url"));
        assertEquals("常见问题", page.getStringExtra("title"));
    }

    @Test
    public void checkInShowsSevenDaysAndMarksToday() throws Exception {
        BackPackFragment mine = openMine();
        tap(mine, 9);
        SignFragment sign = (SignFragment) mine.getChildFragmentManager().findFragmentByTag("sign");
        View view = sign.getView();
        RecyclerView days = view.findViewById(R.id.rv_sign);
        waitUntil(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 7);
        assertEquals("20", ((TextView) view.findViewById(R.id.tv_coin)).getText().toString());
        assertEquals("未签", tag(days, 2));

        View button = view.findViewById(R.id.btn_sign);
        click(button);
        waitUntil(() -> !button.isEnabled());
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().getAsJsonObject("checkin").getAsJsonArray("checked").get(2).getAsBoolean());
        assertEquals("已签", tag(days, 2));
        assertEquals("已连续签到3天", ((TextView) view.findViewById(R.id.tv_sign_days)).getText().toString());
        waitUntil(() -> ((ImageView) view.findViewById(R.id.iv_sign_success)).getDrawable() != null);
    }

    private static String tag(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        TextView tag = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_tag);
        return tag.getText().toString();
    }

    @Test
    public void inviteShowsCodeSharesAndSendsFriendsCode() throws Exception {
        BackPackFragment mine = openMine();
        tap(mine, 10);
        InvateFragment invite = (InvateFragment) mine.getChildFragmentManager().findFragmentByTag("invate");
        View view = invite.getView();
        waitUntil(() -> "K".equals(((TextView) view.findViewById(R.id.tv_code1)).getText().toString()));
        assertEquals("7Q2", text(view, R.id.tv_code2) + text(view, R.id.tv_code3) + text(view, R.id.tv_code4));
        assertEquals("您已邀请2人", text(view, R.id.tv_invate_count));
        assertEquals("共获得20娃娃币和10优惠券", text(view, R.id.tv_coupon));

        click(view.findViewById(R.id.iv_weixin));
        assertEquals(Wechat.NAME, Platform.lastSharedPlatform);
        assertEquals(Platform.SHARE_IMAGE, Platform.lastShared.getShareType());
        assertTrue(new File(Platform.lastShared.getImagePath()).length() > 0);
        click(view.findViewById(R.id.iv_friend));
        assertEquals(WechatMoments.NAME, Platform.lastSharedPlatform);

        click(view.findViewById(R.id.btn_invate));
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("ABCD");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "邀请码填写成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ABCD", server.last("/user/invitation").param("code"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
