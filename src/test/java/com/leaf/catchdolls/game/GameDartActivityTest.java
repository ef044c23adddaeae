/*
 * Drives MainActivity's Competitive tab and GameDartActivity under Robolectric against GameServer,
 * whose recorded HTTP calls, socket connections and pushed frames the tests read and trigger. Each
 * test starts from reset server state, a logged-out UserService, a fresh default EventBus and a
 * saved user. It then either reads the arena rows through competitiveList or goes on through
 * openArena, which builds the dart activity by hand from the intent the tab started. Dialogs are
 * looked up by fragment tag and count only while actually showing. tearDown destroys the dart
 * screen before the MainActivity that opened it.
 */
package com.leaf.catchdolls.game;

import static com.leaf.catchdolls.LooperWaits.waitForStarted;
import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.Constant;
import com.leaf.catchdolls.MainActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.Html5Activity;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.SportsBean;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

/** The Competitive tab (MainActivity's second tab) and the dart arena it opens. */
@RunWith(RobolectricTestRunner.class)
public class GameDartActivityTest {

    /**
     * The instance from GameServer.get(); setUp resets its state before every test, so state one
     * test changes does not reach the next.
     */
    private final GameServer server = GameServer.get();
    /**
     * Both controllers stay null until a test builds them, so tearDown only destroys what was
     * built.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<GameDartActivity> dart;

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        // With defaultInstance cleared, the next EventBus.getDefault() creates a new bus, so
        // subscribers registered by an earlier test's activities get no events here.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Stores the user "我" with no image URL, after exitLogin has cleared the previous login.
        LoggedInUser.save("我", null);
    }

    @After
    public void tearDown() {
        if (dart != null) {
            // The arena goes first so it is stopped before the MainActivity that started it.
            dart.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Opens the Competitive tab and waits for the three arenas of the stand-in. */
    private RecyclerView competitiveList() throws Exception {
        // setup() runs create, start, resume and visible, so the tabs are laid out and clickable.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_competitive).performClick();
        RecyclerView list = main.get().findViewById(R.id.rv_competitive_list);
        // Three drawn rows alone are not enough: pushes only reach the list once the /sportslist/
        // socket is connected, so the wait covers both.
        waitUntil(() -> list.getChildCount() == 3 && server.connected("/sportslist/"));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the arena of the first row as the tab does and waits for the sign-up dialog. */
    private GameDartActivity openArena() throws Exception {
        RecyclerView list = competitiveList();
        // A click on row 0 opens that row's arena.
        list.getChildAt(0).performClick();
        // Robolectric records the started intent but does not launch it, so the arena is built
        // from that intent on the next line.
        Intent intent = waitForStarted(main.get());
        dart = Robolectric.buildActivity(GameDartActivity.class, intent).setup();
        GameDartActivity activity = dart.get();
        // The sign-up dialog comes up asynchronously, after the arena has loaded its detail.
        waitUntil(() -> dialog(activity, "signup") != null);
        return activity;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment found by tag but with no dialog, or with a dialog no longer showing, is
        // returned as null, so waits and assertNull treat a dismissed dialog as gone.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private static String dialogText(FragmentActivity activity, String tag, int id) {
        // Callers must make sure the dialog is showing: dialog returns null otherwise and this
        // line throws NullPointerException.
        return ((TextView) dialog(activity, tag).getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsArenasAndShowsPushedCount() throws Exception {
        RecyclerView list = competitiveList();
        // Home, shown first, asks /game/list for its own rooms too
        assertTrue(server.calls("/game/list").stream().anyMatch(c -> "4".equals(c.param("modeid"))));
        // Rows come in the server's order: coin prize, coupon prize, real prize.
        View coin = list.getChildAt(0), coupon = list.getChildAt(1), prize = list.getChildAt(2);
        assertEquals("飞镖金币赛", text(coin, R.id.tv_name));
        assertEquals("6人报名", text(coin, R.id.tv_count));
        assertEquals("+ 100", text(coin, R.id.tv_prize));
        assertEquals("报名条件：2元", text(coin, R.id.tv_needcoin));
        assertEquals("+ 1", text(coupon, R.id.tv_prize));
        assertEquals("报名条件：微信分享", text(coupon, R.id.tv_needcoin));
        // The real-prize row hides the "+ n" text and shows its prize through the image opened in
        // realPrizeImageOpensPrizePage.
        assertEquals(View.GONE, prize.findViewById(R.id.tv_prize).getVisibility());
        assertEquals("报名条件：免费", text(prize, R.id.tv_needcoin));

        // The push carries only sport 86 with usercount 9: the second row turns to 9 while the
        // first, sport 85, keeps 6, so the update goes to the matching row alone.
        server.push("/sportslist/", "{\"sports\":{\"86\":{\"usercount\":9}}}");
        waitUntil(() -> text(list.getChildAt(1), R.id.tv_count).equals("9人报名"));
        assertEquals("6人报名", text(list.getChildAt(0), R.id.tv_count));
    }

    @Test
    public void arenaOpensWithItsSportsBeanAndShowsSignUp() throws Exception {
        GameDartActivity activity = openArena();
        SportsBean room = (SportsBean) activity.getIntent().getSerializableExtra("room");
        // The first row is sport 85, and /game/get below is asked for the same id.
        assertEquals(85, room.id);
        assertEquals("85", server.last("/game/get").param("id"));
        assertEquals("8", dialogText(activity, "signup", R.id.tv_person_count));
        assertEquals("2", dialogText(activity, "signup", R.id.tv_signup_coin));
        // Android parcels the dialog's arguments, the detail with its channels, when the arena goes to the background.
        Parcel.obtain().writeBundle(dialog(activity, "signup").getArguments());

        // The rules button shows the detail's remark over the sign-up dialog.
        dialog(activity, "signup").getDialog().findViewById(R.id.btn_game_detail).performClick();
        // The detail dialog opens over sign-up; both stay in the fragment manager under their own
        // tags.
        waitUntil(() -> dialog(activity, "detail") != null);
        assertEquals("三轮飞镖，总环数高者胜", dialogText(activity, "detail", R.id.tv_detail));
    }

    @Test
    public void signUpJoinsAndCountsTheWaitDown() throws Exception {
        GameDartActivity activity = openArena();
        dialog(activity, "signup").getDialog().findViewById(R.id.btn_sign_up).performClick();
        waitUntil(() -> dialog(activity, "countdown") != null);
        assertEquals("POST", server.last("/gamesports/joinsports").method);
        // The join is a POST and sends no gameid.
        assertFalse(server.last("/gamesports/joinsports").params.containsKey("gameid"));
        // Signing up closes the sign-up dialog before the countdown shows.
        assertNull(dialog(activity, "signup"));
        // The wait starts at 10 s and drops by one for each second of looper time: 10, then 9
        // after one tick.
        assertEquals("10秒", dialogText(activity, "countdown", R.id.tv_count_down));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("9秒", dialogText(activity, "countdown", R.id.tv_count_down));
        // Nine more one-second ticks bring the total to ten, so the count reaches zero and the
        // countdown dialog closes.
        for (int i = 0; i < 9; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(dialog(activity, "countdown"));
        // The join shows on the arena list through the sports socket.
        RecyclerView list = main.get().findViewById(R.id.rv_competitive_list);
        // The join raises row 0 from 6 to 7, and the new count comes through the sports socket
        // rather than a reload of the list.
        waitUntil(() -> text(list.getChildAt(0), R.id.tv_count).equals("7人报名"));
    }

    @Test
    public void refusedSignUpToastsAndShowsNoCountDown() throws Exception {
        // With sportsRefused set, the server refuses the join.
        server.state().addProperty("sportsRefused", true);
        GameDartActivity activity = openArena();
        dialog(activity, "signup").getDialog().findViewById(R.id.btn_sign_up).performClick();
        // Both conditions are waited for, because the toast only comes after the refused answer.
        waitUntil(() -> server.last("/gamesports/joinsports") != null && "报名失败".equals(ShadowToast.getTextOfLatestToast()));
        // The check is on the tag rather than on dialog(), so a countdown fragment that was only
        // added, even if never shown, would fail it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("countdown"));
    }

    @Test
    public void engineShowsAndHidesTheShotIndex() throws Exception {
        GameDartActivity activity = openArena();
        // The engine's static callbacks are called directly here; the argument 2 is the value
        // tv_shoot_index shows.
        GameDartActivity.showCompetitionByNative(2);
        waitUntil(() -> dialog(activity, "shoot_index") != null);
        assertEquals("2", dialogText(activity, "shoot_index", R.id.tv_shoot_index));
        GameDartActivity.hideCompetitionByNative();
        // The wait is for the fragment's removal, not only for its dialog to be hidden.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("shoot_index") == null);
    }

    @Test
    public void realPrizeImageOpensPrizePage() throws Exception {
        RecyclerView list = competitiveList();
        // Only the real-prize row, index 2, is used; its image opens the prize page.
        list.getChildAt(2).findViewById(R.id.img_prize).performClick();
        Intent intent = waitForStarted(main.get());
        assertEquals(Html5Activity.class.getName(), intent.getComponent().getClassName());
        // The URL is GIFT_DETAIL_URL followed by the prize id, 2 here.
        assertEquals(Constant.GIFT_DETAIL_URL + "2", intent.getStringExtra("url"));
        Html5Activity page = Robolectric.buildActivity(Html5Activity.class, intent).setup().get();
        // The page passes the same URL on to its WebView, which the shadow reports as last loaded.
        assertEquals(Constant.GIFT_DETAIL_URL + "2", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(intent.getStringExtra("title").length() > 0);
    }
}
