/*
 * Checks the rankings tab of the main screen, its ranking pages, the profile screen opened from a
 * ranked player and the winners ranking screen, all against the stub server. Each test resets the
 * server and logs in as "我", the name the stub places third on the all-time podium. openRankTab
 * switches to the tab and finds its fragment, page picks a RankFragment by its "type" argument,
 * and row forces a layout so list rows can be read. The top three players fill the podium views
 * and the list holds a header followed by rows from fourth place on.
 */
package com.leaf.catchdolls.home;

import static com.leaf.catchdolls.LooperWaits.waitForStarted;
import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.MainActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.UserProfileActivity;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.game.RankingWinnersActivity;
import com.leaf.catchdolls.home.fragment.RankFragment;
import com.leaf.catchdolls.home.fragment.RankListFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RankListFragmentTest {

    private final GameServer server = GameServer.get();

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        // The podium's third name, checked in the first test, matches this login.
        LoggedInUser.save("我", null);
    }

    /** Starts the app's main screen and opens its third tab, the rankings. */
    private RankListFragment openRankTab(MainActivity main) {
        main.findViewById(R.id.tab_rank).performClick();
        // a layout pass lets the ViewPager add its pages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Returns the first RankListFragment among the activity's top-level fragments, or fails
        // the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankListFragment) {
                return (RankListFragment) f;
            }
        }
        throw new AssertionError("no rank tab");
    }

    private static RankFragment page(RankListFragment list, int type) {
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            // Pages are told apart only by their "type" argument: 0 is the game ranking, 1 the
            // arena.
            if (f instanceof RankFragment && f.getArguments().getInt("type") == type) {
                return (RankFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list row at an adapter position (the header is position 0), laid out if needed. */
    static View row(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.rv_ranking_list);
        // A fixed 480 by 2000 measure and layout creates view holders whether or not the list has
        // been laid out; 2000 pixels is tall enough for the rows these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(View root) {
        // Counts the header too, so 2 means one row (fourth place) under the podium and 1 means
        // podium only.
        return ((RecyclerView) root.findViewById(R.id.rv_ranking_list)).getAdapter().getItemCount();
    }

    @Test
    public void rankTabShowsPodiumAndRowsFromFourthThenDailyAndArena() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RankListFragment list = openRankTab(main);
        View game = page(list, 0).getView();
        waitUntil(() -> "抓娃娃小能手".equals(text(game, R.id.tv_name_first)));

        assertEquals("排行榜", text(list.getView(), R.id.title_txt));
        // The all-time ranking sends no type parameter; the daily one sends "day".
        assertFalse(server.last("/rankings/game").params.containsKey("type"));
        assertEquals("共抓到128次", text(game, R.id.tv_num_first));
        assertEquals("夹子王", text(game, R.id.tv_name_second));
        assertEquals("我", text(game, R.id.tv_name_third));
        assertEquals(2, count(game));
        assertEquals("4", text(row(game, 1), R.id.tv_index));
        assertEquals("路过的猫", text(row(game, 1), R.id.tv_name));

        game.findViewById(R.id.tv_day).performClick();
        waitUntil(() -> "夹子王".equals(text(game, R.id.tv_name_first)));
        assertEquals("day", server.last("/rankings/game").params.get("type"));
        assertEquals("共抓到6次", text(game, R.id.tv_num_first));
        assertEquals(1, count(game));

        TabLayout tabs = list.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) list.getView().findViewById(R.id.vp)).getCurrentItem());
        View arena = page(list, 1).getView();
        waitUntil(() -> "最高28环".equals(text(arena, R.id.tv_num_first)));
        // The arena page asks for game 85 by default and game 86 once tv_day is tapped.
        assertEquals("85", server.last("/gamesports/prerank").params.get("gameid"));
        assertEquals("路过的猫", text(arena, R.id.tv_name_third));
        arena.findViewById(R.id.tv_day).performClick();
        waitUntil(() -> "最高27环".equals(text(arena, R.id.tv_num_first)));
        assertEquals("86", server.last("/gamesports/prerank").params.get("gameid"));
    }

    @Test
    public void dailyAnswerArrivingAfterSwitchingBackIsKeptForDaily() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RankFragment page = page(openRankTab(main), 0);
        View game = page.getView();
        waitUntil(() -> "抓娃娃小能手".equals(text(game, R.id.tv_name_first)));
        game.findViewById(R.id.tv_day).performClick();
        game.findViewById(R.id.tv_all).performClick();
        // Switching back to all-time before the daily answer arrives still stores it in mDayList
        // while the all-time names stay on screen.
        waitUntil(() -> ReflectionHelpers.getField(page, "mDayList") != null);
        assertEquals("抓娃娃小能手", text(game, R.id.tv_name_first));
        game.findViewById(R.id.tv_day).performClick();
        // No wait here: the daily podium is shown at once from the kept answer.
        assertEquals("夹子王", text(game, R.id.tv_name_first));
    }

    @Test
    public void tappingRankedPlayerOpensProfileOrLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View game = page(openRankTab(main), 0).getView();
        waitUntil(() -> count(game) == 2);

        row(game, 1).performClick();
        // waitForStarted returns the intent of the next activity the main screen starts.
        Intent profile = waitForStarted(main);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Row 1 is fourth place, player 20004; the first podium image belongs to 20002.
        assertEquals(20004, profile.getIntExtra("userid", 0));

        game.findViewById(R.id.img_first).performClick();
        profile = waitForStarted(main);
        assertEquals(20002, profile.getIntExtra("userid", 0));
        UserProfileActivity user = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        waitUntil(() -> "抓娃娃小能手".equals(text(user.getWindow().getDecorView(), R.id.tv_nick_name)));
        GridView prizes = user.findViewById(R.id.gv_spolis);
        // The profile shows one prize in its grid and two pictures in its wall; the counts below
        // are checked as text.
        waitUntil(() -> prizes.getCount() == 1
                && ((RecyclerView) user.findViewById(R.id.rv_picwall)).getAdapter().getItemCount() == 2);
        assertEquals("ID: 20002", text(user.getWindow().getDecorView(), R.id.tv_id));
        assertEquals("1", text(user.getWindow().getDecorView(), R.id.tv_count_dolls));
        assertEquals("2", text(user.getWindow().getDecorView(), R.id.tv_count));
        assertEquals("小熊玩偶", text(prizes.getAdapter().getView(0, null, prizes), R.id.tv_name));

        AppCookie.saveUserInfo(null); // as the settings screen logs out
        UserService.getInstance().exitLogin();
        game.findViewById(R.id.img_second).performClick();
        // Logged out, tapping a podium player leads to login.
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    @Test
    public void winnersRankingShowsArenaRanking() throws Exception {
        // The winners screen shows the arena ranking for game 85 with one list row, and never
        // requests the game ranking.
        Activity winners = Robolectric.buildActivity(RankingWinnersActivity.class).setup().get();
        View root = winners.getWindow().getDecorView();
        assertEquals("中奖排行", text(root, R.id.title_txt));
        waitUntil(() -> "抓娃娃小能手".equals(text(root, R.id.tv_name_first)));
        assertEquals("85", server.last("/gamesports/prerank").params.get("gameid"));
        assertEquals("最高25环", text(root, R.id.tv_num_second));
        assertEquals(1, count(root));
        assertNull(server.last("/rankings/game"));
    }
}
