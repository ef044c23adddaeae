/*
 * Shows the play history of one game in a vertical list, using the game id passed as the "gameid"
 * argument by newInstance. initView binds an adapter over mDatas and starts the first load, and
 * startRefreshData fetches the records. On errcode 0, updateUI replaces the list contents in place
 * and notifies the adapter. onDestroy clears anything pending on the handler created in onCreate.
 */
package com.leaf.catchdolls.home.fragment;

import com.leaf.catchdolls.Constant;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.model.PlayHistroyBean;
import com.leaf.catchdolls.recyclerview.CommonAdapter;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PlayHistroyFragment extends BaseFragment {
    private Handler mHandler;
    private RecyclerView rvHistroyList;

    private CommonAdapter<PlayHistroyBean> mAdapter;
    private List<PlayHistroyBean> mDatas = new ArrayList<>();
    private int mGameId;

    public static PlayHistroyFragment newInstance(int gameId) {
        PlayHistroyFragment fragment = new PlayHistroyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gameid", gameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and nulled in onDestroy, so it exists only between those two
        // callbacks.
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message posted to this handler.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView(View view) {
        rvHistroyList = (RecyclerView) view.findViewById(R.id.rv_histroy_list);
        // The adapter is built over mDatas itself, so updateUI mutating that list is what the
        // adapter sees.
        mAdapter = new CommonAdapter<PlayHistroyBean>(getContext(), R.layout.item_play_histroy, mDatas) {
            @Override
            protected void convert(ViewHolder holder, PlayHistroyBean item, int position) {
                // Reads from mDatas by position, which is the same list the adapter was built
                // over.
                PlayHistroyBean bean = mDatas.get(position);
                holder.setText(R.id.tv_title, bean.nickname);
                holder.setText(R.id.tv_date, bean.formatcreatetime);
                ImageView imageView = holder.getView(R.id.img_head);
                GlideUtil.loadHeadImage(getContext(), imageView, bean.headimgurl);
            }
        };

        rvHistroyList.setAdapter(mAdapter);
        rvHistroyList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Loads the history as soon as the list exists, so the adapter is ready before updateUI
        // can run.
        startRefreshData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void startRefreshData() {
        Map<String, Object> map = new HashMap<>();
        // Reads the game id from the arguments on each refresh; without the "gameid" key the
        // Bundle default of 0 is sent.
        map.put("gameid", getArguments().getInt("gameid"));
        map.put("result", 1);

        RequestParams params = SignUtil.getRealParams(Constant.GAME_PLAY_HISTORY_URL, map);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<BaseBean<BaseListBean<PlayHistroyBean>>>() {
                }.getType();
                BaseBean<BaseListBean<PlayHistroyBean>> baseBean = GsonUtils.fromJson(result, type);
                // Non-zero errcode leaves the current rows unchanged; onFinished still ends the
                // refresh indicator.
                if (baseBean.errcode == 0) {
                    updateUI(baseBean.data.rows);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                stopRefresh();
            }
        });
    }

    /**
     * Clears before adding, so each refresh replaces the rows. A null response list shows an empty
     * list.
     */
    private void updateUI(List<PlayHistroyBean> rows) {
        mDatas.clear();
        if (rows != null) {
            mDatas.addAll(rows);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_histroy_list;
    }
}
