/*
 * Robolectric tests cover the balloon game screen, with a shadow in place of its native
 * setBalloonWinRate that records each call. The tests act as the game engine by calling the
 * screen's static startGameByNative and setResultByNative. setUp copies the third game from the
 * server state into the intent before raising that game's rate on the server to 65. The recorded
 * rates therefore show which copy the screen used. Each test waits until the coin balance has
 * loaded and the room socket is connected, and tearDown takes the activity through to destroy.
 */
package com.leaf.catchdolls.game;

import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.GameBean;
import com.leaf.catchdolls.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

/** The balloon game (a free room): the engine's callbacks are called here as the engine would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameBalloonTest.BalloonEngine.class)
public class GameBalloonTest {

    /** Records what the screen hands the engine through its native setBalloonWinRate (rate, remaining time, free). */
    @Implements(GameBalloonActivity.class)
    public static class BalloonEngine extends ShadowActivity {
        /**
         * Each entry has the form "rate,seconds,free". The list is static, so it carries over
         * between tests unless setUp clears it.
         */
        static final List<String> params = new ArrayList<>();

        @Implementation
        protected static void setBalloonWinRate(int rate, int currentSeconds, boolean isJoinFree) {
            params.add(rate + "," + currentSeconds + "," + isJoinFree);
        }
    }

    private final GameServer server = GameServer.get();
    private ActivityController<GameBalloonActivity> controller;
    private GameBalloonActivity balloon;

    @Before
    public void setUp() throws Exception {
        server.reset();
        UserService.getInstance().exitLogin();
        LoggedInUser.save("小明", null);
        // Gives every media source an empty MediaInfo, so the screen's MediaPlayer can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        BalloonEngine.params.clear();
        // The bean is read before the rate changes, so the intent holds the earlier rate. The
        // first recorded call shows it as 50, and the later one shows the server's 65.
        GameBean bean = GsonUtils.fromJson(server.state().getAsJsonArray("games").get(2).toString(), GameBean.class);
        server.state().getAsJsonArray("games").get(2).getAsJsonObject().addProperty("winningrate", 65);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameBalloonActivity.class).putExtra("room", bean);
        controller = Robolectric.buildActivity(GameBalloonActivity.class, intent).setup();
        balloon = controller.get();
        waitUntil(() -> ReflectionHelpers.getField(balloon, "myCoin") != null && server.connected("/game-3/10001"));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The engine starts a balloon round (a doll start, type 1, is not this game's). */
    private void startRound() throws Exception {
        // A start of type 1 must not begin a round. Exactly one /game/start after both calls shows
        // that only type 2 did.
        GameBalloonActivity.startGameByNative(1);
        GameBalloonActivity.startGameByNative(2);
        waitUntil(() -> server.calls("/userrights/getByUserId").size() == 2);
        assertEquals(1, server.calls("/game/start").size());
    }

    @Test
    public void openStartAndBurstShowsGiftAndSendsAward() throws Exception {
        assertEquals("50,-1,true", BalloonEngine.params.get(0));
        assertTrue(BalloonEngine.params.contains("65,-1,true"));
        assertEquals("小明", ((TextView) balloon.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(balloon, "mediaPlayer")).isPlaying());

        startRound();
        // The start request carries the server's rate of 65, not the 50 from the intent.
        assertEquals("65", server.last("/game/start").params.get("winningrate"));
        GameBalloonActivity.setResultByNative(true);
        waitUntil(() -> balloon.getSupportFragmentManager().findFragmentByTag("result") != null);
        assertEquals("1", server.last("/game/end").params.get("is_catch"));
        Fragment result = balloon.getSupportFragmentManager().findFragmentByTag("result");
        waitUntil(() -> result.isResumed());
        assertEquals("机甲手办", ((TextView) result.getView().findViewById(R.id.tv_gift_name)).getText().toString());
        // A successful burst posts a message on the room socket that contains both the gift name
        // and the player name.
        waitUntil(() -> server.received("/game-3/").stream().anyMatch(s -> s.contains("机甲手办") && s.contains("小明")));
    }

    @Test
    public void burstAfterFailedDetailShowsGiftAndTakesTheNewRate() throws Exception {
        Intent intent = balloon.getIntent();
        // The activity built in setUp is destroyed first, so it is rebuilt while /game/get returns
        // 500.
        controller.pause().stop().destroy();
        server.state().getAsJsonObject("failing").addProperty("/game/get", 500);
        controller = Robolectric.buildActivity(GameBalloonActivity.class, intent).setup();
        balloon = controller.get();
        waitUntil(() -> ReflectionHelpers.getField(balloon, "myCoin") != null);
        GameBalloonActivity.startGameByNative(2);
        waitUntil(() -> ReflectionHelpers.getField(balloon, "playBean") != null);
        // After the rate on the server is raised to 70, a burst must still show the result and
        // pass a rate starting with 70 to the engine. This holds even though the earlier detail
        // request failed.
        server.state().getAsJsonArray("games").get(2).getAsJsonObject().addProperty("winningrate", 70);
        GameBalloonActivity.setResultByNative(true);
        waitUntil(() -> BalloonEngine.params.stream().anyMatch(p -> p.startsWith("70,")));
        assertNotNull(balloon.getSupportFragmentManager().findFragmentByTag("result"));
    }

    @Test
    public void missSendsNoCatchAndShowsNothing() throws Exception {
        startRound();
        GameBalloonActivity.setResultByNative(false);
        waitUntil(() -> server.last("/game/end") != null);
        assertEquals("0", server.last("/game/end").params.get("is_catch"));
        // The sleep and the idle of the main looper let any late work run. Only then does the
        // missing result fragment show that a miss shows nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(balloon.getSupportFragmentManager().findFragmentByTag("result"));
    }
}
