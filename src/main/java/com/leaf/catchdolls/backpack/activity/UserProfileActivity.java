/*
 * Shows another user's public profile for the id passed as the "userid" extra. initView wires the
 * views and then calls loadData. loadData fires four independent GET requests in parallel: the
 * profile, the user's won dolls, their picture wall, and whether the current user already follows
 * them. Each response fills only its own views, and only when ret == 0, so the answers may arrive
 * in any order. The follow button posts to the collection endpoint and swaps to the followed
 * button on success. The talk button opens a private-letter screen behind a login check.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.adapter.SpoilsOtherAdapter;
import com.leaf.catchdolls.backpack.model.SpoilsBean;
import com.leaf.catchdolls.backpack.model.UserPicBean;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.model.UserProfile;
import com.leaf.catchdolls.recyclerview.CommonAdapter;
import com.leaf.catchdolls.recyclerview.MultiItemTypeAdapter;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;
import com.leaf.catchdolls.utils.AndroidUtil;
import com.leaf.catchdolls.utils.CommonUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.ScreenUtil;
import com.leaf.catchdolls.utils.SignUtil;
import com.leaf.catchdolls.view.MyGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserProfileActivity extends BaseActivity {

    @BindView(R.id.img_head)
    CircleImageView imgHead;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.btn_talk)
    Button btnTalk;
    @BindView(R.id.btn_att)
    Button btnAtt;
    @BindView(R.id.btn_atted)
    Button btnAtted;
    @BindView(R.id.gv_spolis)
    MyGridView gvSpolis;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_count_dolls)
    TextView tvCountDolls;
    @BindView(R.id.rv_picwall)
    RecyclerView rvPicwall;
    @BindView(R.id.layout_pic)
    LinearLayout layoutPic;
    /**
     * Read once from the intent, defaulting to 0 when absent; every request on this screen is
     * keyed by it.
     */
    private int userid;
    /**
     * mSpoilsDataList and mPicDataList are the same list objects the adapters hold. Responses
     * refill them in place with clear and addAll, so no new adapter is needed.
     */
    private List<SpoilsBean> mSpoilsDataList;
    private SpoilsOtherAdapter mSpoilsAdapter;
    private CommonAdapter<UserPicBean> mAdapter;
    private ArrayList<UserPicBean> mPicDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);
        initView();
    }


    @Override
    public void initView() {
        setTitle("查看资料");
        showBackBtn();
        userid = getIntent().getIntExtra("userid", 0);


        mSpoilsDataList = new ArrayList<>();

        mSpoilsAdapter = new SpoilsOtherAdapter(mSpoilsDataList, self());
        gvSpolis.setAdapter(mSpoilsAdapter);
        
        mPicDataList = new ArrayList<>();
        mAdapter = new CommonAdapter<UserPicBean>(self(), R.layout.item_other_picwall, mPicDataList) {

            @Override
            protected void convert(ViewHolder viewHolder, UserPicBean userPicBean, int position) {
                // Reads the item by position from mPicDataList, the list given to this adapter,
                // and loads its imgurl with a default background while loading.
                UserPicBean data = mPicDataList.get(position);
                ImageView ivPic = viewHolder.getView(R.id.iv_pic);

                GlideApp.with(self())
                        .load(data.imgurl)
                        .placeholder(R.drawable.personal_pic_default_bg)
                        .into(ivPic);
            }
        };
        rvPicwall.setAdapter(mAdapter);
        // The picture wall scrolls horizontally, one row of thumbnails.
        rvPicwall.setLayoutManager(new LinearLayoutManager(self(), LinearLayoutManager.HORIZONTAL, false));
        
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(self(), GalleyActivity.class);
                // The whole list and the tapped index are passed so the gallery can open on that
                // picture and page through the rest.
                intent.putExtra("data", mPicDataList);
                intent.putExtra("index", position);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


        btnTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self(), PrivateLetterActivity.class);
                intent.putExtra("touserid", userid);
                // The chat target is this profile's userid. The launch goes through
                // goActivityCheckLogin with request code 1001, and this activity handles no result
                // for it.
                goActivityCheckLogin(intent, 1001);
            }
        });

        btnAtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps within the debounce window are dropped, so a double tap does not
                // send two follow posts.
                if (CommonUtil.isFastDoubleClick()) return;
                attUser();
            }
        });


        // The avatar's top margin becomes 61.2 dp in pixels minus the status bar height. For
        // example, at density 2 that is about 122 px, minus a 48 px bar, giving about 74 px. The
        // change is made in onCreate, before the first layout pass, so the edited params take
        // effect without a relayout call.
        int statusBarHeigh = ScreenUtil.getStatusBarHeight(this);
        LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams) imgHead.getLayoutParams();
        headParams.topMargin = AndroidUtil.dip2px(61.2f) - statusBarHeigh;

        loadData();
    }

    private void loadData() {


        HashMap<String, Object> map = new HashMap<>();
        // The profile endpoint takes the id under the key "id", while the other three requests use
        // "userid" or "collectionid".
        map.put("id", userid);
        RequestParams params = SignUtil.getRealParams(Constant.USER_GET_URL, map);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                BaseBean<UserProfile> bean = GsonUtils.fromJson(s, new TypeToken<BaseBean<UserProfile>>() {
                }.getType());
                // A non-zero ret or missing data leaves the header as laid out, and no message is
                // shown.
                if (bean.ret == 0 && bean.data != null) {
                    UserProfile data = bean.data;
                    // Glide refuses a destroyed activity, which the viewer may have left by now.
                    if (!isDestroyed()) {
                        Glide.with(self())
                                .load(data.headimgurl)
                                .into(imgHead);
                    }
                    tvNickName.setText(data.nickname);
                    // The ID label is built as "ID: " plus the number, e.g. "ID: 1024" for id
                    // 1024.
                    tvId.setText("ID: " + data.id);
                    // An empty or null slogan hides the intro line entirely, rather than showing a
                    // blank row.
                    if (TextUtils.isEmpty(data.slogan)) {
                        tvIntro.setVisibility(View.GONE);
                    } else {
                        tvIntro.setText(data.slogan);
                        tvIntro.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("userid", userid);
        RequestParams params2 = SignUtil.getRealParams(Constant.OTHER_USER_GIFT_URL, map2);
        x.http().get(params2, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                BaseBean<BaseListBean<SpoilsBean>> bean = GsonUtils.fromJson(s, new TypeToken<BaseBean<BaseListBean<SpoilsBean>>>() {
                }.getType());
                if (bean.ret == 0 && bean.data != null) {
                    // An empty rows list keeps whatever the grid and count already show; only a
                    // non-empty answer replaces them.
                    if (!bean.data.rows.isEmpty()) {
                        mSpoilsDataList.clear();
                        mSpoilsDataList.addAll(bean.data.rows);
                        mSpoilsAdapter.notifyDataSetChanged();

                        // The count is the number of rows in this one response, e.g. five rows
                        // show "5". It is not a server-side total.
                        tvCountDolls.setText(String.valueOf(bean.data.rows.size()));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });

        HashMap<String, Object> map3 = new HashMap<>();
        map3.put("userid", userid);
        RequestParams params3 = SignUtil.getRealParams(Constant.OTHER_USER_PIC_URL, map3);
        x.http().get(params3, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                BaseBean<BaseListBean<UserPicBean>> bean = GsonUtils.fromJson(s, new TypeToken<BaseBean<BaseListBean<UserPicBean>>>() {
                }.getType());
                if (bean.ret == 0 && bean.data != null) {
                    // As with the dolls, an empty answer leaves the wall and its count untouched.
                    if (!bean.data.rows.isEmpty()) {
                        mPicDataList.clear();
                        mPicDataList.addAll(bean.data.rows);
                        mAdapter.notifyDataSetChanged();

                        // The shown count is the size of the rows returned in this response.
                        tvCount.setText(String.valueOf(bean.data.rows.size()));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });


        HashMap<String, Object> map4 = new HashMap<>();
        // Type "2" with collectionid set to the viewed user asks whether the current user follows
        // them. attUser sends the same pair to follow.
        map4.put("type", "2");
        map4.put("collectionid", userid);
        RequestParams params4 = SignUtil.getRealParams(Constant.COLLECTION_ISCOLLECTION_URL, map4);
        x.http().get(params4, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                BaseBean bean = GsonUtils.fromJson(s, BaseBean.class);
                // Only a successful answer with iscollection true shows the followed state.
                if (bean.ret == 0 && bean.iscollection) {
                    btnAtt.setVisibility(View.GONE);
                    btnAtted.setVisibility(View.VISIBLE);
                } else {
                    // Any other answer, including a server error, falls back to showing the follow
                    // button.
                    btnAtt.setVisibility(View.VISIBLE);
                    btnAtted.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Posts a follow for this user. A non-zero ret changes nothing and shows no message, and the
     * followed button has no listener here, so this screen cannot unfollow.
     */
    private void attUser() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "2");
        map.put("collectionid", userid);
        RequestParams params = SignUtil.getRealParams(Constant.COLLECTION_EDIT_URL, map);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                BaseBean bean = GsonUtils.fromJson(s, BaseBean.class);
                if (bean.ret == 0) {
                    // On success the buttons swap just as the status check does, so the view
                    // matches without another request.
                    btnAtt.setVisibility(View.GONE);
                    btnAtted.setVisibility(View.VISIBLE);
                    showToast("关注成功");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                Toast.makeText(x.app(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
