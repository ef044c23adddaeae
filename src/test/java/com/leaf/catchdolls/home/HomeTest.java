/*
 * Drives the app's main screen and the home page under Robolectric against a stub game server,
 * checking tabs, banner and notice loading, per-type room grids, live room updates over web
 * sockets, the coin countdown, ad routing, the message bell and room taps. Each test starts by
 * resetting the server and login state, then uses startMain, which logs in, starts MainActivity
 * and waits until the first three room grids hold games. Helpers reach into fragments through the
 * support fragment manager and read private lists by reflection. Activities started through start
 * are destroyed in tearDown.
 */
package com.leaf.catchdolls.home;

import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.leaf.catchdolls.LoggedInUser;
import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.MainActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.Html5Activity;
import com.leaf.catchdolls.backpack.activity.MsgListActivity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.activity.MyCollectGameActivity;
import com.leaf.catchdolls.backpack.model.MessageBean;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.event.MyCoinEvent;
import com.leaf.catchdolls.game.GameBalloonActivity;
import com.leaf.catchdolls.game.GameDollActivity;
import com.leaf.catchdolls.game.GameRoomActivity;
import com.leaf.catchdolls.home.fragment.BackPackFragment;
import com.leaf.catchdolls.home.fragment.CompetitiveFragment;
import com.leaf.catchdolls.home.fragment.GameGridFragment2;
import com.leaf.catchdolls.home.fragment.HomeFragment;
import com.leaf.catchdolls.home.fragment.RankListFragment;
import com.leaf.catchdolls.model.GameBean;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.leaf.catchdolls.view.BannerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Shared stub server; reset in setUp so calls, state and sockets from a previous test don't
     * leak into this one.
     */
    private final GameServer server = GameServer.get();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of activities built through start, kept so tearDown can end their lifecycles;
     * activities built any other way are not in this list.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        server.reset();
        // Clears any login left by a previous test, so each test logs in or stays logged out on
        // purpose.
        UserService.getInstance().exitLogin();
        // Drops the cached LocalBroadcastManager singleton so the next use builds a fresh one for
        // the current application instead of keeping the previous test's instance and its
        // registered receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Pauses, stops and destroys each started activity in that order.
            c.pause().stop().destroy();
        }
    }

    private static void login() {
        LoggedInUser.save("tester", null);
    }

    /** Logging out as the settings screen does. */
    private static void logout() {
        AppCookie.saveUserInfo(null);
        UserService.getInstance().exitLogin();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible, so its views and
        // fragments exist when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /** The main screen after login, with Home's game types and every type's rooms loaded. */
    private MainActivity startMain() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        // loaded is -1 until a grid exists and has its list, so each of the first three pages must
        // hold at least one game before tests read them.
        waitUntil(() -> loaded(main, 0) > 0 && loaded(main, 1) > 0 && loaded(main, 2) > 0);
        return main;
    }

    private static <F extends Fragment> F page(MainActivity main, Class<F> cls) {
        // Looks only at the activity's top-level fragments and returns the first instance of cls,
        // or null if none has been added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static HomeFragment home(MainActivity main) {
        return page(main, HomeFragment.class);
    }

    private static GameGridFragment2 grid(HomeFragment home, int index) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so index
        // is the ViewPager position; this is null for a page not created yet.
        return (GameGridFragment2) home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp + ":" + index);
    }

    private static List<GameBean> data(GameGridFragment2 grid) {
        // Returns the fragment's own list reference, so a test holding it sees later changes the
        // fragment makes to its beans.
        return ReflectionHelpers.getField(grid, "mGameList");
    }

    private static int loaded(MainActivity main, int index) {
        GameGridFragment2 grid = grid(home(main), index);
        // Uses -1 for "not there yet" so it differs from an empty loaded list (0).
        return grid == null || data(grid) == null ? -1 : data(grid).size();
    }

    private static List<String> names(List<GameBean> games) {
        List<String> out = new ArrayList<>();
        for (GameBean g : games) {
            out.add(g.name);
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running every task due by then;
        // idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the item at an adapter position, scrolling it into the laid-out range first. */
    private static void tapItem(RecyclerView rv, int position) {
        // Scrolling and idling first give the RecyclerView a layout pass; without it a far
        // position, like the banner's large ones, has no view holder and the lookup returns null.
        rv.scrollToPosition(position);
        idle(50);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> cls, int tabId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Each top-level fragment must be visible exactly when it is an instance of cls; its
            // class name is the failure message.
            assertEquals(f.getClass().getSimpleName(), cls.isInstance(f), f.isVisible());
        }
        for (int id : new int[] {R.id.tab_home, R.id.tab_competitive, R.id.tab_rank, R.id.tab_mine}) {
            // Of the four tabs, only tabId's text view may be selected.
            assertEquals(id == tabId, main.findViewById(id).findViewById(R.id.main_tab_text).isSelected());
        }
    }

    @Test
    public void mainShowsHomeAndEachTabShowsItsPage() throws Exception {
        MainActivity main = startMain();
        assertShown(main, HomeFragment.class, R.id.tab_home);
        View homeRoot = home(main).getView();

        main.findViewById(R.id.tab_competitive).performClick();
        assertShown(main, CompetitiveFragment.class, R.id.tab_competitive);
        main.findViewById(R.id.tab_rank).performClick();
        assertShown(main, RankListFragment.class, R.id.tab_rank);
        main.findViewById(R.id.tab_mine).performClick();
        assertShown(main, BackPackFragment.class, R.id.tab_mine);
        main.findViewById(R.id.tab_home).performClick();
        assertShown(main, HomeFragment.class, R.id.tab_home);
        // The same view object proves Home was kept, not rebuilt, across the four tab switches.
        assertSame(homeRoot, home(main).getView());

        // Index 1 is the competitive page and 2 the rankings, the same pages as tapping those
        // tabs.
        main.showIndexPage(1);
        assertShown(main, CompetitiveFragment.class, R.id.tab_competitive);
        main.showIndexPage(2);
        assertShown(main, RankListFragment.class, R.id.tab_rank);
    }

    @Test
    public void homeLoadsBannerNoticeGameTypesAndEachTypesRooms() throws Exception {
        MainActivity main = startMain();
        View root = home(main).getView();
        int bannerCalls = 0;
        for (GameServer.Call call : server.calls("/advpage/list")) {
            // Only requests with type "1" are counted; exactly one means the banner list was
            // fetched once, whatever other ad types share the endpoint.
            bannerCalls += "1".equals(call.params.get("type")) ? 1 : 0;
        }
        assertEquals(1, bannerCalls);
        BannerLayout banner = root.findViewById(R.id.recycler);
        // The banner's first child is its RecyclerView; its adapter is set once the ads have
        // arrived.
        waitUntil(() -> ((RecyclerView) banner.getChildAt(0)).getAdapter() != null);
        // two banner ads: shown twice over so the loop has four entries
        assertEquals(4, ReflectionHelpers.<List<?>>getField(home(main), "bannerList").size());
        waitUntil(() -> text(root, R.id.tv_notice).length() > 0);
        assertEquals("公告：每日签到送娃娃币", text(root, R.id.tv_notice));

        TabLayout tabs = root.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("手办", tabs.getTabAt(2).getText().toString());
        // One /game/list request per type tab, three in all, each asking for modes "1,2".
        waitUntil(() -> server.calls("/game/list").size() == 3);
        for (GameServer.Call call : server.calls("/game/list")) {
            assertEquals("1,2", call.params.get("modeid"));
        }
        assertEquals("[小熊专场, 极速抓娃娃, 射气球]", names(data(grid(home(main), 0))).toString());
        assertEquals("[小熊专场, 极速抓娃娃]", names(data(grid(home(main), 1))).toString());
        assertEquals("[射气球, 手办机]", names(data(grid(home(main), 2))).toString());
        RecyclerView rv = grid(home(main), 0).getView().findViewById(R.id.rv_game);
        assertEquals(3, rv.getAdapter().getItemCount());

        // The favourites screen hosts a GameGridFragment2 as its first fragment, filled from
        // /collection/list with type "1".
        MyCollectGameActivity favourites = start(MyCollectGameActivity.class, null);
        GameGridFragment2 favGrid = (GameGridFragment2) favourites.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> data(favGrid).size() == 1);
        assertEquals("1", server.last("/collection/list").params.get("type"));
        assertEquals("小熊专场", data(favGrid).get(0).name);
    }

    @Test
    public void secondPlayerOnARoomSocketChangesThatRoomOnHome() throws Exception {
        MainActivity main = startMain();
        // The home socket must be connected before the room event, or the server's update would go
        // nowhere.
        waitUntil(() -> server.connected("/index/10001"));
        List<GameBean> games = data(grid(home(main), 0));
        // player 20002 joins room 101 (game 1) and starts; the server tells every home socket
        WebSocket player = new OkHttpClient().newWebSocket(
                new Request.Builder().url(server.url() + "/room-101/20002").build(), new WebSocketListener() {
                });
        player.send("{\"method\":\"start_game\"}");
        // Position 0 of the first grid is game 1, whose room is 101; starting sets it to status 3
        // with one player, while game 2 at position 1 stays at 1.
        waitUntil(() -> games.get(0).status == 3);
        assertEquals(1, games.get(0).usercount);
        assertEquals(1, games.get(1).status);
        player.close(1000, null);
        // Closing the player's socket brings room 101 back to status 1 with no players.
        waitUntil(() -> games.get(0).status == 1 && games.get(0).usercount == 0);
    }

    @Test
    public void homeSocketMatchesRoomlessGamesByIdAndUnreadableEntriesAsIdle() throws Exception {
        MainActivity main = startMain();
        waitUntil(() -> server.connected("/index/10001"));
        List<GameBean> games = data(grid(home(main), 0));
        // game 2 has no room of its own and goes by its id; room 101's entry can't be read
        server.push("/index/", "{\"1\":{\"2\":{\"status\":2,\"usercount\":4},\"101\":{\"status\":\"busy\"}}}");
        waitUntil(() -> games.get(1).status == 2);
        assertEquals(4, games.get(1).usercount);
        // Room 101's status "busy" is not a number, so its game is set to status 1 with zero
        // players rather than kept as it was.
        assertEquals(1, games.get(0).status);
        assertEquals(0, games.get(0).usercount);
    }

    /**
     * Subscriber that records each coin event and whether every delivery came on the main looper;
     * the &= keeps onMain false once any event arrives on another thread.
     */
    public static class CoinEvents {
        final List<MyCoinEvent> events = new ArrayList<>();
        boolean onMain = true;

        /**
         * EventBus requires subscriber methods to be public.
         */
        @Subscribe
        public void on(MyCoinEvent event) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }
    }

    @Test
    public void coinInfoArrivesAsEventAndHomeCountsDownRemainingTime() throws Exception {
        // Seeded before Home starts, so the first coin info carries 125 seconds, shown as 2
        // minutes 5 seconds and 2 minutes 4 seconds one second later.
        server.state().addProperty("rightseconds", 125);
        CoinEvents coins = new CoinEvents();
        // Registered before startMain so the first event is not missed; EventBus.getDefault() is
        // shared by the whole process, hence the unregister in finally.
        EventBus.getDefault().register(coins);
        try {
            MainActivity main = startMain();
            View root = home(main).getView();
            waitUntil(() -> !coins.events.isEmpty());
            assertTrue(coins.onMain);
            assertEquals(125, coins.events.get(0).coinInfo.rightseconds);
            assertEquals("t", server.last("/userrights/getByUserId").params.get("token"));
            waitUntil(() -> "2分5秒".equals(text(root, R.id.tv_countdown)));
            assertEquals(View.VISIBLE, root.findViewById(R.id.rl_countdown).getVisibility());
            idle(1000);
            assertEquals("2分4秒", text(root, R.id.tv_countdown));

            // no time left: the countdown stops and is hidden
            server.state().addProperty("rightseconds", 0);
            int before = coins.events.size();
            home(main).startRefreshData(); // what a pull to refresh runs
            // Earlier events still carry 125, so this waits for a newer event with rightseconds 0.
            waitUntil(() -> coins.events.size() > before && coins.events.get(coins.events.size() - 1).coinInfo.rightseconds == 0);
            // Gives the main looper a moment to handle the zero event before the views are
            // checked.
            idle(10);
            assertEquals(View.INVISIBLE, root.findViewById(R.id.rl_countdown).getVisibility());
            assertEquals("", text(root, R.id.tv_countdown));
        } finally {
            EventBus.getDefault().unregister(coins);
        }
    }

    @Test
    public void tappedAdRoutesByItsLink() throws Exception {
        // Replaces the stub's ads with three type-1 banners (one web link, two app links) and a
        // type-3 notice with no link.
        server.state().add("ads", new JsonParser().parse("["
                + "{\"id\":7,\"type\":1,\"title\":\"夏日活动\",\"imgurl\":\"\",\"linktype\":2,\"linkcontent\":\"" + server.url() + "/advpage.html?id=7\"},"
                + "{\"id\":8,\"type\":1,\"title\":\"竞技赛\",\"imgurl\":\"\",\"linktype\":3,\"linkcontent\":\"xezww://competition\"},"
                + "{\"id\":9,\"type\":1,\"title\":\"充值\",\"imgurl\":\"\",\"linktype\":3,\"linkcontent\":\"xezww://charge\"},"
                + "{\"id\":3,\"type\":3,\"title\":\"公告：每日签到送娃娃币活动开始啦\",\"imgurl\":\"\",\"linktype\":1,\"linkcontent\":\"\"}]"));
        MainActivity main = startMain();
        BannerLayout banner = home(main).getView().findViewById(R.id.recycler);
        RecyclerView rv = (RecyclerView) banner.getChildAt(0);
        waitUntil(() -> rv.getAdapter() != null);
        // 2147483647 / 2 = 1073741823, / 6 = 178956970, * 6 = 1073741820, a multiple of 6; with
        // three banner ads shown twice the loop has six entries, so first, first + 1 and first + 2
        // land on ads 7, 8 and 9.
        int first = Integer.MAX_VALUE / 2 / 6 * 6;

        tapItem(rv, first);
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertEquals(Html5Activity.class.getName(), h5.getComponent().getClassName());
        // Starting the captured intent checks that the ad's title and link reach the web page
        // screen.
        Html5Activity page = start(Html5Activity.class, h5);
        assertEquals("夏日活动", text(page.getWindow().getDecorView(), R.id.title_txt));
        WebView web = page.findViewById(R.id.webview);
        assertEquals(server.url() + "/advpage.html?id=7", shadowOf(web).getLastLoadedUrl());

        tapItem(rv, first + 1);
        assertShown(main, CompetitiveFragment.class, R.id.tab_competitive);

        // The second tap switched to the competitive tab, so Home is shown again before the third
        // tap.
        main.findViewById(R.id.tab_home).performClick();
        tapItem(rv, first + 2);
        assertEquals(MyCoinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the notice (an internal page, a title over 10 characters) opens the ad page under the caller's title
        home(main).getView().findViewById(R.id.tv_notice).performClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals("公告", notice.getStringExtra("title"));
        assertTrue(notice.getStringExtra("url").endsWith("advpage.html?id=3"));

        // an ad page without a link shows its title only
        Html5Activity bare = start(Html5Activity.class, new Intent(app, Html5Activity.class).putExtra("title", "活动"));
        assertEquals("活动", text(bare.getWindow().getDecorView(), R.id.title_txt));
        assertEquals(null, shadowOf((WebView) bare.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void bellOpensMessageListOrLoginWhenLoggedOut() throws Exception {
        MainActivity main = startMain();
        View bell = home(main).getView().findViewById(R.id.title_btn_left);
        bell.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), next.getComponent().getClassName());
        MsgListActivity list = start(MsgListActivity.class, next);
        // The screen's own row list, filled when the message request answers.
        List<MessageBean> rows = list.mDataList;
        waitUntil(() -> rows.size() == 2);
        RecyclerView rv = list.findViewById(R.id.recycler);
        // Lets the list lay out so both rows have view holders.
        idle(50);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("【私信】", text(row, R.id.tv_type));
        assertEquals("一起来抓娃娃吧", text(row, R.id.tv_content));
        assertEquals("【系统通知】", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tv_type));

        logout();
        // The same bell, once logged out, leads to login instead of the message list.
        bell.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Issue 10, job 2: a pushed message marks Home, opening the message list clears the mark. */
    @Test
    public void pushedMessageSetsNewMessageMarkThatBellClears() throws Exception {
        MainActivity main = startMain();
        View dot = home(main).getView().findViewById(R.id.iv_new_msg);
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // Builds the push library's message-received broadcast, limited to this app's package and
        // category, with a type 2 extra.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Prize");
        intent.putExtra("cn.jpush.android.ALERT", "You won a doll");
        intent.putExtra("cn.jpush.android.MSG_ID", "m1");
        intent.putExtra("cn.jpush.android.EXTRA", "{\"type\":2}");
        app.sendBroadcast(intent);
        // Delivers the queued broadcast on the main looper before the mark is checked.
        idle(0);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The mark is also stored under the NEWMSG preference, so it is not held only by the view.
        assertTrue(SharedPreferenceUtil.getInstance(app).getBoolean("NEWMSG", false));

        home(main).getView().findViewById(R.id.title_btn_left).performClick();
        assertEquals(MsgListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertFalse(SharedPreferenceUtil.getInstance(app).getBoolean("NEWMSG", true));
    }

    @Test
    public void tappedRoomOpensItsGameScreenWithTheRoom() throws Exception {
        MainActivity main = startMain();
        RecyclerView hot = grid(home(main), 0).getView().findViewById(R.id.rv_game);
        RecyclerView figures = grid(home(main), 2).getView().findViewById(R.id.rv_game);
        // Each row: the grid, the tapped position, the game screen expected and the id of the
        // GameBean passed as the "room" extra.
        Object[][] cases = {
            {hot, 0, GameRoomActivity.class, 1},
            {hot, 1, GameDollActivity.class, 2},
            {figures, 0, GameBalloonActivity.class, 3},
        };
        for (Object[] c : cases) {
            tapItem((RecyclerView) c[0], (Integer) c[1]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            assertEquals(c[3], ((GameBean) next.getSerializableExtra("room")).id);
        }

        logout();
        // Logged out, a room tap goes to login rather than a game screen.
        tapItem(hot, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
