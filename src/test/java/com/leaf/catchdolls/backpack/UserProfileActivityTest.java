/*
 * Robolectric tests drive the user profile screen and the screens it opens against a local
 * GameServer, then check the screens' views, the requests the server recorded and its JSON state.
 * The screens cover the follow list, the photo gallery, buying a private letter and sending it.
 * setUp puts the server, the login, the click timestamp, the pay service singleton and Glide back
 * to a fresh state, so no test sees another's leftovers. The helpers open a profile and wait until
 * it has loaded, read text from views, force a RecyclerView layout and check ids in the server's
 * follow list.
 */
package com.leaf.catchdolls.backpack;

import static com.leaf.catchdolls.LooperWaits.waitForStarted;
import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.CollectUserActivity;
import com.leaf.catchdolls.backpack.activity.GalleyActivity;
import com.leaf.catchdolls.backpack.activity.PrivateLetterActivity;
import com.leaf.catchdolls.backpack.activity.SendLetterActivity;
import com.leaf.catchdolls.backpack.activity.UserProfileActivity;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.pay.LeafPayService;
import com.leaf.catchdolls.utils.CommonUtil;
import com.leaf.catchdolls.view.PullToRefreshRecycleLayout;
import com.leaf.catchdolls.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private final GameServer server = GameServer.get();

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        LoggedInUser.save("我", null);
        // The static timestamp in CommonUtil is zeroed here and again before the second confirm
        // click on the send screen, so a click made earlier is not counted against the next one.
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", 0L);
        // Clearing the singleton makes each test build a new LeafPayService.
        ReflectionHelpers.setStaticField(LeafPayService.class, "sInstance", null);
        com.bumptech.glide.Glide.tearDown(); // images loaded by earlier tests would come from its memory cache
    }

    @After
    public void tearDown() {
        // Puts the payment result back to its default. With that default, a purchase ends in the
        // cancel toast; the letter test sets 0 to get a successful payment.
        WXAPIFactory.payResultForTests = -2;
    }

    /**
     * Opens the profile for the given id, then waits for both first requests and for a non-empty
     * nickname, so callers assert on a screen that has fully loaded.
     */
    private UserProfileActivity profile(int userid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("userid", userid);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        waitUntil(() -> server.last("/collection/iscollection") != null && server.last("/userpic/other-user-list") != null);
        waitUntil(() -> !text(profile, R.id.tv_nick_name).isEmpty());
        return profile;
    }

    /**
     * The root must be an Activity or a View, and the id must name a TextView; anything else
     * throws a ClassCastException.
     */
    private static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The row at a position of a RecyclerView, laid out if needed. */
    private static View row(RecyclerView rv, int position) {
        // An exact 480x2000 measure and layout make the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition returns null and the next call throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView list(Activity a) {
        return ((PullToRefreshRecycleLayout) a.findViewById(R.id.refreshLayout)).getRecyclerView();
    }

    /**
     * Gson compares integral JsonPrimitives by their numeric value, so an id stored as an int
     * still matches the long passed in.
     */
    private static boolean followed(JsonArray follows, long id) {
        return follows.contains(new JsonPrimitive(id));
    }

    @Test
    public void profileLeftBeforeItsAnswerIsStillFilledIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("userid", 20002);
        // The activity is created and destroyed before the server answers. The test then waits for
        // the nickname to show up on the destroyed screen anyway.
        UserProfileActivity left = Robolectric.buildActivity(UserProfileActivity.class, intent).create().destroy().get();
        waitUntil(() -> "抓娃娃小能手".equals(text(left, R.id.tv_nick_name)));
    }

    @Test
    public void followFromProfileIsListedThenUnfollowedAfterConfirm() throws Exception {
        UserProfileActivity p = profile(20003);
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_att).getVisibility());
        p.findViewById(R.id.btn_att).performClick();
        waitUntil(() -> p.findViewById(R.id.btn_atted).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.findViewById(R.id.btn_att).getVisibility());
        // Following sends a POST and adds 20003 to the server's follows array; reopening the
        // profile then shows the followed button.
        assertEquals("POST", server.last("/collection/edit").method);
        assertTrue(followed(server.state().getAsJsonArray("follows"), 20003));
        UserProfileActivity reopened = profile(20003);
        waitUntil(() -> reopened.findViewById(R.id.btn_atted).getVisibility() == View.VISIBLE);

        CollectUserActivity collect = Robolectric.buildActivity(CollectUserActivity.class).setup().get();
        assertEquals("我关注的", text(collect, R.id.title_txt));
        // The list holds two users, 20002 and the newly followed 20003, so 20003 sits at row 1.
        waitUntil(() -> list(collect).getAdapter() != null && list(collect).getAdapter().getItemCount() == 2);
        assertEquals("2", server.last("/collection/list").params.get("type"));
        View row = row(list(collect), 1);
        assertEquals("夹子王", text(row, R.id.tv_name));
        assertEquals("已关注", text(row, R.id.btn_at));

        row.findViewById(R.id.btn_at).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定不再关注此人?", text(confirm.getWindow().getDecorView(), R.id.confirm_content_tv));
        // Clicking the row's button only opens the confirm dialog; no delete request goes out
        // before confirm is pressed.
        assertNull(server.last("/collection/delete"));
        confirm.findViewById(R.id.confirm_btn).performClick();
        // The row is fetched again on every poll because the adapter rebinds it after the delete.
        waitUntil(() -> "+关注".equals(text(row(list(collect), 1), R.id.btn_at)));
        assertFalse(confirm.isShowing());
        assertEquals("20003", server.last("/collection/delete").params.get("collectionid"));
        assertFalse(followed(server.state().getAsJsonArray("follows"), 20003));
        assertTrue(followed(server.state().getAsJsonArray("follows"), 20002));

        // Row 0 is 20002, which is still followed; clicking it opens that user's profile. A new
        // list then shows one entry.
        row(list(collect), 0).performClick();
        assertEquals(20002, waitForStarted(collect).getIntExtra("userid", 0));
        CollectUserActivity again = Robolectric.buildActivity(CollectUserActivity.class).setup().get();
        waitUntil(() -> list(again).getAdapter() != null);
        assertEquals(1, list(again).getAdapter().getItemCount());
    }

    @Test
    public void photoOpensGalleryAtThatPhoto() throws Exception {
        UserProfileActivity p = profile(20002);
        RecyclerView pics = p.findViewById(R.id.rv_picwall);
        waitUntil(() -> pics.getAdapter().getItemCount() == 2);
        // Waits until the avatar has been requested before tapping a photo.
        waitUntil(() -> !server.calls("/img/user-20002.png").isEmpty()); // the avatar
        // Tapping the second photo (position 1) must open the gallery on page index 1, titled 2 of
        // 2. Switching to page 0 updates the title at once.
        row(pics, 1).performClick();
        Intent intent = waitForStarted(p);
        assertEquals(GalleyActivity.class.getName(), intent.getComponent().getClassName());

        GalleyActivity galley = Robolectric.buildActivity(GalleyActivity.class, intent).setup().get();
        waitUntil(() -> "2/2p".equals(text(galley, R.id.title_txt)));
        ViewPager vp = galley.findViewById(R.id.vp);
        assertEquals(1, vp.getCurrentItem());
        waitUntil(() -> !server.calls("/img/pic-2.png").isEmpty());
        vp.setCurrentItem(0);
        assertEquals("1/2p", text(galley, R.id.title_txt));
    }

    /** The billing stand-in's answer, taken from the application as Android would start it. */
    private static void deliverWeChatAnswer() throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, started[0]).setup();
    }

    /**
     * Counts the orders made so far, then picks the row and the dialog's v2 option. It waits until
     * a new order has been created and then delivers the payment answer.
     */
    private void buyWithWeChat(PrivateLetterActivity letter, int position) throws Exception {
        int orders = server.calls("/order/createorder").size();
        row(list(letter), position).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.v2).performClick();
        waitUntil(() -> server.calls("/order/createorder").size() > orders);
        deliverWeChatAnswer();
    }

    @Test
    public void privateLetterIsPaidWithWeChatThenSent() throws Exception {
        UserProfileActivity p = profile(20002);
        p.findViewById(R.id.btn_talk).performClick();
        Intent intent = waitForStarted(p);
        PrivateLetterActivity letter = Robolectric.buildActivity(PrivateLetterActivity.class, intent).setup().get();
        waitUntil(() -> list(letter).getAdapter() != null && list(letter).getAdapter().getItemCount() == 6);
        View fourth = row(list(letter), 3);
        assertEquals("200", text(fourth, R.id.tv_count));
        assertEquals("¥20", text(fourth, R.id.tv_price));

        // With orderRefused set, creating the order fails with a toast, and no pay request
        // follows.
        server.state().addProperty("orderRefused", true);
        row(list(letter), 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.v2).performClick();
        waitUntil(() -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.last("/order/pay"));
        server.state().addProperty("orderRefused", false);

        buyWithWeChat(letter, 3);
        GameServer.Call order = server.last("/order/createorder");
        // The fourth row (position 3) carries price id 4, and the order goes to the profile's user
        // 20002.
        assertEquals("4", order.params.get("coinpriceid"));
        assertEquals("20002", order.params.get("foruserid"));
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled payment starts no activity from the letter screen.
        assertNull(shadowOf(letter).getNextStartedActivity());

        WXAPIFactory.payResultForTests = 0;
        buyWithWeChat(letter, 3);
        Intent send = waitForStarted(letter);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SendLetterActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(20002, send.getIntExtra("touserid", 0));

        SendLetterActivity sender = Robolectric.buildActivity(SendLetterActivity.class, send).setup().get();
        // Confirming with an empty message only shows a prompt toast and sends nothing.
        sender.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入您想发送的一句话...", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("/message/send").isEmpty());

        // The confirm button was clicked just before, so the timestamp is zeroed again to let this
        // second click through.
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", 0L);
        ((EditText) sender.findViewById(R.id.et_msg)).setText("一起抓娃娃");
        sender.findViewById(R.id.btn_confirm).performClick();
        // The send screen finishes after the server stores the message, which is checked as the
        // first entry of the messages array.
        waitUntil(sender::isFinishing);
        assertEquals("20002", server.last("/message/send").params.get("touserid"));
        assertEquals("一起抓娃娃", server.state().getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }
}
