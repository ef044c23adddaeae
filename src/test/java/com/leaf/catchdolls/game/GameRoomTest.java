/*
 * Drives GameRoomActivity, the live claw-machine room, under Robolectric against GameServer. The
 * server records HTTP calls and frames on the /room-101/ room socket and the /claw/ control
 * socket, and pushes room frames in. TXLivePlayer records the stream URLs it starts, so tests see
 * both cameras playing. open builds the room from the first game in the server state and waits for
 * both videos, the balance and the first room-socket frame; start presses start and waits for the
 * countdown. hold and idleFrames move the main looper clock in fixed steps, so touches, timers and
 * animations run in a set order. tearDown runs what is still posted before destroying the
 * activity.
 */
package com.leaf.catchdolls.game;

import static com.leaf.catchdolls.LooperWaits.waitForStarted;
import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.MySpoilsActivity;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.game.fragment.GameResultFragment;
import com.leaf.catchdolls.model.GameBean;
import com.pridatra.wawajisdk.core.XHLiveManager;
import com.pridatra.wawajisdk.core.XHLivePlayer;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {

    private final GameServer server = GameServer.get();
    private ActivityController<GameRoomActivity> controller;
    private GameRoomActivity room;

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        // startedUrls is static, so it is cleared to count only this test's streams.
        TXLivePlayer.startedUrls.clear();
        // Robolectric's MediaPlayer plays only sources it was told about: the room's sounds last 0.1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The avatar URL points at the server, so image loads stay local.
        LoggedInUser.save("我", server.url() + "/img/user-10001.png");
    }

    @After
    public void tearDown() {
        // Runs what is still posted, among it ButterKnife's re-enabling of clicks after the last one.
        ShadowLooper.idleMainLooper();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The real-machine room 1 (roomid 101) as the home grid starts it: its GameBean under "room". */
    private Intent intent() {
        // The first game, room 101, is copied into a new GameBean.
        GameBean bean = new Gson().fromJson(server.state().getAsJsonArray("games").get(0), GameBean.class);
        bean.collectionid = bean.id; // as /game/list gives it
        return new Intent(RuntimeEnvironment.getApplication(), GameRoomActivity.class).putExtra("room", bean);
    }

    /** Opens the room and waits until the videos play, the balance is known and the room socket told who is there. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(GameRoomActivity.class, intent()).setup();
        room = controller.get();
        // All three are needed: two started streams, myCoin set, and the onlook count drawn from
        // the room socket's first frame.
        waitUntil(() -> TXLivePlayer.startedUrls.size() == 2 && ReflectionHelpers.getField(room, "myCoin") != null
                && "1人\n围观".equals(((TextView) view(R.id.tv_onlook_count)).getText().toString()));
    }

    private <T extends View> T view(int id) {
        // The result type is inferred at each call, so no cast is written.
        return room.findViewById(id);
    }

    /** Starts a round and waits until the coin was inserted (the countdown shows). */
    private void start() throws Exception {
        view(R.id.btn_start).performClick();
        // The countdown only appears after the coin was accepted, so it marks the end of the start
        // sequence.
        waitUntil(() -> view(R.id.tv_countdown).getVisibility() == View.VISIBLE);
    }

    /** The operations of the control frames the claw socket received, in order. */
    private List<String> operations() {
        List<String> ops = new ArrayList<>();
        // Frames other than control, such as insert_coins, are skipped; for example
        // {"method":"control","params":{"operation":"l"}} adds "l".
        for (String frame : server.received("/claw/")) {
            JsonObject msg = new JsonParser().parse(frame).getAsJsonObject();
            if ("control".equals(msg.get("method").getAsString())) {
                ops.add(msg.getAsJsonObject("params").get("operation").getAsString());
            }
        }
        return ops;
    }

    private void hold(int buttonId) {
        View button = view(buttonId);
        // A press is DOWN, 300 ms held, UP, then 300 ms more, so the release frame goes out before
        // the next press.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Moves the clock on frame by frame, so an animation runs through its frames. */
    private static void idleFrames(int millis) {
        // 20 ms steps: 2000 ms means 100 steps, each giving the paused choreographer one frame.
        for (int t = 0; t < millis; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private DialogFragment result() {
        // Null until the result dialog has been added.
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("result");
    }

    private void grabAndWaitForResult() throws Exception {
        view(R.id.btn_go).performClick();
        // The fragment alone is not enough; the wait ends once its dialog is showing.
        waitUntil(() -> result() != null && result().getDialog() != null && result().getDialog().isShowing());
    }

    @Test
    public void openingRoomLoadsDetailPlaysBothCamerasAndShowsRoomState() throws Exception {
        open();
        // The detail is loaded for game id 1.
        assertEquals("1", server.last("/game/get").params.get("id"));
        // Main camera first, then the side one, both named after room 101.
        assertEquals(Arrays.asList("rtmp://127.0.0.1/live/101-main", "rtmp://127.0.0.1/live/101-side"),
                TXLivePlayer.startedUrls);
        // Favourite state comes from /collection/iscollection and shows as iv_collect selected.
        waitUntil(() -> server.last("/collection/iscollection") != null && view(R.id.iv_collect).isSelected());
        assertEquals("10币/次", ((TextView) view(R.id.tv_coin)).getText().toString());

        // A frame with user 20002 playing, status 3, and three users.
        server.push("/room-101/", "{\"roomid\":\"101\",\"gameid\":\"1\",\"playuserid\":20002,\"status\":3,\"users\":["
                + "{\"id\":20002,\"name\":\"抓娃娃小能手\",\"img\":\"\"},{\"id\":20003,\"name\":\"夹子王\",\"img\":\"\"},"
                + "{\"id\":10001,\"name\":\"我\",\"img\":\"\"}]}");
        // The player card shows the player's name, the onlook count and list show 2, and start is
        // disabled while someone plays.
        waitUntil(() -> view(R.id.cv_game_user).getVisibility() == View.VISIBLE);
        assertEquals("抓娃娃小能手", ((TextView) view(R.id.tv_name)).getText().toString());
        assertEquals("2人\n围观", ((TextView) view(R.id.tv_onlook_count)).getText().toString());
        assertEquals(2, ((RecyclerView) view(R.id.rv_onlook)).getAdapter().getItemCount());
        assertFalse(view(R.id.btn_start).isEnabled());

        // No player, status 1 and no users: the card hides, start is enabled again and the count
        // reads 0.
        server.push("/room-101/", "{\"roomid\":\"101\",\"gameid\":\"1\",\"playuserid\":0,\"status\":1,\"users\":[]}");
        waitUntil(() -> view(R.id.cv_game_user).getVisibility() == View.GONE);
        assertTrue(view(R.id.btn_start).isEnabled());
        assertEquals("0人\n围观", ((TextView) view(R.id.tv_onlook_count)).getText().toString());
    }

    @Test
    public void favouritingTheRoomIsSentAndShown() throws Exception {
        // An empty favourites array makes iscollection report the room as not favourited.
        server.state().add("favourites", new JsonArray());
        open();
        waitUntil(() -> server.last("/collection/iscollection") != null);
        // Runs the posted answer before isSelected is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(view(R.id.iv_collect).isSelected());

        view(R.id.iv_collect).performClick();
        waitUntil(() -> view(R.id.iv_collect).isSelected());
        // collectionid is the intent bean's collectionid, set to its id, 1; type 1 is what a
        // favouriting sends.
        assertEquals("1", server.last("/collection/edit").params.get("collectionid"));
        assertEquals("1", server.last("/collection/edit").params.get("type"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The server state now holds the room among its favourites.
        assertTrue(server.state().getAsJsonArray("favourites").toString().contains("1"));
    }

    @Test
    public void startInsertsCoinAndShowsCountdownAndControls() throws Exception {
        open();
        start();
        // Exactly one start per press.
        assertEquals(1, server.calls("/game/start").size());
        assertEquals("1", server.last("/game/start").params.get("gameid"));
        assertEquals("101", server.last("/game/into_room").params.get("roomid"));
        // The first claw-socket frame inserts the coin.
        assertTrue(server.received("/claw/").get(0).contains("\"insert_coins\""));
        // A round starts at 30 on the countdown.
        assertEquals("30", ((TextView) view(R.id.tv_countdown)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.rl_play).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.avRootView).getVisibility());
        // The room socket is told the game started.
        waitUntil(() -> server.received("/room-101/").contains("{\"method\":\"start_game\"}"));
    }

    @Test
    public void startWithoutCoinsOpensRecharge() throws Exception {
        // With no coins, start goes to recharge without entering the room.
        server.state().addProperty("coins", 0);
        open();
        view(R.id.btn_start).performClick();
        Intent next = waitForStarted(room);
        assertEquals(MyCoinActivity.class.getName(), next.getComponent().getClassName());
        assertNull(server.last("/game/into_room"));
        // The controls stay hidden and start stays visible.
        assertEquals(View.GONE, view(R.id.rl_play).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_start).getVisibility());
    }

    @Test
    public void directionsSendPressAndReleaseAndGoGrabs() throws Exception {
        open();
        start();
        hold(R.id.btn_left);
        // Each press and release gives two operations: left is "l" then "lr".
        waitUntil(() -> operations().size() == 2);
        hold(R.id.btn_up);
        waitUntil(() -> operations().size() == 4);
        assertEquals(Arrays.asList("l", "lr", "u", "ur"), operations());

        // The side camera sees the machine a quarter turn round: PlayerManager remaps the directions.
        view(R.id.fl_camera).performClick();
        // After the switch, left goes out as d, down as r, right as u and up as l, each followed
        // by its release.
        hold(R.id.btn_left);
        hold(R.id.btn_down);
        hold(R.id.btn_right);
        hold(R.id.btn_up);
        waitUntil(() -> operations().size() == 12);
        assertEquals(Arrays.asList("d", "dr", "r", "rr", "u", "ur", "l", "lr"), operations().subList(4, 12));

        // Go sends a single "g" and disables itself for the rest of the round.
        view(R.id.btn_go).performClick();
        waitUntil(() -> operations().size() == 13);
        assertEquals("g", operations().get(12));
        assertFalse(view(R.id.btn_go).isEnabled());
    }

    @Test
    public void cameraTapBeforeTheVideoIsReadyIsIgnored() throws Exception {
        // Only create() runs, so no video has started and the activity is not yet visible.
        controller = Robolectric.buildActivity(GameRoomActivity.class, intent()).create();
        room = controller.get();
        int position = XHLiveManager.getInstance().getCameraPosition();
        view(R.id.fl_camera).performClick(); // threw NullPointerException while the video sign was awaited
        // The tap leaves the camera position unchanged.
        assertEquals(position, XHLiveManager.getInstance().getCameraPosition());
        controller.start().resume().visible(); // once shown, ButterKnife takes clicks again
        waitUntil(() -> TXLivePlayer.startedUrls.size() == 2); // the videos start in this test, not the next
    }

    @Test
    public void refusedCoinReturnsToStartWithoutCountdown() throws Exception {
        // With coinRefused set, the server refuses the coin with this message, which the screen
        // toasts.
        server.state().addProperty("coinRefused", "投币失败");
        open();
        view(R.id.btn_start).performClick();
        waitUntil(() -> "投币失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.tv_countdown).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_play).getVisibility());
        // After the refusal the room is told the game ended.
        waitUntil(() -> server.received("/room-101/").contains("{\"method\":\"end_game\"}"));
    }

    @Test
    public void failedDetailStopsTheLoading() throws Exception {
        server.state().getAsJsonObject("failing").addProperty("/game/get", 500);
        controller = Robolectric.buildActivity(GameRoomActivity.class, intent()).setup();
        room = controller.get();
        // mProgressDialog, read by reflection, is the loading dialog shown while the detail loads.
        Dialog loading = ReflectionHelpers.getField(room, "mProgressDialog");
        // The 500 on /game/get must still dismiss it.
        waitUntil(() -> shadowOf(loading).hasBeenDismissed());
    }

    /** The player takes one stream, as its initPlayer allows: no step may touch the missing one. */
    @Test
    public void livePlayerWithOnlyTheMainStreamPlaysPausesResumesAndStops() {
        TXCloudVideoView main = new TXCloudVideoView(RuntimeEnvironment.getApplication());
        // null stands for the side view, so only one view is set up.
        XHLivePlayer player = XHLivePlayer.getInstance().setVideoView(main, null);
        player.initPlayer(RuntimeEnvironment.getApplication(), "rtmp://127.0.0.1/live/101-main", null).play();
        player.pause();
        player.resume();
        player.destroy();
        // Only the main URL was started, once.
        assertEquals(Arrays.asList("rtmp://127.0.0.1/live/101-main"), TXLivePlayer.startedUrls);
    }

    @Test
    public void resultWithoutEndAnswerStillOpensPrizes() throws Exception {
        open(); // the room's videos start before it closes, not in the next test
        GameResultFragment dialog = new GameResultFragment();
        // A caught result with no end answer, null here.
        dialog.setResult(null, true);
        dialog.show(room.getSupportFragmentManager(), "result");
        ShadowLooper.idleMainLooper();
        dialog.getDialog().findViewById(R.id.btn_check_gift).performClick();
        // The button still opens the prize list.
        assertEquals(MySpoilsActivity.class.getName(), waitForStarted(room).getComponent().getClassName());
    }

    @Test
    public void caughtResultEndsGameShowsPrizeAndTellsTheRoom() throws Exception {
        open();
        start();
        grabAndWaitForResult();
        // The caught round ends with is_catch 1 for game 1.
        assertEquals("1", server.last("/game/end").params.get("is_catch"));
        assertEquals("1", server.last("/game/end").params.get("gameid"));
        assertEquals("1", server.last("/game/end").params.get("playid")); // the play /game/start opened
        TextView giftName = result().getDialog().findViewById(R.id.tv_gift_name);
        assertEquals("小熊玩偶", giftName.getText().toString());

        // The award frame is the last one the room socket received.
        waitUntil(() -> server.received("/room-101/").toString().contains("awardInfo"));
        String award = server.received("/room-101/").get(server.received("/room-101/").size() - 1);
        JsonObject sent = new JsonParser().parse(award).getAsJsonObject();
        // It names the gift and the player, "我" as saved in setUp.
        assertEquals("小熊玩偶", sent.getAsJsonObject("awardInfo").get("name").getAsString());
        assertEquals("我", sent.getAsJsonObject("userInfo").get("name").getAsString());
        // After a result the controls give way to the start button again.
        assertEquals(View.VISIBLE, view(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_play).getVisibility());

        result().getDialog().findViewById(R.id.btn_check_gift).performClick();
        assertEquals(MySpoilsActivity.class.getName(), waitForStarted(room).getComponent().getClassName());
    }

    @Test
    public void missedResultShowsFailDialogAndPlaysAgain() throws Exception {
        // With catch false the server reports a miss.
        server.state().addProperty("catch", false);
        open();
        start();
        grabAndWaitForResult();
        assertEquals("0", server.last("/game/end").params.get("is_catch"));
        TextView again = result().getDialog().findViewById(R.id.btn_check_gift);
        // The fail dialog's button offers another round with a 5 s count.
        assertEquals("再来一局 5s", again.getText().toString());
        // A miss sends no award to the room.
        assertFalse(server.received("/room-101/").toString().contains("awardInfo"));

        again.performClick();
        // The second round repeats the whole start: /game/start and into_room twice each, and the
        // countdown again.
        waitUntil(() -> server.calls("/game/start").size() == 2 && view(R.id.tv_countdown).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.rl_play).getVisibility());
        assertEquals(2, server.calls("/game/into_room").size());
    }

    @Test
    public void awardOnRoomSocketSlidesWinnerBannerIn() throws Exception {
        open();
        ShadowChoreographer.setPaused(true); // animation frames only as the clock is moved on
        // An award frame for user 20003 slides the winner banner in.
        server.push("/room-101/", "{\"userInfo\":{\"id\":20003,\"name\":\"夹子王\",\"img\":\"\"},"
                + "\"awardInfo\":{\"id\":2,\"name\":\"兔子抱枕\",\"imgurl\":\"\"}}");
        waitUntil(() -> view(R.id.rl_award).getVisibility() == View.VISIBLE);
        assertEquals("恭喜夹子王获得兔子抱枕", ((TextView) view(R.id.tv_award)).getText().toString());
        // After 2 s the banner is still showing with a positive left margin, so it is still
        // moving.
        idleFrames(2000);
        assertEquals(View.VISIBLE, view(R.id.rl_award).getVisibility());
        assertTrue(((FrameLayout.LayoutParams) view(R.id.rl_award).getLayoutParams()).leftMargin > 0);
        // 2.5 s more and the animation has ended with the banner GONE.
        idleFrames(2500);
        assertEquals(View.GONE, view(R.id.rl_award).getVisibility());
    }

    @Test
    public void tabsShowGiftPageAndRecentCatches() throws Exception {
        open();
        TabLayout tabs = view(R.id.tab_layout);
        // Two tabs: gift details and recent catches.
        assertEquals(2, tabs.getTabCount());
        assertEquals("礼物详情", tabs.getTabAt(0).getText().toString());
        assertEquals("最近抓中记录", tabs.getTabAt(1).getText().toString());
        WebView web = room.findViewById(R.id.webview);
        // The gift page loads the server's details for gift 1.
        assertEquals(server.url() + "/gift/details.html?id=1", shadowOf(web).getLastLoadedUrl());

        tabs.getTabAt(1).select();
        // The history list is only requested once the second tab is selected.
        waitUntil(() -> server.last("/gameplayhistory/list") != null);
        assertEquals("1", server.last("/gameplayhistory/list").params.get("gameid"));
        // The request filters by game 1 and result 1.
        assertEquals("1", server.last("/gameplayhistory/list").params.get("result"));
        RecyclerView list = room.findViewById(R.id.rv_histroy_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The RecyclerView only adds child rows when laid out, so it is measured and laid out by
        // hand at 480 by 800.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertNotNull(list.getChildAt(1));
        // The second row is the catch by 20003's name.
        assertEquals("夹子王", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }
}
