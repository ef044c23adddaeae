/*
 * Drives the coin-recharge and payment screens end to end under Robolectric against the GameServer
 * stub. The WeChat and Alipay SDK classes expose static fields that record the last request and
 * hold the answer to give. setUp clears the singletons an earlier test could have left holding its
 * application, then registers a receiver that collects each pay-finished broadcast into finished.
 * tearDown resets the SDK answers and stops the pay service's worker thread. Helpers open
 * MyCoinActivity and wait for its list, lay the list out so rows exist, and play WeChat's side;
 * each test then checks the orders sent, the broadcast result and the toasts.
 */
package com.leaf.catchdolls.pay;

import static com.leaf.catchdolls.LooperWaits.waitForStarted;
import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.LLPayActivity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.PrivateLetterActivity;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.GoldCoinPriceBean;
import com.leaf.catchdolls.utils.DateUtils;
import com.leaf.catchdolls.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private final GameServer server = GameServer.get();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Every LeafPay.EXTRA_RESULT broadcast, as a screen registered for it receives them. */
    private final List<Intent> finished = new ArrayList<>();

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        // Singletons of an earlier test hold that test's application (and its screens).
        ReflectionHelpers.setStaticField(LeafPayService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Cleared so that a test's assertNull on these fields sees only requests made during that
        // test.
        WXAPIFactory.lastPayReq = null;
        PayTask.lastOrderInfo = null;
        // ButterKnife's click debounce is static and is lifted by a post an earlier test may not have run.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        LoggedInUser.save("pay", null);
        // Registered on the application rather than on a screen, so the broadcast is caught
        // whichever screen sends it; payWithCoupon and payInLLPay read the first entry.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter(LeafPay.ACTION_PAY_FINISHED));
    }

    @After
    public void tearDown() {
        // Puts back the answers that paidWeChatIsBroadcastAndReloads changes; the tests that
        // expect PAY_RESULT_CANCELED set neither field.
        WXAPIFactory.payResultForTests = -2;
        PayTask.resultStatusForTests = "6001";
        // setUp only drops the reference to the old service, so its HandlerThread is quit here;
        // otherwise it would outlive the test.
        LeafPayService service = ReflectionHelpers.getStaticField(LeafPayService.class, "sInstance");
        if (service != null) {
            ReflectionHelpers.<android.os.HandlerThread>getField(service, "mHandlerThread").quitSafely();
        }
    }

    /**
     * couponId goes in as the screen's intent extra. With 0, tapping a package opens LLPayActivity
     * directly; with 1, a choice sheet appears and the coupon is sent with the order. The list
     * loads asynchronously, so this polls until the adapter holds rows.
     */
    private MyCoinActivity openCoins(int couponId) throws Exception {
        Intent intent = new Intent(app, MyCoinActivity.class).putExtra("couponId", couponId);
        MyCoinActivity activity = Robolectric.buildActivity(MyCoinActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * A RecyclerView creates view holders only during layout, so the list is measured and laid out
     * at a fixed 1080x1920 before a holder is requested; a position not laid out gives a null
     * holder here.
     */
    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRow(Activity activity, int position) {
        row(activity, position).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The payment WeChat answers by starting WXPayEntryActivity: built with that intent, as Android would. */
    private void answerWeChat() throws Exception {
        // One-slot array because the lambda can only write into an effectively final holder; it
        // keeps the intent that ended the wait.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
        // Building the screen from the captured intent delivers WeChat's answer, which follows
        // WXAPIFactory.payResultForTests as the two WeChat tests show.
        Robolectric.buildActivity(WXPayEntryActivity.class, started[0]).setup();
    }

    /** MyCoinActivity with a coupon: a package, the bottom sheet's WeChat choice, WeChat's answer. */
    private Intent payWithCoupon(MyCoinActivity activity) throws Exception {
        tapRow(activity, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.v2).performClick();
        assertFalse(sheet.isShowing());
        answerWeChat();
        // The broadcast may come after WXPayEntryActivity is built, so this waits rather than
        // reading finished at once.
        waitUntil(() -> !finished.isEmpty());
        return finished.get(0);
    }

    @Test
    public void listsPackagesAndExpiry() throws Exception {
        // endtime is read from the server state when the screen loads, so it is set before
        // openCoins; the second opening below picks up the changed value.
        server.state().addProperty("endtime", 1893427200L);
        MyCoinActivity activity = openCoins(0);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount()); // the type-3 rows only
        View row = row(activity, 1);
        assertEquals("500币", text(row, R.id.tv_count));
        assertEquals("¥50", text(row, R.id.tv_price));
        TextView expiry = activity.findViewById(R.id.tv_balance);
        waitUntil(() -> expiry.length() > 0);
        // Compared with DateUtils.timestamp2Date's own output, so the expected text follows the
        // test machine's locale and time zone rather than a fixed string.
        assertEquals(DateUtils.timestamp2Date(1893427200L), expiry.getText().toString());

        // An endtime of 0 must show the expired text instead of a date.
        server.state().addProperty("endtime", 0);
        MyCoinActivity expired = openCoins(0);
        TextView none = expired.findViewById(R.id.tv_balance);
        waitUntil(() -> none.length() > 0);
        assertEquals("已到期", none.getText().toString());
    }

    @Test
    public void weekAndMonthCards() throws Exception {
        // Entry 1 of the stub's prices array is the month card; a lockmessage on it makes the card
        // refuse the purchase.
        JsonObject month = server.state().getAsJsonArray("prices").get(1).getAsJsonObject();
        month.addProperty("lockmessage", "本月已购买");
        MyCoinActivity activity = openCoins(0);
        assertEquals("¥18", text(activity.getWindow().getDecorView(), R.id.tv_price));
        assertEquals("¥60", text(activity.getWindow().getDecorView(), R.id.tv_price_month));

        activity.findViewById(R.id.layout_month_coin).performClick();
        assertEquals("本月已购买", ShadowToast.getTextOfLatestToast());
        // A locked card shows its lockmessage as a toast and starts no payment screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowLooper.idleMainLooper(); // ButterKnife's click debounce
        // Without the idle above, the debounce left by the month click would swallow this click.
        activity.findViewById(R.id.layout_week_coin).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LLPayActivity.class.getName(), next.getComponent().getClassName());
        // The chosen price reaches LLPayActivity as the parcelable extra mChoosedPrice.
        GoldCoinPriceBean week = next.getParcelableExtra("mChoosedPrice");
        assertEquals("周卡", week.name);
    }

    @Test
    public void packageWithoutCouponPaysInLLPay() throws Exception {
        MyCoinActivity coins = openCoins(0);
        tapRow(coins, 0);
        Intent next = waitForStarted(coins);
        assertEquals(LLPayActivity.class.getName(), next.getComponent().getClassName());

        LLPayActivity pay = Robolectric.buildActivity(LLPayActivity.class, next).setup().get();
        assertEquals("200币", text(pay.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("¥20", text(pay.getWindow().getDecorView(), R.id.tv_price));
        pay.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> WXAPIFactory.lastPayReq != null);

        // Row 0's package is price id 4. producttype 1 and the absence of usercouponid mark a coin
        // purchase without a coupon.
        Map<String, String> order = server.last("/order/createorder").params;
        assertEquals("4", order.get("coinpriceid"));
        assertEquals("1", order.get("producttype"));
        assertFalse(order.containsKey("usercouponid"));
        String orderid = server.last("/order/pay").params.get("orderid");
        // Ties the WeChat request to the paid order: its prepayId must be that orderid prefixed
        // with wx.
        assertEquals("wx" + orderid, WXAPIFactory.lastPayReq.prepayId);
    }

    @Test
    public void unpaidWeChatIsBroadcastCancelled() throws Exception {
        MyCoinActivity activity = openCoins(1);
        // Counted after the first load, so the check below can tell whether another load followed.
        int loads = server.calls("/goldcoinprice/list").size();
        Intent result = payWithCoupon(activity);

        // couponId 1 from the intent is sent as usercouponid when the order is created.
        assertEquals("1", server.last("/order/createorder").params.get("usercouponid"));
        assertEquals(1, server.calls("/order/pay").size());
        assertEquals(LeafPay.PAY_RESULT_CANCELED, result.getIntExtra(LeafPay.EXTRA_RESULT, 0));
        // Runs four seconds of main-looper time so any delayed reload would have fired; after a
        // cancelled payment the price list must not be fetched again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(loads, server.calls("/goldcoinprice/list").size());
    }

    @Test
    public void paidWeChatIsBroadcastAndReloads() throws Exception {
        // 0 makes WeChat report success for this test; tearDown restores the answer the other
        // tests use.
        WXAPIFactory.payResultForTests = 0;
        MyCoinActivity activity = openCoins(1);
        int loads = server.calls("/goldcoinprice/list").size();
        Intent result = payWithCoupon(activity);

        assertEquals(LeafPay.PAY_RESULT_OK, result.getIntExtra(LeafPay.EXTRA_RESULT, -1));
        assertEquals(server.last("/order/pay").params.get("orderid"), result.getStringExtra(LeafPay.EXTRA_OREDRNO));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // A successful payment leads to another price-list fetch; the request may still be in
        // flight after the idle, so it is polled for.
        waitUntil(() -> server.calls("/goldcoinprice/list").size() > loads);
    }

    @Test
    public void refusedOrderShowsFailure() throws Exception {
        // With orderRefused set, the order step fails: the screen shows a toast, and neither
        // /order/pay nor a WeChat request may follow.
        server.state().addProperty("orderRefused", true);
        MyCoinActivity activity = openCoins(1);
        tapRow(activity, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.v2).performClick();
        waitUntil(() -> "创建订单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.calls("/order/pay").isEmpty());
        assertNull(WXAPIFactory.lastPayReq);
    }

    /** The second package paid in LLPayActivity: the result it broadcasts. */
    private int payInLLPay() throws Exception {
        // Row 1 with couponId 0 goes through LLPayActivity; the result defaults to 0 if the
        // broadcast carries no EXTRA_RESULT.
        MyCoinActivity coins = openCoins(0);
        tapRow(coins, 1);
        LLPayActivity pay = Robolectric.buildActivity(LLPayActivity.class, waitForStarted(coins)).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> !finished.isEmpty());
        return finished.get(0).getIntExtra(LeafPay.EXTRA_RESULT, 0);
    }

    @Test
    public void refusedPayIsBroadcastAsError() throws Exception {
        // payRefused fails the pay step after the order exists: the result is PAY_RESULT_ERROR
        // with a toast, and WeChat is never called.
        server.state().addProperty("payRefused", true);
        assertEquals(LeafPay.PAY_RESULT_ERROR, payInLLPay());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.lastPayReq);
    }

    @Test
    public void failedPayRequestIsBroadcastAsError() throws Exception {
        // An HTTP 500 on /order/pay, set through the failing map, must end the same way as a
        // refused payment.
        server.state().getAsJsonObject("failing").addProperty("/order/pay", 500);
        assertEquals(LeafPay.PAY_RESULT_ERROR, payInLLPay());
    }

    @Test
    public void alipayAnswersCancelled() throws Exception {
        // Alipay is reached from the private-letter screen; touserid goes out as foruserid on the
        // order.
        Intent intent = new Intent(app, PrivateLetterActivity.class).putExtra("touserid", 20002);
        PrivateLetterActivity activity = Robolectric.buildActivity(PrivateLetterActivity.class, intent).setup().get();
        // Waits for the screen's data to load before tapping row 3, whose choice sheet offers v1
        // for this payment.
        waitUntil(() -> !activity.mDataList.isEmpty());
        tapRow(activity, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.v1).performClick();
        waitUntil(() -> !finished.isEmpty());

        assertEquals("20002", server.last("/order/createorder").params.get("foruserid"));
        String orderid = server.last("/order/pay").params.get("orderid");
        // The order string handed to PayTask must carry the paid orderid as out_trade_no.
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=" + orderid));
        assertEquals(LeafPay.PAY_RESULT_CANCELED, finished.get(0).getIntExtra(LeafPay.EXTRA_RESULT, 0));
        // The toast may appear after the broadcast, so it is polled for separately.
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
    }
}
