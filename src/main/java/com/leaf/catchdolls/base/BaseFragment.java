/*
 * Base fragment that inflates its layout once and keeps the root view, so when the fragment's view
 * is recreated the same tree is reused instead of rebuilt. On first creation it binds ButterKnife,
 * then runs initData, setTitleLayout and initView in that order. setTitleLayout pushes the title
 * bar below the status bar and hooks any swipe-refresh layout to onRefresh, which checks the
 * network before calling startRefreshData. Helpers cover navigation with an optional login gate,
 * toasts, one lazily created progress dialog, and the title bar's text and buttons.
 */
package com.leaf.catchdolls.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.leaf.catchdolls.LoginActivity;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.context.UserService;
import com.leaf.catchdolls.utils.AndroidUtil;
import com.leaf.catchdolls.utils.ScreenUtil;
import com.leaf.catchdolls.widget.CustomerProgressDialog;

/**
 * Subclasses supply the layout id and the initData and initView steps; the host activity must be a
 * BaseActivity because onAttach casts to it.
 */
public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in onAttach by a cast, so attaching to any other activity type throws
     * ClassCastException.
     */
    protected BaseActivity activity;
    private CustomerProgressDialog mProgressDialog;
    /**
     * Non-null means the view tree has already been built, and onCreateView then returns this same
     * instance.
     */
    public View mRootView;
    protected TextView txtTitle;
    protected ImageButton title_btn_back;
    protected ImageButton title_btn_left;
    protected ImageButton title_btn_right;
    protected Button title_btn_next;
    Unbinder unbinder;

    /**
     * Stays null when the layout has no view with id swipe_refresh_layout; it is looked up in
     * setTitleLayout, before initView runs.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;



    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped at once so it does not keep spinning, and the
        // subclass is never asked to load.
        if (!AndroidUtil.isNetworkAvailable(getContext())) {
            showToast("网络连接失败");
            swipeRefreshLayout.setRefreshing(false);
        } else {
            startRefreshData();
        }
    }

    /**
     * Does nothing by default; subclasses override it and should end with stopRefresh so the
     * spinner goes away.
     */
    public void startRefreshData() {
        //子类刷新实现
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view, so initData and initView run once per fragment
        // instance, not once per view recreation; every call binds the fields.
        if (mRootView == null) {
            mRootView = inflater.inflate(getFragmentLayoutId(), container, false);
            // Binding happens right after inflation so bound fields are ready before initData and
            // initView use them.
            unbinder = ButterKnife.bind(BaseFragment.this, mRootView);



            // initData runs before initView, and setTitleLayout runs between them, so initView can
            // already rely on swipeRefreshLayout.
            initData();
            setTitleLayout();
            initView(mRootView);


        } else {
            // onDestroyView unbound the fields, so the cached root is bound again.
            unbinder = ButterKnife.bind(BaseFragment.this, mRootView);
            // A view can have only one parent, so the cached root is detached from its old
            // container first; otherwise the framework would throw IllegalStateException when
            // adding it again.
            ViewGroup view = (ViewGroup) mRootView.getParent();
            if (view != null) {
                view.removeView(mRootView);
            }
        }
        return mRootView;
    }

    public abstract int getFragmentLayoutId();

    /**
     * Sets a top margin equal to the status bar height on the view with id title; margins of any
     * other LayoutParams type are left unchanged.
     */
    private void setTitleLayout() {
        //设置通title内距离状态栏一定高度
        View titleView = mRootView.findViewById(R.id.title);

        if (titleView != null) {
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                rp.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            } else if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                lp1.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            } else if (lp instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) titleView.getLayoutParams();
                lp2.topMargin = ScreenUtil.getStatusBarHeight(getContext());
            }

        }

        // The fragment registers itself as the listener, so a pull gesture goes through onRefresh.
        swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    public abstract void initView(View view);

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    public void goActivity(Class<?> cls) {
        Intent i = new Intent(getActivity(), cls);
        startActivity(i);
    }

    public void goActivity(Class<?> cls, int requestCode) {
        Intent i = new Intent(getActivity(), cls);
        startActivityForResult(i, requestCode);
    }

    public void showToast(String msg) {
        Activity activity = getActivity();
        // Skipped when the fragment is detached (getActivity returns null) or the host is
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when the fragment is detached; the dialog is created once, reused on later
     * calls, and the isShowing check prevents showing it twice.
     */
    public void startLoading() {
        if (getContext() == null) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new CustomerProgressDialog(getContext());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void stopLoading() {
        // Dismissing is skipped when the host activity is gone.
        if (mProgressDialog != null && getActivity() != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * 返回事件
     */
    public void doBack(View view) {
        getActivity().onBackPressed();
    }

    /**
     * 返回退出
     */
    public void showBackBtn() {
        title_btn_back = mRootView.findViewById(R.id.title_btn_back);
        title_btn_back.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up title_txt on every call and quietly does nothing when the layout has no such view.
     */
    public void setTitle(int resid) {
        txtTitle = mRootView.findViewById(R.id.title_txt);

        if (txtTitle != null) {
            txtTitle.setText(resid);
        }

    }

    public void setTitle(CharSequence title) {
        txtTitle = mRootView.findViewById(R.id.title_txt);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }

    }


    /**
     * The button is looked up once and then cached; the layout must contain title_btn_next, or the
     * calls below fail on null.
     */
    public void setRightBtn(View.OnClickListener listener, String text) {
        if (title_btn_next == null) {
            title_btn_next = mRootView.findViewById(R.id.title_btn_next);
        }
        title_btn_next.setVisibility(View.VISIBLE);
        title_btn_next.setOnClickListener(listener);
        title_btn_next.setText(text);
    }

    public void setRightImageBtn(View.OnClickListener listener, int res) {
        if (title_btn_right == null) {
            title_btn_right = mRootView.findViewById(R.id.title_btn_right);
        }
        title_btn_right.setVisibility(View.VISIBLE);
        title_btn_right.setOnClickListener(listener);
        title_btn_right.setImageResource(res);
    }

    public void setLeftImageBtn(View.OnClickListener listener, int res) {
        if (title_btn_left == null) {
            title_btn_left = mRootView.findViewById(R.id.title_btn_left);
        }
        title_btn_left.setVisibility(View.VISIBLE);
        title_btn_left.setOnClickListener(listener);
        title_btn_left.setImageResource(res);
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
     * The requestCode applies only to the login screen; when logged in, the given intent is
     * started without a result.
     */
    public void goActivityCheckLogin(Intent intent, int requestCode){
        if (UserService.getInstance().isLogin()) {
            startActivity(intent);
        } else {
            goActivity(LoginActivity.class, requestCode);
        }
    }

    /**
     * Does nothing when the layout has no swipe-refresh view.
     */
    public void stopRefresh(){
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
