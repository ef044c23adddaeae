/*
 * Lists the user's delivery addresses, newest first, on top of the shared pull-to-refresh list
 * screen, in one of two modes chosen by the GetAddress extra. In normal mode each row shows a
 * checkbox and an edit icon. In pick mode the checkbox is hidden, and tapping a row hands that
 * address back to the caller and closes the screen. The add button and each edit icon both start
 * EditAddressActivity for result with request code 1001, and a RESULT_OK reply reloads the whole
 * list.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.AddressBean;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

public class AddressListActivity extends BaseListActivity<AddressBean> {
    @BindView(R.id.btn_add)
    Button   btnAdd;

    @Override
    public int getContentViewID() {
        return R.layout.activity_address_list;
    }

    private boolean isGetAddress;

    @Override
    public void initView() {
        // Read before super.initView() below, which starts the first load, so the flag is set by
        // the time the adapter is built from the response.
        isGetAddress = getIntent().getBooleanExtra("GetAddress", false);
        setTitle("收货地址");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressListActivity.this, EditAddressActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
        super.initView();
    }

    @Override
    public RequestParams getRequestParams() {
        // Sorts by createtime in descending order; SignUtil.getRealParams turns the URL and this
        // map into the RequestParams that loadData posts.
        Map<String, Object> params = new HashMap<>();
        params.put("field", "createtime");
        params.put("order", "DESC");
        return SignUtil.getRealParams(Constant.USERADDRESS_LIST_URL, params);
    }

    @Override
    public BaseAdapter newBaseAdapter() {
        BaseAdapter<AddressBean, BaseHolder> adapter =
            new BaseAdapter<AddressBean, BaseHolder>(R.layout.item_address, mDataList) {
                @Override
                protected void convert(BaseHolder holder, final int position) {
                    CheckBox cbSelect = holder.getView(R.id.ck);
                    TextView tvName = holder.getView(R.id.tv_name);
                    TextView tvPhone = holder.getView(R.id.tv_phone);
                    TextView tvAddress = holder.getView(R.id.tv_address);
                    TextView tvDefault = holder.getView(R.id.tv_default);
                    ImageView ivEdit = holder.getView(R.id.iv_edit);
                    AddressBean bean = mDataList.get(position);
                    // The parts are joined with no separator, so province A, city B, area C and
                    // street D show as ABCD.
                    tvAddress.setText(bean.province + bean.city + bean.areas + bean.address);
                    tvPhone.setText(bean.phone);
                    tvName.setText(bean.receivername);
                    // Only isdefault equal to 1 shows the default tag; any other value hides it
                    // with GONE, so it takes no space.
                    if (bean.isdefault == 1) {
                        tvDefault.setVisibility(View.VISIBLE);
                    } else {
                        tvDefault.setVisibility(View.GONE);
                    }
                    ivEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same request code as the add button but passes the row's
                            // bean under the data extra, so onActivityResult handles both the same
                            // way.
                            Intent intent = new Intent(AddressListActivity.this, EditAddressActivity.class);
                            intent.putExtra("data", mDataList.get(position));
                            startActivityForResult(intent, 1001);
                        }
                    });
                    if (isGetAddress) {
                        // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout
                        // matches in both modes.
                        cbSelect.setVisibility(View.INVISIBLE);
                    } else {
                        cbSelect.setVisibility(View.VISIBLE);
                    }
                }
            };
        // A row click listener is set only in pick mode; it puts the tapped bean under the data
        // extra, replies RESULT_OK and finishes.
        if (isGetAddress) {
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent();
                    intent.putExtra("data", mDataList.get(position));
                    setResult(RESULT_OK, intent);
                    finish();

                }
            });
        }
        return adapter;
    }

    @Override
    public BaseBean<BaseListBean<AddressBean>> parseResult(String result) {
        return GsonUtils.fromJson(result, new TypeToken<BaseBean<BaseListBean<AddressBean>>>() {}.getType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as a cancelled editor, leaves the list as it is.
        if ((resultCode == RESULT_OK) && (requestCode == 1001)) {
            loadData();
        }
    }
}
