/*
 * Shows a pull-to-refresh list whose rows come from one HTTP GET. Subclasses supply the request,
 * the JSON parsing and the adapter. initView wires up the layout and starts the first load, and
 * each pull-down reloads. When a response has ret 0, the contents of mDataList are replaced. The
 * adapter is then created once and refreshed, and the layout switches between its empty and
 * content views.
 */
package com.leaf.catchdolls.backpack.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.view.PullToRefreshRecycleLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseListFragment<T> extends BaseFragment {

    PullToRefreshRecycleLayout pullLayout;
    private RecyclerView recycler;
    public BaseAdapter<T, BaseHolder> adapter;

    /**
     * Subclass adapters are given this list, so each load refills it in place. Assigning a new
     * list here would leave such an adapter holding the old one.
     */
    public List<T> mDataList = new ArrayList<>();

    public RequestParams params;

    @Override
    public void initView(View view) {
        pullLayout = (PullToRefreshRecycleLayout) view.findViewById(R.id.refreshLayout);
        recycler = pullLayout.getRecyclerView();
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        pullLayout.setCanRefresh(true);
        // Load-more is off, so drag2Upper has nothing to do and only a pull-down reloads.
        pullLayout.setCanLoadMore(false);
        pullLayout.setDragListener(new PullToRefreshRecycleLayout.DragListener() {
            @Override
            public void drag2Upper(PullToRefreshRecycleLayout view) {

            }

            @Override
            public void drag2Downer(PullToRefreshRecycleLayout view) {
                loadData();
            }
        });

        loadData();

    }

    public void loadData() {
        RequestParams params = getParams();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The list is cleared only once the result is checked, so a failed or non-zero
                // ret response keeps the rows on screen.
                BaseBean<BaseListBean<T>> baseBean = parseResult(result);

                if (baseBean != null && baseBean.ret == 0) {
                    mDataList.clear();
                    List<T> data = null;
                    if (baseBean != null) {
                        data = baseBean.data.rows;
                    }
                    initAdapter(data);
                    if (mDataList.isEmpty()) {
                        pullLayout.showEmptyView();
                    } else {
                        pullLayout.showContentView();
                    }
                }

                // Every success ends with dragFinish so the refresh indicator stops, even when ret
                // is not 0.
                pullLayout.dragFinish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // x.app() is the application context, so the toast does not need the fragment to
                // still be attached.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                pullLayout.dragFinish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
                pullLayout.dragFinish();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    public abstract BaseAdapter<T, BaseHolder> newBaseAdapter();

    /**
     * A null list adds nothing, so after the clear in loadData the layout shows its empty view.
     */
    public void initAdapter(List<T> data) {
        if (data != null) {
            mDataList.addAll(data);
        }
        initAdapter();
    }

    /**
     * The adapter is built and attached on the first call only; later calls just notify it that
     * the list changed.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = newBaseAdapter();
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_common_recycler;
    }

    public abstract RequestParams getParams();

    public abstract BaseBean<BaseListBean<T>> parseResult(String result);
}
