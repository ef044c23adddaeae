/*
 * Drives GameDollActivity under Robolectric, with the shadow DollEngine replacing the static
 * native setDollWinRate so every call's rate, remaining time and flag is recorded as one string.
 * Tests change GameServer state (the games entry at index 1, coins, rightseconds, failing
 * endpoints) and open the activity with that game as its GameBean. They then call the static
 * callbacks startGameByNative and setResultByNative as the engine would. Checks read the server's
 * recorded calls and socket frames, fragments found by tag and view text. open waits for the
 * myCoin field, read by reflection, to be set; startRound adds one tick of the time pass and waits
 * for a second /userrights/getByUserId call.
 */
package com.leaf.catchdolls.game;

import static com.leaf.catchdolls.LooperWaits.waitForStarted;
import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.Html5Activity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.MyCouponsActivity;
import com.leaf.catchdolls.backpack.activity.MySpoilsActivity;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.home.fragment.RankFragment;
import com.leaf.catchdolls.model.GameBean;
import com.leaf.catchdolls.pay.LeafPay;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;

import java.util.ArrayList;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

/** The speed-mode doll game: the engine's callbacks are called here as the engine would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDollTest.DollEngine.class)
public class GameDollTest {

    /** Records what the screen hands the engine through its native setDollWinRate (rate, remaining time, free). */
    @Implements(GameDollActivity.class)
    public static class DollEngine extends ShadowActivity {
        /**
         * Static, so it outlives each activity; setUp clears it before every test.
         */
        static final List<String> params = new ArrayList<>();

        @Implementation
        protected static void setDollWinRate(int winRate, int remainTime, boolean hasTime) {
            // Calls are kept in order as "rate,time,flag", for example "40,-1,false".
            params.add(winRate + "," + remainTime + "," + hasTime);
        }
    }

    private final GameServer server = GameServer.get();
    private ActivityController<GameDollActivity> controller;
    private GameDollActivity doll;

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        LoggedInUser.save("小明", null);
        // Every source gets a default MediaInfo, so any MediaPlayer the activity prepares accepts
        // its data source under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        DollEngine.params.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private JsonObject room() {
        // Returns the live JsonObject inside the server state, so addProperty on it changes what
        // the server answers afterwards.
        return server.state().getAsJsonArray("games").get(1).getAsJsonObject();
    }

    /** Opens the doll game as the home grid does and waits for the time pass (MyCoinEvent). */
    private void open() throws Exception {
        // The bean is a snapshot of the JSON at this moment; later changes to room() reach only
        // the server's answers.
        GameBean bean = GsonUtils.fromJson(room().toString(), GameBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDollActivity.class).putExtra("room", bean);
        controller = Robolectric.buildActivity(GameDollActivity.class, intent).setup();
        doll = controller.get();
        // myCoin is set once the time pass has arrived; read by reflection because the field is
        // private.
        waitUntil(() -> ReflectionHelpers.getField(doll, "myCoin") != null);
    }

    private String text(int id) {
        return ((TextView) doll.findViewById(id)).getText().toString();
    }

    /** Opens the game with time left, lets the pass tick once and starts a round as the engine does. */
    private void startRound() throws Exception {
        open();
        // One second passes so the time pass has ticked before the round starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GameDollActivity.startGameByNative(1);
        // The second getByUserId call is the cue that the work following the start has run.
        waitUntil(() -> server.calls("/userrights/getByUserId").size() == 2);
    }

    @Test
    public void openingLoadsRateConnectsAndShowsPlayer() throws Exception {
        // With music turned off, no MediaPlayer is created, which the last assertion relies on.
        SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putBoolean("setting_music", false);
        // The bean is parsed before winningrate turns to 55, so the intent carries the old rate,
        // 40, while /game/get answers 55.
        GameBean bean = GsonUtils.fromJson(room().toString(), GameBean.class);
        room().addProperty("winningrate", 55);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDollActivity.class).putExtra("room", bean);
        controller = Robolectric.buildActivity(GameDollActivity.class, intent).setup();
        doll = controller.get();

        // The first call uses the intent's rate, 40, with time -1 and flag false; the rate from
        // /game/get follows as a second call.
        assertEquals("40,-1,false", DollEngine.params.get(0));
        waitUntil(() -> DollEngine.params.contains("55,-1,false"));
        assertEquals("2", server.last("/game/get").params.get("id"));
        // The room socket's path combines the game id, 2, and the user id, 10001.
        waitUntil(() -> server.connected("/game-2/10001"));
        assertEquals("小明", text(R.id.tv_name));
        assertEquals("ID:10001", text(R.id.tv_id));
        // The field stays null because music was turned off above.
        assertNull(ReflectionHelpers.getField(doll, "mediaPlayer"));
    }

    @Test
    public void engineStartSendsRateAndRefreshesCoins() throws Exception {
        room().addProperty("winningrate", 55);
        startRound();
        GameServer.Call start = server.last("/game/start");
        // /game/start carries the game id and the rate /game/get returned, 55 here rather than the
        // intent's 40.
        assertEquals("2", start.params.get("gameid"));
        assertEquals("55", start.params.get("winningrate"));
        // The room is told of the start through its socket.
        waitUntil(() -> server.received("/game-2/").contains("{\"method\":\"start_game\"}"));
    }

    @Test
    public void engineStartWithoutTimeOpensRecharge() throws Exception {
        // Zero seconds of time pass: the start goes straight to recharge and no /game/start is
        // sent.
        server.state().addProperty("rightseconds", 0);
        open();
        GameDollActivity.startGameByNative(1);
        assertEquals(MyCoinActivity.class.getName(), waitForStarted(doll).getComponent().getClassName());
        assertNull(server.last("/game/start"));
    }

    @Test
    public void serverRefusalForBalanceOpensRecharge() throws Exception {
        // Here time is left but the balance is zero: /game/start is sent, and the server's refusal
        // leads to recharge.
        server.state().addProperty("coins", 0);
        open();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GameDollActivity.startGameByNative(1);
        assertEquals(MyCoinActivity.class.getName(), waitForStarted(doll).getComponent().getClassName());
        assertNotNull(server.last("/game/start"));
    }

    @Test
    public void catchShowsGiftAndSendsAward() throws Exception {
        startRound();
        // Reports a caught result; only the boolean is asserted on here.
        GameDollActivity.setResultByNative(3, true);
        waitUntil(() -> doll.getSupportFragmentManager().findFragmentByTag("result") != null);
        assertEquals("1", server.last("/game/end").params.get("is_catch"));
        // playid 1 is the play that /game/start opened for this round.
        assertEquals("1", server.last("/game/end").params.get("playid"));
        Fragment result = doll.getSupportFragmentManager().findFragmentByTag("result");
        // The view is read only once the fragment is resumed, when getView() is no longer null.
        waitUntil(() -> result.isResumed());
        assertEquals("兔子抱枕", ((TextView) result.getView().findViewById(R.id.tv_gift_name)).getText().toString());
        // The award goes to the room socket with the gift and the player's name; the banner below
        // shows it once the server relays it back.
        waitUntil(() -> server.received("/game-2/").stream().anyMatch(s -> s.contains("兔子抱枕") && s.contains("小明")));
        // the server relays the award to the room: the banner shows it
        waitUntil(() -> text(R.id.tv_award).equals("恭喜小明获得兔子抱枕"));
    }

    @Test
    public void catchAfterFailedDetailShowsGiftAndTakesTheNewRate() throws Exception {
        // /game/get answers 500 while the round is opened, so the screen starts from the intent's
        // rate.
        server.state().getAsJsonObject("failing").addProperty("/game/get", 500);
        startRound();
        // The rate is raised after the start; the assertion below needs 55 to reach setDollWinRate
        // after the catch.
        room().addProperty("winningrate", 55);
        GameDollActivity.setResultByNative(3, true);
        waitUntil(() -> DollEngine.params.stream().anyMatch(p -> p.startsWith("55,")));
        assertNotNull(doll.getSupportFragmentManager().findFragmentByTag("result"));
    }

    @Test
    public void rankingScreenRecreatedKeepsOneList() {
        ActivityController<RankingWinnersActivity> ranking = Robolectric.buildActivity(RankingWinnersActivity.class).setup();
        ranking.recreate();
        // Recreating the activity restores its fragments, and the count proves no second
        // RankFragment is added alongside the restored one.
        assertEquals(1, ranking.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RankFragment).count());
        ranking.pause().stop().destroy();
    }

    @Test
    public void missSendsNoCatchAndShowsNothing() throws Exception {
        startRound();
        GameDollActivity.setResultByNative(3, false);
        waitUntil(() -> server.last("/game/end") != null);
        assertEquals("0", server.last("/game/end").params.get("is_catch"));
        // The real-time pause gives answers arriving off the main thread time to post, and the
        // idle then runs them, so the assertNull comes after any result would have shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(doll.getSupportFragmentManager().findFragmentByTag("result"));
    }

    @Test
    public void timePassCountsDown() throws Exception {
        server.state().addProperty("rightseconds", 90);
        open();
        View pass = doll.findViewById(R.id.rl_countdown);
        assertEquals(View.VISIBLE, pass.getVisibility());
        // 90 seconds show as minutes and seconds: 1 minute 30 seconds, then 1 minute 29 after one
        // tick.
        assertEquals("1分30秒", text(R.id.tv_countdown));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1分29秒", text(R.id.tv_countdown));
        // 89 more ticks make 90 in all; at zero the pass is hidden as INVISIBLE, not GONE.
        for (int i = 0; i < 89; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(View.INVISIBLE, pass.getVisibility());
    }

    @Test
    public void sideButtonsAndPayFinished() throws Exception {
        open();
        // ids and screens are paired by index: each button must open the screen at the same
        // position.
        int[] ids = {R.id.btn_add, R.id.btn_exchange, R.id.iv_prize_exchange, R.id.iv_prize_detail,
                R.id.iv_prize_award, R.id.iv_prize_ranking};
        Class<?>[] screens = {MyCoinActivity.class, MyCouponsActivity.class, MyCouponsActivity.class,
                Html5Activity.class, MySpoilsActivity.class, RankingWinnersActivity.class};
        for (int i = 0; i < ids.length; i++) {
            doll.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
            Intent next = shadowOf(doll).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == Html5Activity.class) {
                // The prize page is for gift 2, this game's gift.
                assertTrue(next.getStringExtra("url").endsWith("/gift/details.html?id=2"));
            }
        }

        // 7200 seconds show as hours and minutes, 2 hours 0 minutes, so the text differs from the
        // earlier format.
        server.state().addProperty("rightseconds", 7200);
        // The pay-finished broadcast makes the screen ask the server for its time again, which is
        // now 7200.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LeafPay.ACTION_PAY_FINISHED)
                .putExtra(LeafPay.EXTRA_RESULT, LeafPay.PAY_RESULT_OK));
        waitUntil(() -> text(R.id.tv_countdown).equals("2小时0分"));
    }
}
