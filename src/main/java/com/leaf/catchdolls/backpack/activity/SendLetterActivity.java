/*
 * Lets the user type one message and send it to the user whose id arrived in the intent. onCreate
 * binds the views and then calls initView, which wires the confirm button. The button drops fast
 * repeat taps and empty input, then sendMsg posts touserid and the text to the send endpoint. On
 * errcode 0 the activity finishes; otherwise the server's errmsg is shown.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.utils.CommonUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SendLetterActivity extends BaseActivity {
    private int touserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_send_letter);
        // Binding must come before initView, because initView uses btnConfirm.
        ButterKnife.bind(this);
        // Read before any send; it is 0 when the extra is absent.
        touserid = getIntent().getIntExtra("touserid",0);
        initView();
    }

    @Override
    public void initView() {
        setTitle("私信");
        showBackBtn();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps are dropped before validation, so a double tap cannot post the same
                // message twice.
                if (CommonUtil.isFastDoubleClick()){
                    return;
                }
                // isEmpty checks only length, so text made only of spaces still passes and gets
                // sent.
                if (TextUtils.isEmpty(etMsg.getText().toString())){
                    showToast("请输入您想发送的一句话...");
                    return;
                }
                startLoading();
                sendMsg();
            }
        });
    }

    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.et_msg)
    EditText etMsg;

    private void sendMsg() {
        // Every callback path that ends the request, success, error or cancel, calls stopLoading
        // to close the indicator.
        startLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("touserid",touserid);
        params.put("content",etMsg.getText().toString());
        RequestParams requestParams = SignUtil.getRealParams(Constant.MESSAGE_SEND_URL, params);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopLoading();
                BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
                // On success the screen closes; otherwise it stays open with the typed text and
                // shows the server's errmsg.
                if (baseBean.errcode == 0){
                    showToast("发送成功");
                    finish();
                }else {
                    showToast(baseBean.errmsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                stopLoading();

            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
                stopLoading();

            }

            @Override
            public void onFinished() {
            }
        });
    }
}
