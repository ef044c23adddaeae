package com.leaf.catchdolls.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.leaf.catchdolls.R;

/**
 * Opened by MyReceiver when the user taps a notification; shows the notification's title and text
 * from the JPush extras it is started with.
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_test);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ((TextView) findViewById(R.id.push_title_tv)).setText(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
            ((TextView) findViewById(R.id.push_content_tv)).setText(bundle.getString("cn.jpush.android.ALERT"));
        }
    }
}
