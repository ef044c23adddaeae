/*
 * Shows the player's prizes through BaseListActivity. This class supplies the signed list request,
 * the row adapter and the Gson parser, and the base class owns mDataList and loadData. Shipping is
 * split across two callbacks. The ship button remembers the prize in mShipSpoils and opens
 * AddressListActivity for a result, and onActivityResult then posts that prize id with the chosen
 * address id. Exchanging goes through a confirm dialog. Both actions end in submit, which reloads
 * the list when ret is 0.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.AddressBean;
import com.leaf.catchdolls.backpack.model.SpoilsBean;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;
import com.leaf.catchdolls.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的奖品: the player's won prizes. A prize still in the backpack (status 0) can be shipped to an
 * address picked in AddressListActivity, or exchanged for its equalgoldcoins.
 */
public class MySpoilsActivity extends BaseListActivity<SpoilsBean> {

    /**
     * Matched in onActivityResult to recognize the address picker's reply.
     */
    private static final int REQUEST_ADDRESS = 1002;

    // The prize waiting for an address from AddressListActivity.
    private SpoilsBean mShipSpoils;
    /**
     * Held so the confirm listeners and onDestroy can dismiss the dialog that is open.
     */
    private ConfirmDialog mDialog;

    @Override
    public void initView() {
        setTitle("我的奖品");
        super.initView();
    }

    @Override
    public RequestParams getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // Newest prizes first.
        params.put("field", "createtime");
        params.put("order", "DESC");
        return SignUtil.getRealParams(Constant.USERGIFT_LIST_URL, params);
    }

    @Override
    public BaseAdapter newBaseAdapter() {
        return new BaseAdapter<SpoilsBean, BaseHolder>(R.layout.item_spoils, mDataList) {
            @Override
            protected void convert(BaseHolder holder, int position) {
                final SpoilsBean item = mDataList.get(position);
                // The placeholder shows until Glide loads the image, and it stays if imgurl fails.
                GlideApp.with(self()).load(item.imgurl).placeholder(R.drawable.personal_pic_default_bg)
                        .into((ImageView) holder.getView(R.id.iv_pic));
                holder.setText(R.id.tv_name, item.name);
                holder.setText(R.id.tv_date, item.formatcreatetime);
                holder.setText(R.id.tv_status, getStatusStr(item));
                Button btnShip = holder.getView(R.id.btn_ship);
                Button btnExchange = holder.getView(R.id.btn_exchange);
                // Status 0 is the only state that can be shipped or exchanged.
                btnShip.setVisibility(item.status == 0 ? View.VISIBLE : View.GONE);
                // Exchange also needs a positive coin value. For example, status 0 with
                // equalgoldcoins 0 shows only the ship button.
                btnExchange.setVisibility(item.status == 0 && item.equalgoldcoins > 0 ? View.VISIBLE : View.GONE);
                btnExchange.setText("兑换" + item.equalgoldcoins + "币");
                btnShip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored because the chosen address arrives later in onActivityResult,
                        // outside this listener.
                        mShipSpoils = item;
                        Intent intent = new Intent(self(), AddressListActivity.class);
                        intent.putExtra("GetAddress", true);
                        startActivityForResult(intent, REQUEST_ADDRESS);
                    }
                });
                btnExchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExchangeDialog(item);
                    }
                });
            }
        };
    }

    private String getStatusStr(SpoilsBean item) {
        // Status 0 to 3 map to fixed labels, and any other value gives an empty label. Status 2
        // appends jdorderno when present, for example "已发货 " followed by that number.
        switch (item.status) {
            case 0:
                return "待处理";
            case 1:
                return "待发货";
            case 2:
                return item.jdorderno == null ? "已发货" : "已发货 " + item.jdorderno;
            case 3:
                return "已兑换";
            default:
                return "";
        }
    }

    @Override
    public BaseBean<BaseListBean<SpoilsBean>> parseResult(String result) {
        // The anonymous TypeToken keeps the nested generic type, so Gson can build the SpoilsBean
        // rows.
        return GsonUtils.fromJson(result, new TypeToken<BaseBean<BaseListBean<SpoilsBean>>>() {
        }.getType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing intent or no remembered prize does nothing. mShipSpoils is
        // not cleared afterwards.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null && mShipSpoils != null) {
            // If the "data" extra is missing, address is null and address.id throws.
            AddressBean address = (AddressBean) data.getSerializableExtra("data");
            Map<String, Object> params = new HashMap<>();
            params.put("id", mShipSpoils.id);
            params.put("useraddressid", address.id);
            submit(Constant.USERGIFT_EDIT_URL, params, "申请发货成功");
        }
    }

    private void showExchangeDialog(final SpoilsBean item) {
        // mDialog is assigned before either listener can run, because both listeners run only on a
        // click.
        mDialog = new ConfirmDialog(self()).init(R.layout.layout_dialog).findCancelBtn()
                .setContent("确定将" + item.name + "兑换为" + item.equalgoldcoins + "娃娃币?")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the request starts, so a second tap cannot send
                        // it twice.
                        mDialog.dismiss();
                        Map<String, Object> params = new HashMap<>();
                        params.put("id", item.id);
                        submit(Constant.DUIHUAN_URL, params, "兑换成功");
                    }
                }).setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
        mDialog.show();
    }

    /**
     * Posts a ship or exchange request; on ret 0 the list is reloaded to show the new state.
     */
    private void submit(String url, Map<String, Object> params, final String okTips) {
        // The loading state lasts until onFinished, whatever the outcome.
        startLoading();
        x.http().post(SignUtil.getRealParams(url, params), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = GsonUtils.fromJson(result, BaseBean.class);
                if (bean != null && bean.ret == 0) {
                    showToast(okTips);
                    // Reloads the list so the prize shows its new status and buttons.
                    loadData();
                } else {
                    // If the reply cannot be parsed, the raw response text is shown.
                    showToast(bean == null ? result : bean.errmsg);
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
                stopLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still open when the activity is destroyed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
