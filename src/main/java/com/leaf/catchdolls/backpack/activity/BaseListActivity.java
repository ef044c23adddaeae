/*
 * Base screen for a single pull-to-refresh list: subclasses supply the request, the parse step and
 * the adapter, and this class runs the load. initView sets up a vertical RecyclerView with refresh
 * on and load-more off. loadData then posts the request, parseResult turns the reply into rows,
 * and initAdapter refills mDataList and either creates or notifies the adapter. A pull down calls
 * loadData again.
 */
package com.leaf.catchdolls.backpack.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.view.PullToRefreshRecycleLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseListActivity<T> extends BaseActivity {
    
    @BindView(R.id.refreshLayout)
       PullToRefreshRecycleLayout pullLayout;
    /**
     * The adapter is built over this same list object, so the list is cleared and refilled in
     * place and must not be reassigned.
     */
    public List<T>            mDataList = new ArrayList<>();
    public BaseAdapter<T, BaseHolder> adapter;
    private RecyclerView recycler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        // The layout comes from getContentViewID, so a subclass can supply its own as long as it
        // holds the refreshLayout view that ButterKnife binds.
        setContentView(getContentViewID());
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        showBackBtn();
        // recycler has to be set here, before loadData, because initAdapter attaches the adapter
        // to it.
        recycler = pullLayout.getRecyclerView();
        recycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        pullLayout.setCanRefresh(true);
        pullLayout.setCanLoadMore(false);
        pullLayout.setDragListener(new PullToRefreshRecycleLayout.DragListener() {
            @Override
            public void drag2Downer(PullToRefreshRecycleLayout layout) {
                loadData();
            }

            @Override
            public void drag2Upper(PullToRefreshRecycleLayout layout) {

            }
        });
        loadData();
    }

    public void loadData() {
        RequestParams params = getRequestParams();
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override public void onSuccess(String result) {
                // The list is cleared only for a good response, so one with ret != 0 or one
                // that fails to parse keeps the rows on screen.
                BaseBean<BaseListBean<T>> baseBean = parseResult(result);
                if (baseBean != null && baseBean.ret == 0) {
                    mDataList.clear();
                    List<T> dataList = null;
                    if (baseBean != null) {
                        dataList = baseBean.data.rows;
                    }
                    initAdapter(dataList);
                    if (mDataList.isEmpty()) {
                        pullLayout.showEmptyView();
                    } else {
                        pullLayout.showContentView();
                    }
                }
                // dragFinish runs for every reply, error or cancel, so the refresh indicator stops
                // even when the list is kept.
                pullLayout.dragFinish();
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancels show the exception's message as a long toast and leave the
                // list unchanged.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                pullLayout.dragFinish();
            }

            @Override public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
                pullLayout.dragFinish();
            }

            @Override public void onFinished() {
                
            }
        });
    }

    /*
    追加数据并刷新适配器
     */
    public void initAdapter(List<T> dataList) {
        if (dataList != null) {
            // A null list adds nothing; after the clear in loadData, 0 rows leaves mDataList empty
            // and the empty view is shown.
            mDataList.addAll(dataList);
        }
        initAdapter();
    }

    /*
    首次调用时创建适配器,之后只通知数据变化
     */
    public void initAdapter() {
        // The adapter is created only once, on the first successful load; later loads just notify
        // it.
        if (adapter == null) {
            adapter = newBaseAdapter();
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    
    public abstract RequestParams getRequestParams();

    public abstract BaseAdapter<T, BaseHolder> newBaseAdapter();

    public abstract BaseBean<BaseListBean<T>> parseResult(String result);

    public int getContentViewID() {
        return R.layout.activity_common_recycler;
    }
}
