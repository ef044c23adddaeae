/*
 * Collects a receiver's name, phone, region and street address, either for a new entry or
 * prefilled from an AddressBean passed as the "data" extra. Tapping the region field opens
 * AddressPickTask, whose callback writes the chosen province, city and county into the fields and
 * the display text. Confirm runs saveAddress, which checks each input in order and then calls
 * uploadData. That method posts everything, plus the existing id when editing, and on ret 0
 * returns RESULT_OK to the caller and closes.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.AddressBean;
import com.leaf.catchdolls.base.BaseActivity;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.utils.AddressPickTask;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 编辑收货地址
 */
public class EditAddressActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_address)
    TextView etAddress;
    @BindView(R.id.et_detail)
    EditText etDetail;
    @BindView(R.id.ck_default)
    CheckBox ckDefault;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;


    /**
     * Province, city and area sent to the server; they also seed the picker's starting selection.
     */
    private String mProvince;
    private String mCity;
    private String mArea;
    private AddressBean mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_edit_address);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        setTitle("添加收货地址");
        showBackBtn();

        // A null extra means a new address; otherwise the bean's values prefill every field, and
        // its id is later sent with the save.
        mAddress = (AddressBean) getIntent().getSerializableExtra("data");

        // For a new address these defaults only preselect the picker; etAddress stays empty, so
        // saving still requires a pick.
        if (mAddress == null) {
            mProvince = "广东";
            mCity = "深圳";
            mArea = "罗湖";
        } else {
            mProvince = mAddress.province;
            mCity = mAddress.city;
            mArea = mAddress.areas;
            etAddress.setText(mProvince + mCity + mArea);
            etDetail.setText(mAddress.address);
            etName.setText(mAddress.receivername);
            etPhone.setText(mAddress.phone);
        }
    }

    @OnClick({R.id.et_address, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_address:
                onAddressPicker(view);
                break;
            case R.id.btn_confirm:
                saveAddress();
                break;

        }
    }


    /**
     * Checks run in order name, phone, region, street, and the first empty one shows its prompt
     * and stops the save, focusing the matching field where there is one.
     */
    private void saveAddress() {
        String receivername = etName.getText().toString();
        String phone = etPhone.getText().toString();
        String address = etDetail.getText().toString();
        if (TextUtils.isEmpty(receivername)) {
            showToast("请输入您的姓名");
            etName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的电话");
            etPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(etAddress.getText().toString())) {
            showToast("请选择您的地址");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            showToast("请输入街道门牌号");
            etDetail.requestFocus();
            return;
        }
        startLoading();
        uploadData();
    }

    public void onAddressPicker(View view) {
        //城市选择器
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);

        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                showToast("数据初始化失败");
            }

            @Override
            public void onAddressPicked(String province, String city, String county) {
                //联动变更
                mProvince = province;
                mCity = city;
                String address;
                if (county == null) {
                    address = province + city;
                    mArea = "";
                } else {
                    address = province + city + county;
                    mArea = county;
                }
                etAddress.setText(address);
            }
        });
        // The current province, city and area are passed as the picker's initial selection.
        task.execute(mProvince, mCity, mArea);
    }

    private void uploadData() {
        // The inputs are read again here rather than passed in from saveAddress.
        String receivername = etName.getText().toString();
        String phone = etPhone.getText().toString();
        String address = etDetail.getText().toString();

        Map<String, Object> params = new HashMap<String, Object>();
        // The id is included only when editing an existing address.
        if (mAddress != null) {
            params.put("id", mAddress.id);
        }
        params.put("receivername", receivername);
        params.put("phone", phone);
        params.put("province", mProvince);
        params.put("city", mCity);
        params.put("areas", mArea);
        params.put("address", address);
        // The checkbox is sent as 1 when checked and 0 otherwise.
        params.put("isdefault", ckDefault.isChecked() ? 1 : 0);


        RequestParams requestParams = SignUtil.getRealParams(Constant.USERADDRESS_EDIT_URL, params);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopLoading();
                BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                // ret 0 sets RESULT_OK and closes; any other ret shows the raw response text as a
                // toast and keeps the screen open.
                if (bean.ret == 0) {
                    showToast("保存成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopLoading();
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                stopLoading();
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
