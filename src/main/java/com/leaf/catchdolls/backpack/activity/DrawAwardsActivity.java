/*
 * Shows a pull-to-refresh list of ad rewards and lets the user claim each one from its row button.
 * loadData fetches the list through a signed GET, stores the rows in list and then builds or
 * refreshes the adapter. Each row shows a logo, a title and a button whose label follows the
 * item's getstatus flag. A button click reports an ad click and posts a claim through
 * drawAwardForFreeGame, whose accepted claim marks that row claimed and redraws the list.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.ADBean;
import com.leaf.catchdolls.model.ADList;
import com.leaf.catchdolls.utils.CollectionUtil;
import com.leaf.catchdolls.utils.CommonUtil;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DrawAwardsActivity extends BaseActivity {


    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Built lazily by initAdapter on the first non-empty load and then reused, so later loads only
     * hand it the new list.
     */
    private BaseAdapter<ADBean, BaseHolder> adapter;
    private List<ADBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_drawawards);

        ButterKnife.bind(this);
        initView();
        loadData();

    }

    @Override
    public void initView() {
        setTitle("领取奖励");
        showBackBtn();
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Swipe-to-refresh stays enabled only while the first laid-out child starts at or
                // below the list's top edge. If that child's top is -40 px because the list has
                // scrolled, refresh is disabled. With no children the value is 0, so refresh stays
                // enabled.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initAdapter() {
        // The adapter is created and attached only once, so a null check guards the construction
        // while every load hands it the list it now holds.
        if (adapter == null) {
            adapter = new BaseAdapter<ADBean, BaseHolder>(R.layout.item_drawawards,list) {

                @Override
                protected void convert(BaseHolder holder, final int position) {
                    final ADBean adBean = list.get(position);
                    ImageView logo = holder.getView(R.id.iv_logo);
                    GlideUtil.loadHeadImage(self(), logo, adBean.imgurl);

                    TextView name = holder.getView(R.id.tv_name);
                    name.setText(adBean.title);

                    Button button = holder.getView(R.id.button_drawaward);
                    // The button reads the claimed label when getstatus is true and the claim
                    // label otherwise, and it is reset on every bind because holders are recycled.
                    if (adBean.getstatus) {
                        button.setText("已领取");
                    } else {
                        button.setText("领取奖励");
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks on an already claimed row do nothing; otherwise the ad click
                            // is reported first and then the claim request is sent for this row's
                            // id and position.
                            if(!adBean.getstatus){
                                CommonUtil.adClickEvent(self(),adBean,adBean.title);
                                drawAwardForFreeGame(adBean.id, position);
                            }
                        }
                    });


                }
            };
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataListChanged(list);
    }

    private void drawAwardForFreeGame(int id,final int position){
        Map<String,Object> params = new HashMap<>();
        params.put("advid",id);
        RequestParams request = SignUtil.getRealParams(Constant.DRAW_AWARD_URL,params);
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A claim the server accepts (ret 0) marks the row at the captured position as
                // claimed; a refused one shows the server's message. The full redraw then
                // switches its button label.
                BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                if (bean.ret != 0) {
                    showToast(bean.errmsg);
                    return;
                }
                ADBean adBean = list.get(position);
                adBean.getstatus = true;
                list.set(position,adBean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The query asks for type 5 entries, newest first by createtime.
        params.put("type", "5");
        params.put("field", "createtime");
        params.put("order","DESC");
        RequestParams requestParams = SignUtil.getRealParams(Constant.AD_URL, params);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean<ADList> adBean = GsonUtils.fromJson(result, new TypeToken<BaseBean<ADList>>() {
                }.getType());
                // The list and adapter change only when ret is 0 and rows is non-empty, so a
                // failed or empty response leaves the earlier rows on screen.
                if (adBean.ret==0 && adBean.data != null && !CollectionUtil.isEmpty(adBean.data.rows)) {
                    list=adBean.data.rows;
                    // initAdapter runs later as a posted message on the current thread's looper
                    // rather than inside the callback itself.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            initAdapter();
                            recycler.setAdapter(adapter);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so the refresh spinner
                // always stops here.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
