/*
 * Tests the fourth tab of MainActivity and the screens its rows open. Before each test the server
 * is reset, a player is saved as logged in, and a config with a download URL on the server is
 * stored. Most tests build an activity, wait through LooperWaits until the server's answer has
 * been applied, and then lay RecyclerViews out by hand through row so item views exist to read.
 * server.last returns the latest recorded call for a path, or null if none. server.state is a
 * JsonObject the tests edit to change data or make paths fail.
 */
package com.leaf.catchdolls.backpack;

import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonObject;
import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.MainActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.AboutActivity;
import com.leaf.catchdolls.backpack.activity.AddressListActivity;
import com.leaf.catchdolls.backpack.activity.CollectUserActivity;
import com.leaf.catchdolls.backpack.activity.CouponListActivity;
import com.leaf.catchdolls.backpack.activity.DrawAwardsActivity;
import com.leaf.catchdolls.backpack.activity.EditAddressActivity;
import com.leaf.catchdolls.backpack.activity.GoldCoinRecordActivity;
import com.leaf.catchdolls.backpack.activity.Html5Activity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.MyCollectGameActivity;
import com.leaf.catchdolls.backpack.activity.MyCouponsActivity;
import com.leaf.catchdolls.backpack.activity.MySpoilsActivity;
import com.leaf.catchdolls.backpack.activity.SettingsActivity;
import com.leaf.catchdolls.backpack.activity.UserInfoEditActivity;
import com.leaf.catchdolls.backpack.fragment.CouponListFragment;
import com.leaf.catchdolls.backpack.fragment.InvateFragment;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.home.fragment.BackPackFragment;
import com.leaf.catchdolls.home.fragment.SignFragment;
import com.leaf.catchdolls.model.ConfigBean;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.leaf.catchdolls.view.PullToRefreshRecycleLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.suke.widget.SwitchButton;

import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.GameServer;

/** The Mine tab (MainActivity's fourth tab) and the player's own screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private final GameServer server = GameServer.get();
    /**
     * Set by openMine. tap and the settings test read started activities and results from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        // Each test starts logged in as the player LoggedInUser saves, with nickname 我 and no
        // avatar.
        LoggedInUser.save("我", null);
        ConfigBean config = new ConfigBean();
        config.AndroidDownloadUrl = server.url() + "/download/catchdolls.apk";
        AppCookie.saveConfig(config);
        // Platform keeps the most recent share in static fields, so they are cleared to keep the
        // invite test from seeing an earlier test's share.
        Platform.lastShared = null;
        Platform.lastSharedPlatform = null;
        // ButterKnife's click debounce is static and is re-armed by a posted task an earlier test may have left.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** A tap, then the main looper runs what it posted (ButterKnife re-arms its debounce that way). */
    private static void click(View v) {
        v.performClick();
        // Running posted work at once means the next click in the same test is not swallowed by
        // the still-disarmed debounce.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BackPackFragment openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is tapped through click, so the work the switch posts has run before the
        // fragments are searched.
        click(main.findViewById(R.id.tab_mine));
        // Several fragments can be attached at once. Only a visible BackPackFragment counts as the
        // Mine tab, and finding none fails the test.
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
        // The row view comes straight from the adapter, so no layout pass is needed; both position
        // and id are the row index.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mineTabListsEntriesThatOpenTheirScreens() {
        BackPackFragment mine = openMine();
        ListView lv = mine.getView().findViewById(R.id.lv_backpack);
        // Thirteen rows in display order, each paired with the activity or dialog fragment it must
        // open.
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
            // Rows 9 and 10 show dialog fragments instead of starting an activity. They are looked
            // up in the child fragment manager by the tags sign and invate.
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
        // Row 11 opens settings. Its intent is reused to build the activity, so the result can
        // later be routed back to main.
        Intent intent = tap(mine, 11);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        RecyclerView list = settings.findViewById(R.id.refreshLayout);
        // The first settings row holds the music switch. It starts checked and stores false under
        // setting_music when tapped.
        SwitchButton music = list.getChildAt(0).findViewById(R.id.sb_setting);
        assertTrue(music.isChecked());
        music.performClick();
        assertFalse(SharedPreferenceUtil.getInstance(settings).getBoolean("setting_music", true));

        settings.findViewById(R.id.btn_exit).performClick();
        assertTrue(settings.isFinishing());
        assertNull(AppCookie.getUserInfo());
        assertFalse(UserService.getInstance().isLogin());
        // Main opens the login screen only after settings' result code and intent are fed back to
        // it, as happens when settings finishes.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndFaqOpensPage() {
        BackPackFragment mine = openMine();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(mine, 12)).setup().get();
        // The version text is read from the decor view. The FAQ row must open Html5Activity with a
        // URL built from the server address and a title extra.
        assertEquals("Version1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        click(about.findViewById(R.id.ll_question));
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/article-1.html", page.getStringExtra("url"));
        assertEquals("常见问题", page.getStringExtra("title"));
    }

    @Test
    public void checkInShowsSevenDaysAndMarksToday() throws Exception {
        BackPackFragment mine = openMine();
        // Row 9 opens the check-in dialog. Its list holds seven day rows, and the one at index 2
        // starts with the unchecked tag while the reward reads 20.
        tap(mine, 9);
        SignFragment sign = (SignFragment) mine.getChildFragmentManager().findFragmentByTag("sign");
        View view = sign.getView();
        RecyclerView days = view.findViewById(R.id.rv_sign);
        assertEquals("未签", text(row(days, 7, 2), R.id.tv_tag));
        assertEquals("20", text(view, R.id.tv_coin));

        View button = view.findViewById(R.id.btn_sign);
        click(button);
        // The button turning disabled marks the answer as handled. The server then has day index 2
        // checked, the row tag has flipped, and the streak text reports three days.
        waitUntil(() -> !button.isEnabled());
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().getAsJsonObject("checkin").getAsJsonArray("checked").get(2).getAsBoolean());
        assertEquals("已签", text(row(days, 7, 2), R.id.tv_tag));
        assertEquals("已连续签到3天", text(view, R.id.tv_sign_days));
        // The success image is loaded separately from the text updates, so it gets its own wait.
        waitUntil(() -> ((ImageView) view.findViewById(R.id.iv_sign_success)).getDrawable() != null);
    }

    @Test
    public void inviteShowsCodeSharesAndSendsFriendsCode() throws Exception {
        BackPackFragment mine = openMine();
        tap(mine, 10);
        InvateFragment invite = (InvateFragment) mine.getChildFragmentManager().findFragmentByTag("invate");
        View view = invite.getView();
        // The invite code is spread over four text views, one character each. The first one
        // filling in shows the answer has been applied.
        waitUntil(() -> "K".equals(((TextView) view.findViewById(R.id.tv_code1)).getText().toString()));
        assertEquals("7Q2", text(view, R.id.tv_code2) + text(view, R.id.tv_code3) + text(view, R.id.tv_code4));
        assertEquals("您已邀请2人", text(view, R.id.tv_invate_count));
        assertEquals("共获得20娃娃币和10优惠券", text(view, R.id.tv_coupon));

        // A share to either Wechat platform is recorded on Platform's static fields. The image
        // share must point at a non-empty file the fragment wrote.
        click(view.findViewById(R.id.iv_weixin));
        assertEquals(Wechat.NAME, Platform.lastSharedPlatform);
        assertEquals(Platform.SHARE_IMAGE, Platform.lastShared.getShareType());
        assertTrue(new File(Platform.lastShared.getImagePath()).length() > 0);
        click(view.findViewById(R.id.iv_friend));
        assertEquals(WechatMoments.NAME, Platform.lastSharedPlatform);

        click(view.findViewById(R.id.btn_invate));
        // The invite button opens an AlertDialog whose custom view is the EditText for a friend's
        // code. The code is sent as the code parameter of /user/invitation.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("ABCD");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "邀请码填写成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ABCD", server.last("/user/invitation").param("code"));
    }

    private static View dialog(BackPackFragment mine, String tag) {
        return mine.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Shows the dialog and closes it before the main looper can run its request's answer. */
    private static void openAndClose(BackPackFragment mine, DialogFragment dialog) {
        // executePendingTransactions makes show and dismiss take effect at once, so the fragment
        // is gone while its request is still unanswered.
        dialog.show(mine.getChildFragmentManager(), null);
        mine.getChildFragmentManager().executePendingTransactions();
        dialog.dismiss();
        mine.getChildFragmentManager().executePendingTransactions();
    }

    @Test
    public void checkInAndInviteClosedBeforeTheirAnswersShowNoError() throws Exception {
        BackPackFragment mine = openMine();
        openAndClose(mine, new SignFragment());
        openAndClose(mine, new InvateFragment());
        // Both requests being recorded shows that the closed dialogs did send them before their
        // views went away.
        waitUntil(() -> server.last("/usercheckin/lastlist") != null && server.last("/user/invitation-info") != null);
        // opened again: their answers come after the closed dialogs' ones
        tap(mine, 9);
        tap(mine, 10);
        // Once the reopened dialogs show their data, the earlier answers have run as well. A toast
        // count of 0 then shows they were dropped without any error message.
        waitUntil(() -> "20".equals(text(dialog(mine, "sign"), R.id.tv_coin)) && "K".equals(text(dialog(mine, "invate"), R.id.tv_code1)));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        // These list screens wrap their RecyclerView in a PullToRefreshRecycleLayout with id
        // refreshLayout.
        return ((PullToRefreshRecycleLayout) a.findViewById(R.id.refreshLayout)).getRecyclerView();
    }

    /** Waits for n rows, lays the list out and returns row pos. */
    private static View row(RecyclerView list, int n, int pos) throws Exception {
        // Waits for exactly n items. A fixed 600 by 3000 pixel layout then binds enough rows for
        // findViewHolderForAdapterPosition to find pos; an unbound position would give null.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text in the view tree, each followed by '|'. */
    private static String texts(View v) {
        if (v instanceof TextView) {
            // Buttons and EditTexts are TextView subclasses, so their labels are included and they
            // end the descent.
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        // Views that are neither text nor groups, such as images, add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Taps the avatar and answers the picker with a small PNG. */
    private static void pickAvatar(UserInfoEditActivity edit) throws Exception {
        click(edit.findViewById(R.id.iv_head));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked image is a real 20 by 20 red PNG in the cache directory, returned as a file
        // Uri in the result Intent's data.
        File image = new File(edit.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void profileEditUploadsAvatarAndSavesNicknameAndSlogan() throws Exception {
        ActivityController<UserInfoEditActivity> controller = Robolectric.buildActivity(UserInfoEditActivity.class).setup();
        UserInfoEditActivity edit = controller.get();
        ImageView head = edit.findViewById(R.id.iv_head);
        // The placeholder's constant state is kept so the later wait can tell a loaded avatar from
        // the default image.
        Drawable.ConstantState placeholder = edit.getResources().getDrawable(R.drawable.com_head_portrait_default_bg).getConstantState();
        pickAvatar(edit);

        String path = server.url() + "/upload/1.jpg";
        // The uploaded file's URL must reach UserService and the server's user record before the
        // form is saved.
        waitUntil(() -> path.equals(UserService.getInstance().getUserInfo().headimgurl));
        GameServer.Call upload = server.last("/ajax/fileUpload");
        assertTrue(upload.contentType.startsWith("multipart/form-data"));
        // The body is decoded as ISO-8859-1 so every byte maps to one char, and the binary image
        // data cannot break the search for the part header.
        assertTrue(new String(upload.body, "ISO-8859-1").contains("name=\"upload\"; filename=\"avatar.png\""));
        assertEquals(path, server.state().getAsJsonObject("user").get("headimgurl").getAsString());
        waitUntil(() -> head.getDrawable() != null && head.getDrawable().getConstantState() != placeholder);

        ((EditText) edit.findViewById(R.id.tv_nickname)).setText("抓抓");
        ((EditText) edit.findViewById(R.id.tv_intro)).setText("再来一局");
        // Saving finishes the activity once the server has stored the nickname and slogan.
        click(edit.findViewById(R.id.title_btn_next));
        waitUntil(edit::isFinishing);
        JsonObject user = server.state().getAsJsonObject("user");
        assertEquals("抓抓", user.get("nickname").getAsString());
        assertEquals("再来一局", user.get("slogan").getAsString());
        // The stored user is checked only after pause, so AppCookie is read once the activity's
        // pause step has run.
        controller.pause();
        assertEquals("抓抓", AppCookie.getUserInfo().userInfo.nickname);
        assertEquals(path, AppCookie.getUserInfo().userInfo.headimgurl);
    }

    @Test
    public void refusedAvatarUploadShowsTheServersMessage() throws Exception {
        // Marking the upload path as failing with 200 makes the server refuse it. The app must
        // show the server's message, refused, as a toast and never send /user/edit.
        server.state().getAsJsonObject("failing").addProperty("/ajax/fileUpload", 200);
        pickAvatar(Robolectric.buildActivity(UserInfoEditActivity.class).setup().get());
        waitUntil(() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.last("/user/edit"));
    }

    @Test
    public void addressesListedAddedWithPickedRegionAndRefusedWithoutNameOrPhone() throws Exception {
        AddressListActivity list = start(AddressListActivity.class, null);
        // The server holds one address at first, and its row shows the name and phone as separate
        // texts.
        assertTrue(texts(row(list(list), 1, 0)).contains("张三|13800000000|"));
        click(list.findViewById(R.id.btn_add));
        Intent add = shadowOf(list).getNextStartedActivity();
        EditAddressActivity edit = start(EditAddressActivity.class, add);

        // Saving with no name, then with no phone, is refused locally with a toast each time. No
        // edit request is sent and no loading dialog stays up.
        click(edit.findViewById(R.id.btn_confirm));
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_name)).setText("李四");
        click(edit.findViewById(R.id.btn_confirm));
        assertEquals("请输入您的电话", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/useraddress/edit"));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue("a refused save leaves no loading dialog up", latest == null || !latest.isShowing());

        ((EditText) edit.findViewById(R.id.et_phone)).setText("13900000000");
        click(edit.findViewById(R.id.et_address));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker province = picker.findViewById(R.id.np_province);
        NumberPicker city = picker.findViewById(R.id.np_city);
        NumberPicker county = picker.findViewById(R.id.np_county);
        // The region picker opens on a default province, city and county, read through each
        // wheel's displayed values at its current index.
        assertEquals("广东省深圳市罗湖区", province.getDisplayedValues()[province.getValue()]
                + city.getDisplayedValues()[city.getValue()] + county.getDisplayedValues()[county.getValue()]);
        // the user turns the province wheel to 浙江省: city and county follow
        ReflectionHelpers.callInstanceMethod(province, "setValueInternal", ClassParameter.from(int.class, 2),
                ClassParameter.from(boolean.class, true));
        // setValueInternal with notify true fires the change listener as a scroll would, which
        // setValue does not, so the city wheel refreshes.
        assertEquals("杭州市", city.getDisplayedValues()[city.getValue()]);
        // The county is set directly, since only its final value is read.
        county.setValue(2);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("浙江省杭州市滨江区", ((TextView) edit.findViewById(R.id.et_address)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_detail)).setText("江南大道1号");
        click(edit.findViewById(R.id.btn_confirm));
        waitUntil(edit::isFinishing);
        GameServer.Call saved = server.last("/useraddress/edit");
        assertEquals("李四", saved.param("receivername"));
        // Province, city and county are sent as separate parameters, the county under areas.
        assertEquals("浙江省|杭州市|滨江区", saved.param("province") + "|" + saved.param("city") + "|" + saved.param("areas"));
        // Passing edit's result code back to the list makes it reload, now with two rows and the
        // new address first.
        shadowOf(list).receiveResult(add, shadowOf(edit).getResultCode(), null);
        assertTrue(texts(row(list(list), 2, 0)).contains("李四|13900000000|"));
        assertTrue(texts(row(list(list), 2, 0)).contains("浙江省杭州市滨江区江南大道1号"));
    }

    @Test
    public void cashCouponsInThreeTabsAndUseOpensRecharge() throws Exception {
        CouponListActivity coupons = start(CouponListActivity.class, null);
        ViewPager pager = coupons.findViewById(R.id.vp);
        TabLayout tabs = coupons.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // Tabs are visited from last to first. Each has its own row count and first-coupon text,
        // and only the first tab's rows show a use button.
        String[] expected = {"满10元减5元", "满10元减5元", "满30元减10元"};
        int[] counts = {2, 1, 1};
        for (int tab = 2; tab >= 0; tab--) {
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
            // instantiateItem gives the fragment page for this tab, so its list can be read.
            CouponListFragment page = (CouponListFragment) pager.getAdapter().instantiateItem(pager, tab);
            View first = row(page.getView().<PullToRefreshRecycleLayout>findViewById(R.id.refreshLayout).getRecyclerView(), counts[tab], 0);
            assertTrue(texts(first).contains(expected[tab]));
            assertEquals(tab == 0, first.findViewById(R.id.btn_use).getVisibility() == View.VISIBLE);
            if (tab == 0) {
                click(first.findViewById(R.id.btn_use));
                Intent recharge = shadowOf(coupons).getNextStartedActivity();
                assertEquals(MyCoinActivity.class.getName(), recharge.getComponent().getClassName());
                // Using the first coupon opens recharge with couponId 1.
                assertEquals(1, recharge.getIntExtra("couponId", 0));
            }
        }
    }

    /** Pulls the list down and waits for the reload to end. */
    private static void pull(View root) throws Exception {
        SmartRefreshLayout layout = root.findViewById(R.id.smart_refresh);
        // autoRefresh returns false when no refresh starts, so the assertion catches a list that
        // never begins reloading.
        assertTrue(layout.autoRefresh());
        // The private refreshing field is read by reflection to find when the reload has ended,
        // whether or not it failed.
        waitUntil(() -> !ReflectionHelpers.<Boolean>getField(layout, "refreshing"));
    }

    @Test
    public void refusedReloadKeepsTheRowsShown() throws Exception {
        GoldCoinRecordActivity coins = start(GoldCoinRecordActivity.class, null);
        row(list(coins), 2, 0);
        CouponListActivity coupons = start(CouponListActivity.class, null);
        ViewPager pager = coupons.findViewById(R.id.vp);
        View page = ((CouponListFragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        RecyclerView couponList = page.<PullToRefreshRecycleLayout>findViewById(R.id.refreshLayout).getRecyclerView();
        row(couponList, 2, 0);
        // Both list paths are made to fail only after the first loads filled each list with two
        // rows.
        server.state().getAsJsonObject("failing").addProperty("/usergoldcoin/list", 200);
        server.state().getAsJsonObject("failing").addProperty("/usercoupon/list", 200);
        pull(coins.getWindow().getDecorView());
        pull(page);
        // After the failed reloads, both lists must still hold their two rows with the second
        // row's content intact.
        assertEquals("充值|2024-05-01 10:00|+100|", texts(row(list(coins), 2, 1)));
        assertTrue(texts(row(couponList, 2, 1)).contains("无门槛2元"));
    }

    @Test
    public void drawAwardsKeepARefusedClaimOpenAndReloadAShorterList() throws Exception {
        DrawAwardsActivity awards = start(DrawAwardsActivity.class, null);
        RecyclerView rv = awards.findViewById(R.id.recycler);
        View first = row(rv, 2, 0);
        server.state().getAsJsonArray("ads").remove(3); // ad 5, the first row, is withdrawn
        click(first.findViewById(R.id.button_drawaward));
        waitUntil(() -> "广告不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the row keeps its claim label. A reload through the private loadData
        // then shows only the one remaining ad.
        assertEquals("领取奖励", text(row(rv, 2, 0), R.id.button_drawaward));
        ReflectionHelpers.callInstanceMethod(awards, "loadData");
        assertEquals("关注公众号", text(row(rv, 1, 0), R.id.tv_name));
    }

    @Test
    public void favouriteMachinesRecreatedShowOneGridAndNoUnreadableStock() throws Exception {
        // An empty quantity cannot be read as a number; the machine's row must then hide its
        // person count.
        server.state().getAsJsonArray("games").get(0).getAsJsonObject().addProperty("quantity", "");
        ActivityController<MyCollectGameActivity> machines = Robolectric.buildActivity(MyCollectGameActivity.class).setup();
        // Recreating the activity must not add a second grid to the root view, hence the expected
        // child count of 1.
        machines.recreate();
        ViewGroup root = machines.get().findViewById(R.id.root);
        assertEquals(1, root.getChildCount());
        assertEquals(View.GONE, row(root.findViewById(R.id.rv_game), 1, 0).findViewById(R.id.tv_person_count).getVisibility());
    }

    @Test
    public void coinRecordsFavouriteMachinesAndFollowedPlayersListTheServers() throws Exception {
        GoldCoinRecordActivity coins = start(GoldCoinRecordActivity.class, null);
        // Rows follow the server's order, with spending shown as -10 and recharge as +100.
        assertEquals("游戏消费|2024-05-02 10:00|-10|", texts(row(list(coins), 2, 0)));
        assertEquals("充值|2024-05-01 10:00|+100|", texts(row(list(coins), 2, 1)));

        MyCollectGameActivity machines = start(MyCollectGameActivity.class, null);
        assertTrue(texts(row(machines.findViewById(R.id.rv_game), 1, 0)).contains("小熊专场"));

        CollectUserActivity players = start(CollectUserActivity.class, null);
        assertTrue(texts(row(list(players), 1, 0)).contains("抓娃娃小能手|一抓一个准|已关注"));
    }

    @Test
    public void prizesShipToPickedAddressAndExchangeForCoins() throws Exception {
        MySpoilsActivity prizes = start(MySpoilsActivity.class, null);
        // Shipping opens the address list in pick mode through the GetAddress extra. Tapping an
        // address finishes that list, and its result is fed back to the prizes screen.
        click(row(list(prizes), 3, 0).findViewById(R.id.btn_ship));
        Intent pick = shadowOf(prizes).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("GetAddress", false));
        AddressListActivity addresses = start(AddressListActivity.class, pick);
        click(row(list(addresses), 1, 0));
        assertTrue(addresses.isFinishing());
        shadowOf(prizes).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        // The row then shows the pending-shipment status, and the request carried prize id 1 and
        // address id 1.
        waitUntil(() -> texts(row(list(prizes), 3, 0)).contains("待发货"));
        assertEquals("1", server.last("/usergift/edit").param("id"));
        assertEquals("1", server.last("/usergift/edit").param("useraddressid"));

        click(row(list(prizes), 3, 1).findViewById(R.id.btn_exchange));
        // Exchange asks for confirmation in a dialog. Once confirmed, prize 2 is exchanged and the
        // player's coins on the server become 580.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        waitUntil(() -> texts(row(list(prizes), 3, 1)).contains("已兑换"));
        assertEquals("2", server.last("/usergift/ticke-duihuan").param("id"));
        assertEquals(580, server.state().get("coins").getAsInt());
    }

    @Test
    public void exchangeCouponsListedAndUsed() throws Exception {
        MyCouponsActivity coupons = start(MyCouponsActivity.class, null);
        View first = row(list(coupons), 1, 0);
        assertTrue(texts(first).contains("关注公众号"));
        click(first.findViewById(R.id.btn_use));
        // The use button turning disabled marks the answer as handled. The button then reads as
        // used, and the request carried coupon id 1.
        waitUntil(() -> !row(list(coupons), 1, 0).findViewById(R.id.btn_use).isEnabled());
        assertEquals("1", server.last("/useradv/use").param("id"));
        assertEquals("已使用", ((TextView) row(list(coupons), 1, 0).findViewById(R.id.btn_use)).getText().toString());
    }
}
