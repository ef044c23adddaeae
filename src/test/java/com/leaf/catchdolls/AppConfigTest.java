/*
 * Checks under Robolectric that AppConfig tells a first install and a new version apart from the
 * version name stored under app_version in the app_config preferences.
 */
package com.leaf.catchdolls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.leaf.catchdolls.utils.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void appConfigTracksInstallAndVersion() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppConfig.isFirstInstall(context));
        assertTrue(AppConfig.isNewVersion(context));

        // Storing any version ends the first-install state. The value 0.9 still differs from the
        // running version name, so the app still counts as having a new version until that exact
        // name is stored.
        AppConfig.setNewVersion(context, "0.9");
        assertFalse(AppConfig.isFirstInstall(context));
        assertTrue(AppConfig.isNewVersion(context));
        AppConfig.setNewVersion(context, AndroidUtil.getVersionName(context));
        assertFalse(AppConfig.isNewVersion(context));
        assertEquals(AndroidUtil.getVersionName(context),
                context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("app_version", null));
    }
}
