/*
 * Lets the signed-in user change their nickname, intro (slogan) and avatar. For the avatar,
 * choosePic opens a single-image picker with request code 188. onActivityResult hands the result
 * to uploadPic, which posts the compressed file as multipart through OkHttp. uploadUserPic then
 * sends the first returned path to the user-edit endpoint through xUtils. The Save button posts
 * nickname and slogan the same way. Both flows write into the in-memory UserInfo only on ret == 0,
 * and onPause writes that cache to AppCookie once the screen is finishing.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.UploadPicBean;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.context.AppCookie;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.model.UserInfo;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoEditActivity extends BaseActivity {

    @BindView(R.id.tv_nickname)
    EditText tvNickname;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_intro)
    EditText tvIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_user_edit);
        // Binding must follow setContentView and come before initView, because initView reads the
        // bound views straight away.
        ButterKnife.bind(this);
        initView();
    }


    @Override
    public void initView() {
        setTitle("修改资料");

        showBackBtn();
        setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        }, "保存");

        // A logged-out user returns here before the fields are filled and before the avatar
        // listener is attached, so only the Save button is wired.
        if (!UserService.getInstance().isLogin()) return;
        UserInfo info = UserService.getInstance().getUserInfo();
        // loadHeadImage comes from BaseActivity and is handed the cached avatar URL, so the screen
        // starts from what UserService holds rather than from a fresh fetch.
        loadHeadImage(self(), ivHead, info.headimgurl);
        tvNickname.setText(info.nickname);
        tvIntro.setText(info.slogan);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePic();
            }
        });
    }

    //图片选择器
    private void choosePic() {
        // The request code 188 must match the case in onActivityResult. Compression is turned on
        // because upload reads getCompressPath, not the original path.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .minSelectNum(1)// 最小图片选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)
                .compress(true)// 是否压缩 true or false
                .synOrAsy(false)// 同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高
                .freeStyleCropEnabled(true)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick has a result code other than RESULT_OK, so it is ignored and no loading
        // indicator is started.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case 188:
                    List<LocalMedia> selectListPic = PictureSelector.obtainMultipleResult(data);
                    uploadPic(selectListPic);
                    break;
            }
        }
    }

    public void uploadPic(final List<LocalMedia> selectList) {
        // The indicator started here is stopped by onFailure, by the error branch below, or by one
        // of uploadUserPic's callbacks once the second request ends.
        startLoading();
        upload(Constant.FILEUPLOAD_URL, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure only logs the exception and shows the user no message; it
                // runs on OkHttp's thread.
                stopLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // body().string() reads from the network, so it is read here on OkHttp's thread,
                // and only once; a failed read ends as a network failure does.
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // onResponse runs off the main thread, so parsing and all view and toast work move
                // to the UI thread here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseBean<List<UploadPicBean>> bean = GsonUtils.fromJson(body, new TypeToken<BaseBean<List<UploadPicBean>>>() {
                        }.getType());

                        // Only the first returned path is used, which suits the single
                        // selection. An error answer may carry no data at all.
                        if (bean.data != null && !bean.data.isEmpty()) {
                            uploadUserPic(bean.data.get(0).path);
                        } else {
                            stopLoading();
                            showToast(bean.errmsg);
                        }
                    }
                });
            }
        }, null, selectList);
    }

    /**
     * Builds one multipart form from the optional text fields in map plus one "upload" part per
     * existing compressed file, then enqueues it asynchronously. If none of the files exist,
     * nothing is sent and callback is never invoked.
     */
    public void upload(String requestUrl, okhttp3.Callback callback, Map<String, String> map, List<LocalMedia> selectList) {
        // 初始化OKHttpClient
        OkHttpClient okHttpClient = new OkHttpClient();
        // 上传文件的时候不能再使用FormBody了, 需要使用MultipartBody
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // map may be null, as it is from uploadPic, in which case the form carries files only.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        // 创建Request.Body所需的文件集合
        List<File> files = new ArrayList<>();

        for (int i = 0; i < selectList.size(); i++) {
            File f = new File(selectList.get(i).getCompressPath());
            // Items whose compressed file is not on disk are skipped without notice, so the file
            // count can be lower than the selection count.
            if (f.exists())
                files.add(f);
        }

        if (files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                // Each file is sent with media type image/pjpeg and its own file name, whatever
                // the file's real format.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/pjpeg"), files.get(i));
                // 这里上传的是图片
                builder.addFormDataPart("upload", files.get(i).getName(), requestBody);
            }
            // 创建Request.Body
            RequestBody requestBody = builder.setType(MultipartBody.FORM).build();
            // 创建Request对象
            Request request = new Request.Builder().url(requestUrl).post(requestBody).build();
            // 将Request封装为Call
            Call call = okHttpClient.newCall(request);
            // 执行Call
            call.enqueue(callback);
        }
    }

    /**
     * Stores the uploaded path as the user's headimgurl through a request built by
     * SignUtil.getRealParams. The shown avatar and the cache change only after the server accepts
     * it.
     */
    private void uploadUserPic(final String imgUrl) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("headimgurl", imgUrl);
        RequestParams params = SignUtil.getRealParams(Constant.USER_EDIT_URL, map);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                // This ends the loading state that uploadPic began, so the whole avatar change
                // shows one continuous indicator.
                stopLoading();
                BaseBean bean = GsonUtils.fromJson(s, BaseBean.class);
                if (bean.ret == 0) {
                    loadHeadImage(self(), ivHead, imgUrl);
                    // Only the in-memory UserInfo changes here; it reaches storage later, in
                    // onPause.
                    UserService.getInstance().getUserInfo().headimgurl = imgUrl;
                } else {
                    showToast(bean.errmsg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors and cancellations show the exception message in a long toast through the
                // application context, then clear the indicator.
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                stopLoading();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
                stopLoading();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Sends both text fields in one signed post, even if only one of them changed.
     */
    private void saveData() {
        startLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("slogan", tvIntro.getText().toString());
        map.put("nickname", tvNickname.getText().toString());
        RequestParams params = SignUtil.getRealParams(Constant.USER_EDIT_URL, map);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                stopLoading();
                BaseBean bean = GsonUtils.fromJson(s, BaseBean.class);
                if (bean.ret == 0) {
                    // The cache takes the fields' text as it stands when the answer arrives. That
                    // equals what was sent unless the user typed while the request was pending.
                    UserService.getInstance().getUserInfo().slogan = tvIntro.getText().toString();
                    UserService.getInstance().getUserInfo().nickname = tvNickname.getText().toString();
                    showToast("保存成功");
                    // Finishing makes onPause see isFinishing() true, which persists the updated
                    // cache.
                    finish();
                } else {
                    showToast(bean.errmsg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                stopLoading();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
                stopLoading();
            }

            @Override
            public void onFinished() {

            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // The check keeps ordinary pauses, such as opening the picker, from saving. Leaving by
        // Back or by a successful save both persist the current UserData.
        if (isFinishing()) {
            //保存用户数据
            AppCookie.saveUserInfo(UserService.getInstance().getUserData());
        }
    }
}
