/*
 * Runs with native graphics so drawing a decor view produces real pixels. Starting from the
 * package's launch intent, the test builds the activity each intent names and saves a snapshot of
 * it. It then advances the main looper until that activity starts another. The walk ends after
 * five screens or when no next start appears within five seconds.
 */
package com.leaf.catchdolls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.GameServer;

/**
 * The start: Android's way in, MyApp and then the launcher activity, against the stand-in server.
 * Follows each screen the app opens, prints it and saves a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called first so the GameServer instance exists before any activity starts; its return
        // value is not used.
        GameServer.get();
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity top = start(main);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; top != null && i < 5; i++) {
            System.out.println("On top: " + top.getClass().getName());
            save(top, new File(dir, i + "-" + top.getClass().getSimpleName() + ".png"));
            Intent next = null;
            long end = System.currentTimeMillis() + 5000;
            // The looper's clock is advanced in 100 ms steps, checked against a 5000 ms wall-clock
            // budget, so a screen opened from delayed posted work is still seen.
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(top).getNextStartedActivity();
            }
            top = next == null ? null : start(next);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; asSubclass throws if that class is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view that has not been laid out can measure 0 by 0, and createBitmap rejects
        // zero sizes, so each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
