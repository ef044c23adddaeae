/*
 * Exercises login against GameServer. One part is the launcher's choice between the login screen
 * and a re-login for a saved user. Another is the btn_wx request and what it stores. The last is
 * how a refused login leaves no saved user behind. Each test resets the server state and logs out
 * first, so neither a user nor server settings carry over between tests.
 */
package com.leaf.catchdolls;

import static com.leaf.catchdolls.LooperWaits.waitForStarted;
import static com.leaf.catchdolls.LooperWaits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.UserData;
import com.leaf.catchdolls.model.UserInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final GameServer server = GameServer.get();

    @Before
    public void setUp() {
        // Clears server state and any saved login, so every test starts logged out with default
        // server answers.
        server.reset();
        UserService.getInstance().exitLogin();
    }

    @Test
    public void firstStartOpensLogin() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With no saved user, the next activity is already recorded right after setup, with no
        // looper wait, and the launcher has finished itself.
        Intent next = org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void wechatLoginSavesUserAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wx).performClick();
        // The login answer arrives asynchronously, so the main looper is idled until the activity
        // records its next start.
        Intent next = waitForStarted(login);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The request must be a POST carrying openid, uuid, a platform beginning with Android and
        // channel 30001. The stored user's openid must equal the one sent, and its id becomes the
        // alias JPushInterface records.
        Map<String, String> sent = server.last("/auth/applogin").params;
        assertEquals("POST", server.last("/auth/applogin").method);
        assertNotNull(sent.get("openid"));
        assertNotNull(sent.get("uuid"));
        assertTrue(sent.get("platform").startsWith("Android"));
        assertEquals("30001", sent.get("channel"));
        UserData saved = AppCookie.getUserInfo();
        assertEquals(sent.get("openid"), saved.userInfo.openid);
        assertEquals(String.valueOf(saved.userInfo.id), JPushInterface.lastAlias);
        // A successful login also requests the version config and stores it in AppCookie.
        assertNotNull(server.last("/config/get-version-config"));
        assertNotNull(AppCookie.getConfig());
    }

    @Test
    public void refusedLoginSavesNothing() throws Exception {
        server.state().addProperty("loginRefused", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button btn = login.findViewById(R.id.btn_wx);
        btn.performClick();
        // The button is disabled while the request is pending and enabled again once the refusal
        // is handled, which is what the wait keys on.
        assertFalse(btn.isEnabled());
        waitUntil(() -> btn.isEnabled());

        assertEquals("登陆失败,请退出重试", ShadowToast.getTextOfLatestToast());
        assertNull(AppCookie.getUserInfo());
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    /**
     * Saves a user holding only an openid and nickname, then starts the launcher. The one-second
     * idle lets work it posted within that time run before waiting for its next start.
     */
    private Intent startWithSavedUser() throws Exception {
        UserData data = new UserData();
        data.userInfo = new UserInfo();
        data.userInfo.openid = "saved-openid";
        data.userInfo.nickname = "saved";
        AppCookie.saveUserInfo(data);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return waitForStarted(launcher);
    }

    @Test
    public void savedUserLogsInAgain() throws Exception {
        Intent next = startWithSavedUser();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("saved-openid", server.last("/auth/applogin").params.get("openid"));
        assertNotNull(AppCookie.getConfig());
    }

    @Test
    public void savedUserRefusedOpensLogin() throws Exception {
        server.state().addProperty("loginRefused", true);
        // A refused re-login sends the saved user to the login screen with the same failure toast
        // as the button path.
        assertEquals(LoginActivity.class.getName(), startWithSavedUser().getComponent().getClassName());
        assertEquals("登陆失败,请退出重试", ShadowToast.getTextOfLatestToast());
    }
}
