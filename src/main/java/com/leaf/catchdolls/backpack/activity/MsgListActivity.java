/*
 * Lists messages by giving BaseListActivity the request, adapter and parser for MessageBean rows.
 * The request asks for rows sorted by createtime, newest first. Each row is drawn from mDataList
 * at its adapter position, and the JSON reply is parsed into a list wrapper that keeps its nested
 * generic type.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.MessageBean;
import com.leaf.catchdolls.base.BaseAdapter;
import com.leaf.catchdolls.base.BaseBean;
import com.leaf.catchdolls.base.BaseHolder;
import com.leaf.catchdolls.model.BaseListBean;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

public class MsgListActivity extends BaseListActivity<MessageBean> {

    @Override
    public void initView() {
        setTitle("通知中心");
        showBackBtn();
        super.initView();
    }

    @Override
    public RequestParams getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        // The server is asked to sort by createtime descending, so the newest message comes first
        // in the list.
        map.put("field", "createtime");
        map.put("order", "DESC");
        return SignUtil.getRealParams(Constant.MESSAGE_LIST_URL, map);
    }

    @Override
    public BaseAdapter newBaseAdapter() {
        return new BaseAdapter<MessageBean, BaseHolder>(R.layout.item_msg, mDataList) {
            @Override
            protected void convert(BaseHolder holder, int i) {
                MessageBean bean = mDataList.get(i);

                holder.setText(R.id.tv_title, bean.title);
                // Only type 2 gets the private-message label; every other value, including unknown
                // ones, falls back to the system-notice label.
                holder.setText(R.id.tv_type, bean.type == 2 ? "【私信】" : "【系统通知】");
                holder.setText(R.id.tv_date, bean.formatcreatetime);
                holder.setText(R.id.tv_content, bean.content);
            }
        };
    }

    @Override
    public BaseBean<BaseListBean<MessageBean>> parseResult(String result) {
        // The anonymous TypeToken subclass keeps the nested generic type that a plain class
        // literal loses to erasure, so Gson can build MessageBean rows instead of raw maps.
        Type type = new TypeToken<BaseBean<BaseListBean<MessageBean>>>() {}.getType();
        return GsonUtils.fromJson(result, type);
    }


}
