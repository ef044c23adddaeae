/*
 * Shows an about screen with the app version and a set of clickable rows, two of which open
 * Html5Activity with a server page address and a title. onCreate sets the layout and binds the
 * views before calling initView, because initView writes into the bound version label.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.utils.AndroidUtil;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView  tvVersion;
    @BindView(R.id.ll_point)
    LinearLayout llPoint;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    @BindView(R.id.ll_question)
    LinearLayout llQuestion;
    @BindView(R.id.ll_yhyx)
    LinearLayout llYhyx;
    @BindView(R.id.ll_gzh)
    LinearLayout llGzh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWhiteStatusbar();
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTitle("关于我们");
        showBackBtn();
        // The label reads "Version" followed directly by the version name, with no space between
        // them.
        tvVersion.setText("Version"+ AndroidUtil.getVersionName(this));
    }
    @OnClick({R.id.ll_point, R.id.ll_feedback, R.id.ll_question, R.id.ll_gzh, R.id.ll_yhyx})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_point:
                break;
            case R.id.ll_feedback:
                break;
            case R.id.ll_question:
                // The page address is Constant.SERVER_HOST with a fixed path appended, passed
                // under the extra key url together with a title.
                Intent intent = new Intent(self(),Html5Activity.class);
                intent.putExtra("url",Constant.SERVER_HOST + "/article-1.html");
                intent.putExtra("title","常见问题");
                startActivity(intent);
                break;
            case R.id.ll_gzh:
                break;
            case R.id.ll_yhyx:
                Intent intent1 = new Intent(self(),Html5Activity.class);
                intent1.putExtra("url",Constant.SERVER_HOST + "/article-2.html");
                intent1.putExtra("title","用户协议");
                startActivity(intent1);
                break;
        }
    }
}
