/*
 * Base for Cocos2dx game screens: it adds background music through MediaPlayer, short effects
 * through SoundPool, and vibration, each enabled by a settings flag read in initMediaPlayer. Music
 * pauses in onPause, resumes in onResume and is released in onDestroy. setContentView caches the
 * title-bar views and wires the back button, and a sliding award banner is driven by a
 * ValueAnimator. The class keeps its own destroyed flag, used to skip toasts and dialogs once the
 * screen has gone, plus helpers for navigation, login gating and a list of ids checked by
 * hasSubmit.
 */
package com.leaf.catchdolls.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.AwardInfo;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.InputUtil;
import com.leaf.catchdolls.utils.ScreenUtil;
import com.leaf.catchdolls.utils.SharedPreferenceUtil;
import com.leaf.catchdolls.widget.CustomerProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 包含MediaPlay SoundPool Vibrator
 */

public abstract class GameBaseActivity extends Cocos2dxActivity {
    private final static String TAG = "UPHKBaseActivity";
    private MediaPlayer mediaPlayer;
    /**
     * Set only by pauseMusic, so resumeMusic restarts only music this class paused; stopMusic
     * leaves it unchanged.
     */
    private boolean isMusicPaused;
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load in initSoundPool; they stay 0 until then.
     */
    private int soundFail, soundSuccess, soundCatch, soundGo;

    private Vibrator vibrator;
    /**
     * These three flags are read from shared preferences each time initMediaPlayer runs and
     * default to true.
     */
    private boolean musicEnable;
    private boolean effectEnable;
    private boolean vibratorEnable;
    /**
     * Created in onCreate and read by hasSubmit.
     */
    public List<Integer> mPlayListId;
    /**
     * Backs the overridden isDestroyed; false from onCreate and true once onDestroy runs.
     */
    private boolean mIsDestroyed;
    /**
     * Kept so that a new award banner can cancel one that is still sliding.
     */
    private ValueAnimator mValueAnimator;

    private FrameLayout rl_award;
    private CircleImageView iv_award_head;
    private CircleImageView iv_award_prize;
    private TextView tv_award;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDestroyed = false;
        mPlayListId = new ArrayList<>();
    }


    /**
     * After inflating, the title-bar views are cached in the fields below; any that are missing
     * stay null, and only the back button gets a click handler.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        txtTitle = findViewById(R.id.title_txt);
        title_btn_back = findViewById(R.id.title_btn_back);
        title_btn_next = findViewById(R.id.title_btn_next);
        title_btn_left = findViewById(R.id.title_btn_left);
        title_btn_right = findViewById(R.id.title_btn_right);
        if (title_btn_back != null) {
            title_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes the back button through onBackClick so the soft keyboard is hidden
                    // first.
                    onBackClick(view);
                }
            });
        }
    }


    public void showToast(String msg) {
        // Uses this class's own destroyed flag, together with isFinishing, to skip toasts once the
        // screen is going away.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Toast.makeText(self(), msg, Toast.LENGTH_SHORT).show();
    }


    private CustomerProgressDialog mProgressDialog;

    public GameBaseActivity self() {
        return GameBaseActivity.this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the music is released, so later toast and dialog calls see the
        // screen as destroyed.
        mIsDestroyed = true;
        destroyMusic();
        if (soundPool != null) {
            soundPool.release();
        }

    }

    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public void startLoading() {
        // The dialog is created even when the screen is finishing; only showing it is skipped in
        // that case.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomerProgressDialog(self());
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mProgressDialog.show();
    }

    public void stopLoading() {
        // Dismissing is skipped once the screen is destroyed.
        if (mProgressDialog != null && !isDestroyed()) {
            mProgressDialog.dismiss();
        }
    }

    public void onBackClick(View view) {
        InputUtil.hideSoftInputMethod(this);
        onBackPressed();
    }

    public abstract void initView();


    public void goActivity(Class<?> cls) {
        Intent i = new Intent(self(), cls);
        startActivity(i);
    }

    public void goActivity(Class<?> cls, int requestCode) {
        Intent i = new Intent(self(), cls);
        startActivityForResult(i, requestCode);
    }

    /**
     * Puts one int extra under the given key.
     */
    public void goActivity(Class<?> cls, String key, int value) {
        Intent i = new Intent(self(), cls);
        i.putExtra(key, value);
        startActivity(i);
    }

    /**
     * title
     */
    protected TextView txtTitle;
    protected ImageButton title_btn_back;
    protected ImageButton title_btn_left;
    protected Button title_btn_next;
    protected ImageButton title_btn_right;

    /**
     * 返回事件
     */
    public void doBack(View view) {
        onBackPressed();

    }

    /**
     * 返回,不显示退出
     */
    public void hideBackBtn() {
        // Assumes the layout has title_btn_back; a missing view gives a NullPointerException.
        title_btn_back = findViewById(R.id.title_btn_back);
        title_btn_back.setVisibility(View.GONE);
    }

    public void showDebugToast(String msg) {
    }

    /**
     * 返回退出
     */
    public void showBackBtn() {
        title_btn_back = findViewById(R.id.title_btn_back);
        title_btn_back.setVisibility(View.VISIBLE);
    }


    public void showYellowBackBtn() {
        title_btn_back = findViewById(R.id.title_btn_back);
        // Swaps the back button's icon before making it visible.
        title_btn_back.setImageResource(R.drawable.com_yellow_bg_nav_ic_back_nor);
        title_btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int resid) {
        txtTitle = findViewById(R.id.title_txt);

        if (txtTitle != null) {
            txtTitle.setText(resid);
        }

        // The title-bar text is updated and the call still goes to the platform, so the activity's
        // own title also changes.
        super.setTitle(resid);
    }

    @Override
    public void setTitle(CharSequence title) {
        txtTitle = findViewById(R.id.title_txt);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }

        super.setTitle(title);
    }


    public void setRightBtn(View.OnClickListener listener, String text) {
        // Looked up only if setContentView did not already cache it.
        if (title_btn_next == null) {
            title_btn_next = findViewById(R.id.title_btn_next);
        }
        title_btn_next.setVisibility(View.VISIBLE);
        title_btn_next.setOnClickListener(listener);
        title_btn_next.setText(text);
    }

    public void setRightImageBtn(View.OnClickListener listener, int res) {
        if (title_btn_right == null) {
            title_btn_right = findViewById(R.id.title_btn_right);
        }
        title_btn_right.setVisibility(View.VISIBLE);
        title_btn_right.setOnClickListener(listener);
        title_btn_right.setImageResource(res);
    }

    public void setLeftImageBtn(View.OnClickListener listener, int res) {
        if (title_btn_left == null) {
            title_btn_left = findViewById(R.id.title_btn_left);
        }
        title_btn_left.setVisibility(View.VISIBLE);
        title_btn_left.setOnClickListener(listener);
        title_btn_left.setImageResource(res);
    }

    /**
     * Static, so it can be called without an instance; the same default portrait drawable is shown
     * while loading and when the load fails.
     */
    public static void loadHeadImage(Context context, ImageView headimg, String url) {
        GlideApp.with(context).load(url)
                .placeholder(R.drawable.com_head_portrait_default_bg)
                .error(R.drawable.com_head_portrait_default_bg)
                .into(headimg);
    }

    /**
     * If no user is logged in, the login screen opens instead and the requested screen is not
     * opened afterwards.
     */
    public void goActivityCheckLogin(Class clazz) {
        if (UserService.getInstance().isLogin()) {
            goActivity(clazz);
        } else {
            goActivity(LoginActivity.class);
        }

    }

    public void goActivityCheckLogin(Class clazz, int requestCode) {
        if (UserService.getInstance().isLogin()) {
            goActivity(clazz);
        } else {
            goActivity(LoginActivity.class, requestCode);
        }

    }

    /**
     * The requestCode applies only to the login screen; when logged in, the intent is started
     * without a result.
     */
    public void goActivityCheckLogin(Intent intent, int requestCode){
        if (UserService.getInstance().isLogin()) {
            startActivity(intent);
        } else {
            goActivity(LoginActivity.class, requestCode);
        }
    }

    /**
     * Looks up the banner views once, using rl_award being null as the sign that they are not yet
     * found.
     */
    private void initAwardView() {
        if (rl_award == null) {
            rl_award = findViewById(R.id.rl_award);
            iv_award_head = findViewById(R.id.iv_award_head);
            iv_award_prize = findViewById(R.id.iv_award_prize);
            tv_award = findViewById(R.id.tv_award);

        }
    }

    /**
     * The message is built from the winner's name and the prize name, and the two images load into
     * the round views before the slide starts.
     */
    public void startAwardAnimal(AwardInfo awardInfo) {
        initAwardView();
        tv_award.setText("恭喜" + awardInfo.userInfo.name + "获得" + awardInfo.awardInfo.name);
        GlideUtil.loadHeadImage(this, iv_award_head, awardInfo.userInfo.img);
        GlideUtil.loadHeadImage(this, iv_award_prize, awardInfo.awardInfo.imgurl);

        // Cancelling the old animator fires its end listener, which hides the banner; the new
        // animator's start listener then shows it again, so two animations never move the same
        // margin.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // The left margin runs from -width to screenWidth + width. For example, with a 300 px
        // banner on a 1080 px screen it goes from -300 to 1380 over 4000 ms, starting fully off
        // the left edge and ending fully off the right.
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int width = rl_award.getWidth();

        mValueAnimator = ValueAnimator.ofInt(-width, screenWidth + width);
        mValueAnimator.setDuration(4000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                Log.e("currentValue", currentValue + "");
                // The cast requires rl_award's parent to be a FrameLayout; requestLayout is needed
                // for the new margin to take effect on each frame.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_award.getLayoutParams();
                layoutParams.leftMargin = currentValue;
                rl_award.requestLayout();
            }
        });

        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The banner is visible only while it slides and is hidden again when the
                // animation ends.
                rl_award.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rl_award.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mValueAnimator.start();
    }


    /**
     * musicManager
     */
    public void initMediaPlayer(int fileId) {
        // Each call rereads the settings and builds a new player, so calling it again replaces the
        // earlier references.
        musicEnable = SharedPreferenceUtil.getInstance(this).getBoolean("setting_music", true);
        effectEnable = SharedPreferenceUtil.getInstance(this).getBoolean("setting_sound_effect", true);
        vibratorEnable = SharedPreferenceUtil.getInstance(this).getBoolean("setting_shock", true);
        if (musicEnable) {
            try {
                mediaPlayer = new MediaPlayer();
                // The raw resource is opened as a file descriptor range, and prepare blocks until
                // the player can start; an IOException only prints a stack trace, which leaves the
                // music silent.
                AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(fileId
                );
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                mediaPlayer.prepare();
                mediaPlayer.start();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // When effects are disabled, soundPool stays null and the play methods skip sound but
        // still vibrate.
        if (effectEnable) {
            initSoundPool();
        }

        // The vibrator is fetched only when vibration is enabled, so startVibrator does nothing
        // otherwise.
        if (vibratorEnable) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }


    }

    public void pauseMusic() {
        // The flag is set only when music was actually playing, so a later resume does not start
        // music that was never running.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isMusicPaused = true;
        }
    }

    public void resumeMusic() {
        if (mediaPlayer != null && isMusicPaused) {
            mediaPlayer.start();
            isMusicPaused = false;
        }
    }

    public void destroyMusic() {
        // Stops and releases the player but keeps the reference; after this, only a new
        // initMediaPlayer gives working music.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void initSoundPool() {
        // With maxStreams of 1, only one effect plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundFail = soundPool.load(this, R.raw.game_fail, 1);
        soundSuccess = soundPool.load(this, R.raw.game_success, 1);
        soundCatch = soundPool.load(this, R.raw.catchdoll, 1);
        soundGo = soundPool.load(this, R.raw.game_readygo, 1);

    }

    public void playSuccess() {
        if (soundPool != null) {
            // Plays at full left and right volume, priority 0, no loop and normal rate; vibration
            // follows whether or not sound is enabled.
            soundPool.play(soundSuccess, 1, 1, 0, 0, 1);
        }
        startVibrator();
    }

    public void playFail() {
        if (soundPool != null) {
            soundPool.play(soundFail, 1, 1, 0, 0, 1);
        }
        startVibrator();
    }

    public void playCatch() {
        if (soundPool != null) {
            soundPool.play(soundCatch, 1, 1, 0, 0, 1);
        }
        startVibrator();
    }

    public void playGo() {
        if (soundPool != null) {
            soundPool.play(soundGo, 1, 1, 0, 0, 1);
        }
        startVibrator();
    }

    private void startVibrator() {
        if (vibrator != null) {
            // Vibrates for 500 ms.
            vibrator.vibrate(500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts music only if onPause, through pauseMusic, had paused it.
        resumeMusic();

    }

    @Override
    public void onPause() {
        super.onPause();
        pauseMusic();

    }

    public boolean hasSubmit(int countId) {
        // countId is autoboxed and matched with equals against the stored Integers.
        if (mPlayListId.contains(countId)) {
            return true;
        } else {
            return false;
        }
    }
}
