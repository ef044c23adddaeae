/*
 * Stand-in for ShareSDK's Platform (not served by any registry). No third-party app is reached:
 * showUser answers with one fixed test identity, share records what was shared and answers success.
 * Answers are posted on the main looper, so they arrive later, like the real asynchronous ones.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    /** Action code of a user-info request (showUser). */
    public static final int ACTION_USER_INFO = 8;
    /** Action code of a share. */
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /** Test hook: the parameters of the last share, and the platform they went to. */
    public static volatile ShareParams lastShared;
    public static volatile String lastSharedPlatform;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Answers onComplete(this, ACTION_USER_INFO, testIdentity()); the account argument is ignored. */
    public void showUser(String account) {
        answer(ACTION_USER_INFO, testIdentity());
    }

    /** Records the parameters in lastShared and answers onComplete(this, ACTION_SHARE, empty map). */
    public void share(ShareParams params) {
        lastShared = params;
        lastSharedPlatform = name;
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    /** The fixed identity showUser answers with, in the field names WeChat's user info uses. */
    public static HashMap<String, Object> testIdentity() {
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", "test-openid-0001");
        user.put("unionid", "test-unionid-0001");
        user.put("nickname", "Test Player");
        user.put("sex", "1");
        user.put("language", "zh_CN");
        user.put("city", "Shenzhen");
        user.put("province", "Guangdong");
        user.put("country", "CN");
        user.put("headimgurl", "http://wx.example/headimg/test-player.png");
        return user;
    }

    private void answer(final int action, final HashMap<String, Object> result) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, action, result);
            }
        });
    }

    /** What a share sends: a type (SHARE_*) and the text, link or image that goes with it. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String imagePath;
        private String imageUrl;
        private Bitmap imageData;

        public void setShareType(int shareType) { this.shareType = shareType; }
        public int getShareType() { return shareType; }
        public void setTitle(String title) { this.title = title; }
        public String getTitle() { return title; }
        public void setText(String text) { this.text = text; }
        public String getText() { return text; }
        public void setUrl(String url) { this.url = url; }
        public String getUrl() { return url; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public String getImagePath() { return imagePath; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public String getImageUrl() { return imageUrl; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public Bitmap getImageData() { return imageData; }
    }
}
