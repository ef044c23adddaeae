/*
 * Lists the user's coin history by supplying the signed request, row binding and response parsing
 * to BaseListActivity. Rows show date, operation name and a signed amount.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.GoldGoinRecordBean;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

public class GoldCoinRecordActivity extends BaseListActivity<GoldGoinRecordBean> {

    @Override
    public void initView() {
        setTitle("我的娃娃币");
        super.initView();
    }

    @Override
    public RequestParams getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("field", "createtime");
        params.put("order", "DESC");
        return SignUtil.getRealParams(Constant.USERGOLDCOIN_URL, params);
    }

    @Override
    public BaseAdapter newBaseAdapter() {
        return new BaseAdapter<GoldGoinRecordBean, BaseHolder>(R.layout.goldcoin_list_item, mDataList) {
            @Override
            protected void convert(BaseHolder holder, int position) {
                GoldGoinRecordBean item = mDataList.get(position);
                holder.setText(R.id.tv_date, item.formatcreatetime);
                holder.setText(R.id.tv_title, item.operationname);

                // Positive amounts get a leading plus and an orange color, so 5 shows "+5" in
                // orange. Zero or negative amounts such as -3 show as-is in the text_color_one
                // color.
                String count = item.count > 0 ? "+" + item.count : String.valueOf(item.count);
                holder.setText(R.id.tv_money, count);

                if (item.count > 0) {
                    holder.setTextColor(R.id.tv_money, 0xFFF69C0E);
                } else {
                    holder.setTextColor(R.id.tv_money, getResources().getColor(R.color.text_color_one));
                }
            }
        };
    }

    @Override
    public BaseBean<BaseListBean<GoldGoinRecordBean>> parseResult(String result) {
        // An anonymous TypeToken keeps the nested generic type, so Gson builds
        // BaseListBean<GoldGoinRecordBean> items rather than untyped maps.
        return GsonUtils.fromJson(result, new TypeToken<BaseBean<BaseListBean<GoldGoinRecordBean>>>() {
        }.getType());
    }
}
