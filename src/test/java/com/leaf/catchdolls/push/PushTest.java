/*
 * Feeds JPush broadcasts into the app under Robolectric and checks what the manifest's receiver
 * does with them. A custom message is sent on as a MsgInfo on the local action action_key_msg, and
 * one of type 2 opens a ConfirmDialog while a screen is resumed. A tapped notification starts
 * TestActivity with its title and text. push builds each intent and idles the main looper, so the
 * receiver and anything it posts run before the assertions. setUp drops LocalBroadcastManager's
 * singleton so receivers from earlier tests' screens receive nothing.
 */
package com.leaf.catchdolls.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.MainActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.MsgInfo;
import com.leaf.catchdolls.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final GameServer server = GameServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server.reset();
        UserService.getInstance().exitLogin();
        // LocalBroadcastManager's singleton outlives a test, with the receivers of earlier tests'
        // screens; a fresh one stands for a fresh app process.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Sends a JPush broadcast to the app as JPush does; the manifest's MyReceiver gets it. */
    private void push(String action, String title, String alert, String extra) {
        // The action is JPush's prefix plus the given name, such as MESSAGE_RECEIVED or
        // NOTIFICATION_OPENED.
        Intent intent = new Intent("cn.jpush.android.intent." + action);
        // Limited to this app's package, with the package name also as category, matching how the
        // broadcast arrives.
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        intent.putExtra("cn.jpush.android.ALERT", alert);
        // Every pushed message carries the id m1, which the test checks comes through as
        // MsgInfo.id.
        intent.putExtra("cn.jpush.android.MSG_ID", "m1");
        // A null extra leaves the EXTRA key out altogether, the case of a message without custom
        // fields.
        if (extra != null) {
            intent.putExtra("cn.jpush.android.EXTRA", extra);
        }
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so idling runs the receiver and any
        // dialog it shows before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void typeTwoMessageOpensDialogThatEitherButtonCloses() {
        // A resumed LoginActivity gives the receiver a foreground screen for the dialog.
        Robolectric.buildActivity(LoginActivity.class).setup();

        // Each pass pushes a fresh message, so each button is tried on its own dialog.
        for (int button : new int[] {R.id.confirm_btn, R.id.cancel_btn}) {
            push("MESSAGE_RECEIVED", "Prize", "You won a doll", "{\"type\":2}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ConfirmDialog);
            assertTrue(dialog.isShowing());
            assertEquals("Prize", text(dialog, R.id.confirm_title_tv));
            assertEquals("You won a doll", text(dialog, R.id.confirm_content_tv));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void otherTypeOrPausedScreenOpensNoDialogAndMessageWithoutExtraIsStillBroadcast() {
        final List<MsgInfo> sent = new ArrayList<>();
        // Registered on the fresh LocalBroadcastManager before MainActivity starts, to capture
        // each message the receiver sends on.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add((MsgInfo) intent.getSerializableExtra("key_message"));
            }
        }, new IntentFilter("action_key_msg"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        push("MESSAGE_RECEIVED", "Notice", "Other type", "{\"type\":1}");
        // Type 1 is still broadcast but opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, sent.get(0).type);

        // Without an EXTRA the message still goes out, with type 0 and its title, text and id
        // taken from the JPush fields.
        push("MESSAGE_RECEIVED", "Plain", "No extra", null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, sent.size());
        assertEquals("Plain", sent.get(1).title);
        assertEquals("No extra", sent.get(1).content);
        assertEquals("m1", sent.get(1).id);
        assertEquals(0, sent.get(1).type);

        // Once the screen is paused, even a type-2 message opens no dialog, while the broadcast
        // still goes out.
        main.pause();
        push("MESSAGE_RECEIVED", "Prize", "Paused", "{\"type\":2}");
        assertEquals(3, sent.size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappedNotificationOpensTestActivityWithItsTexts() {
        push("NOTIFICATION_OPENED", "Daily gift", "Come and claim it", null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required because the screen is started from a non-activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Built from the started intent so the title and text extras reach the screen.
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, started).setup().get();
        assertEquals("Daily gift", ((TextView) screen.findViewById(R.id.push_title_tv)).getText().toString());
        assertEquals("Come and claim it", ((TextView) screen.findViewById(R.id.push_content_tv)).getText().toString());
    }
}
