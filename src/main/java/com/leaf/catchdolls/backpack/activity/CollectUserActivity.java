/*
 * Lists the users the current user follows, newest first, and lets each row be followed or
 * unfollowed in place. Both toggle requests send type 2 with the target's collectionid. A follow
 * is a GET to COLLECTION_EDIT_URL, and an unfollow is a POST to COLLECTION_DEL_URL sent only after
 * a confirm dialog. On ret 0 the callback rewrites the row bean's status (1 for followed, 2 for
 * not) and redraws the adapter instead of reloading the list. Tapping a row opens that user's
 * profile through goActivityCheckLogin.
 */
package com.leaf.catchdolls.backpack.activity;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.GlideApp;
import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.model.ColectUserBean;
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

public class CollectUserActivity extends BaseListActivity<ColectUserBean> {


    @Override
    public void initView() {
        // The title is set before super.initView(), which starts the first load.
        setTitle("我关注的");
        super.initView();
    }

    @Override
    public RequestParams getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("field", "createtime");
        params.put("order", "DESC");
        // Uses the same createtime DESC sort as the other lists, plus type 2, which the toggle
        // requests below also send.
        params.put("type", 2);
        return SignUtil.getRealParams(Constant.COLLECTION_URL, params);
    }

    @Override
    public BaseAdapter newBaseAdapter() {
        BaseAdapter<ColectUserBean, BaseHolder> adapter =
            new BaseAdapter<ColectUserBean, BaseHolder>(R.layout.item_collectuser, mDataList) {
                @Override
                protected void convert(BaseHolder holder, final int position) {
                    ImageView ivHead = holder.getView(R.id.iv_head);
                    TextView tvName = holder.getView(R.id.tv_name);
                    TextView tvIntro = holder.getView(R.id.tv_intro);
                    Button btnAt = holder.getView(R.id.btn_at);
                    // Declared final so the button listener below holds this exact bean, and its
                    // status change shows on the next redraw.
                    final ColectUserBean item = mDataList.get(position);
                    GlideApp.with(self()).load(item.headimgurl).placeholder(R.drawable.com_head_portrait_default_bg)
                        .into(ivHead);
                    tvName.setText(item.nickname);
                    tvIntro.setText(item.slogan);
                    // Only status 1 counts as followed (gray button, 已关注); any other value,
                    // including the 2 set after an unfollow, shows the +关注 button.
                    if (item.status == 1) {
                        btnAt.setText("已关注");
                        btnAt.setBackgroundResource(R.drawable.bg_btn_gray_shape);
                        btnAt.setTextColor(0xffA9A9A9);
                    } else {
                        btnAt.setText("+关注");
                        btnAt.setBackgroundResource(R.drawable.bg_btn_address_shape);
                        btnAt.setTextColor(Color.BLACK);
                    }
                    btnAt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The status is read at click time: unfollowing asks for confirmation
                            // first, while following is sent at once.
                            if (item.status == 1) {   // 取消关注
                                showDialog("确定不再关注此人?", item);
                            } else {  // 关注
                                attUser(item);
                            }
                        }
                    });
                }
            };
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(self(), UserProfileActivity.class);
                // The profile screen gets the followed user's collectionid under the userid extra,
                // with request code 1001.
                intent.putExtra("userid", mDataList.get(position).collectionid);
                goActivityCheckLogin(intent, 1001);
            }
        });
        return adapter;
    }

    @Override
    public BaseBean<BaseListBean<ColectUserBean>> parseResult(String result) {
        return GsonUtils.fromJson(result, new TypeToken<BaseBean<BaseListBean<ColectUserBean>>>() {}.getType());
    }

    /**
     * Sends the follow request for one bean; on ret 0 it marks the bean as followed and redraws,
     * otherwise the row stays as it was.
     */
    private void attUser(final ColectUserBean item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "2");
        params.put("collectionid", item.collectionid);
        RequestParams realParams = SignUtil.getRealParams(Constant.COLLECTION_EDIT_URL, params);
        x.http().get(realParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
                // Rows are redrawn from the changed bean rather than reloaded, so the entry stays
                // in the list with its new state.
                if (baseBean.ret == 0) {
                    item.status = 1;
                    adapter.notifyDataSetChanged();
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

            }
        });
    }

    /**
     * Unfollow counterpart of attUser, reached only through the dialog's confirm button; on ret 0
     * the bean's status becomes 2.
     */
    private void cancelUser(final ColectUserBean item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "2");
        params.put("collectionid", item.collectionid);
        RequestParams realParams = SignUtil.getRealParams(Constant.COLLECTION_DEL_URL, params);
        x.http().post(realParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
                if (baseBean.ret == 0) {
                    // The row is not removed; it stays in the list and now shows the +关注 button,
                    // so the user can be followed again from here.
                    item.status = 2;
                    adapter.notifyDataSetChanged();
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

            }
        });
    }


    /**
     * Holds at most one confirm dialog; showDialog replaces it and onDestroy closes it.
     */
    private ConfirmDialog mDialog;

    private void showDialog(String content, final ColectUserBean item) {
        // Closes any dialog still showing before a new one is built, so two dialogs never stack.
        dismissCallDialog();
        mDialog = new ConfirmDialog(self()).init(R.layout.layout_dialog).findCancelBtn().setContent(content)
            .setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelUser(item);
                    mDialog.dismiss();
                }
            }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        mDialog.show();
        // Touches outside the dialog do not close it.
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissCallDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog left open so its window does not outlive the activity.
        dismissCallDialog();
    }
}
