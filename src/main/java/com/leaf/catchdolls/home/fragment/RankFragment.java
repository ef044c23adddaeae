/*
 * Shows one ranking board whose endpoint and score text depend on the type argument: 0 for the
 * game ranking, 1 for the competition ranking. initData picks the URL, initView builds the list
 * and calls loadData, and each successful response goes through updateUI. updateUI puts the first
 * three entries into a header podium and the rest into the list rows. A toggle in the header
 * switches between the all-time and daily scope. Each scope's last response is cached in mAllList
 * or mDayList, so switching back does not refetch.
 */
package com.leaf.catchdolls.home.fragment;

import com.leaf.catchdolls.Constant;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.backpack.activity.UserProfileActivity;
import com.leaf.catchdolls.base.BaseFragment;
import com.leaf.catchdolls.model.PreRankingList;
import com.leaf.catchdolls.model.RankingBean;
import com.leaf.catchdolls.model.RankingList;
import com.leaf.catchdolls.recyclerview.CommonAdapter;
import com.leaf.catchdolls.recyclerview.MultiItemTypeAdapter;
import com.leaf.catchdolls.recyclerview.base.ViewHolder;
import com.leaf.catchdolls.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.leaf.catchdolls.utils.GlideUtil;
import com.leaf.catchdolls.utils.GsonUtils;
import com.leaf.catchdolls.utils.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RankFragment extends BaseFragment {

    /**
     * Selects both the request URL and parameters and the score text; only 0 and 1 are handled.
     */
    private int mType;
    /**
     * True for the all-time scope and false for the daily scope; set to true in initData and
     * flipped by changeListener.
     */
    private boolean isAll;

    /**
     * Backing list for the adapter rows; it holds only the entries ranked fourth and below.
     */
    private List<RankingBean> mDatas = new ArrayList<>();

    private View headView;

    /**
     * Created lazily by the first updateHeader call, because the header is not bound until data
     * arrives.
     */
    private HeadHolder vh;

    /**
     * Cached response for each scope, filled in loadData's callback; null means that scope has not
     * been fetched yet.
     */
    private List<RankingBean> mAllList;
    private List<RankingBean> mDayList;

    private String mUrl;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_rank;
    }

    public static RankFragment newInstance(int type) {
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        isAll = true;

        // Any type other than 0 or 1 leaves mUrl unset.
        mType = getArguments().getInt("type");
        switch (mType) {
            case 0:
                mUrl = Constant.RANKINGS_GAME_URL;
                break;
            case 1:
                mUrl = Constant.COMPITION_PRE_RANK_URL;
                break;
        }
    }

    /**
     * Builds the colored count text: bean.count for type 0 and bean.result for type 1. Any other
     * type returns null, which leaves the view empty.
     */
    private Spanned getShowCount(RankingBean bean) {
        Spanned show = null;
        switch (mType) {
            case 0:
                show = Html.fromHtml("共抓到<font color='#AA4901'>" + bean.count + "</font>次");
                break;
            case 1:
                show = Html.fromHtml("最高<font color='#AA4901'>" + bean.result + "</font>环");
                break;
        }
        return show;
    }

    @Override
    public void initView(View view) {
        rvRankingList = (RecyclerView) view.findViewById(R.id.rv_ranking_list);
        mAdapter = new CommonAdapter<RankingBean>(getContext(), R.layout.item_ranking, mDatas) {
            @Override
            protected void convert(ViewHolder holder, RankingBean t, int position) {
                // position counts the header row, so shift back by one
                RankingBean bean = mDatas.get(position - 1);

                // mDatas starts at rank 4, and row positions start at 1 after the header, so rank
                // is position + 3; the first row, at position 1, shows 4.
                holder.setText(R.id.tv_index, String.valueOf(position + 3));
                holder.setText(R.id.tv_name, bean.nickname);
                holder.setText(R.id.tv_intro, TextUtils.isEmpty(bean.slogan) ? "" : bean.slogan);

                TextView tvCount = holder.getView(R.id.tv_count);
                tvCount.setText(getShowCount(bean));

                ImageView imgHead = holder.getView(R.id.iv_header);
                GlideUtil.loadHeadImage(mContext, imgHead, bean.headimgurl);
            }
        };

        headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ranking_header, null);

        // The wrapper puts the podium header above the adapter's rows, so it is the wrapper that
        // is attached to the RecyclerView and notified of changes.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
        mHeaderAndFooterWrapper.addHeaderView(headView);

        rvRankingList.setAdapter(mHeaderAndFooterWrapper);
        rvRankingList.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                // Same header shift as in convert: position 1 maps to mDatas index 0.
                intent.putExtra("userid", mDatas.get(position - 1).userid);
                goActivityCheckLogin(intent, 1001);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // The first fetch uses the all-time scope, because initData set isAll to true.
        loadData();
    }

    /**
     * Attached only in updateHeader, so vh is always set when this runs. It flips the scope and
     * restyles the two buttons, then shows the cached list for the new scope or fetches it if none
     * is cached.
     */
    private View.OnClickListener changeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAll = !isAll;

            if (isAll) {
                vh.tvAll.setBackgroundResource(R.drawable.bg_btn_rank_shape);
                vh.tvAll.setTextColor(Color.WHITE);
                vh.tvDay.setBackground(null);
                vh.tvDay.setTextColor(0xffaa4901);
            } else {
                vh.tvAll.setBackground(null);
                vh.tvAll.setTextColor(0xffaa4901);
                vh.tvDay.setBackgroundResource(R.drawable.bg_btn_rank_shape);
                vh.tvDay.setTextColor(Color.WHITE);
            }

            if (isAll) {
                if (mAllList != null) {
                    updateUI(mAllList);
                } else {
                    loadData();
                }
            } else {
                if (mDayList != null) {
                    updateUI(mDayList);
                } else {
                    loadData();
                }
            }

        }
    };

    /**
     * Fills the three podium slots from list indexes 0 to 2. A slot with no entry has its image,
     * click handler and text cleared, so a shorter list shown after a longer one leaves no stale
     * entries. Each image click opens that user's profile through the same login check the rows
     * use.
     */
    private void updateHeader(final List<RankingBean> list) {
        if (vh == null) {
            vh = new HeadHolder(headView);
        }

        if (list != null && list.size() > 0) {
            GlideUtil.loadHeadImage(getContext(), vh.imgFirst, list.get(0).headimgurl);
            vh.tvNameFirst.setText(list.get(0).nickname);
            vh.tvNumFirst.setText(getShowCount(list.get(0)));

            vh.imgFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    intent.putExtra("userid", list.get(0).userid);
                    goActivityCheckLogin(intent, 1001);
                }
            });
        } else {
            vh.imgFirst.setImageDrawable(null);
            vh.imgFirst.setOnClickListener(null);
            vh.tvNameFirst.setText(null);
            vh.tvNumFirst.setText(null);
        }

        if (list != null && list.size() > 1) {
            GlideUtil.loadHeadImage(getContext(), vh.imgSecond, list.get(1).headimgurl);
            vh.tvNameSecond.setText(list.get(1).nickname);
            vh.tvNumSecond.setText(getShowCount(list.get(1)));

            vh.imgSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    intent.putExtra("userid", list.get(1).userid);
                    goActivityCheckLogin(intent, 1001);
                }
            });
        } else {
            vh.imgSecond.setImageDrawable(null);
            vh.imgSecond.setOnClickListener(null);
            vh.tvNameSecond.setText(null);
            vh.tvNumSecond.setText(null);
        }

        if (list != null && list.size() > 2) {
            GlideUtil.loadHeadImage(getContext(), vh.imgThird, list.get(2).headimgurl);
            vh.tvNameThird.setText(list.get(2).nickname);
            vh.tvNumThird.setText(getShowCount(list.get(2)));

            vh.imgThird.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserProfileActivity.class);
                    intent.putExtra("userid", list.get(2).userid);
                    goActivityCheckLogin(intent, 1001);
                }
            });
        } else {
            vh.imgThird.setImageDrawable(null);
            vh.imgThird.setOnClickListener(null);
            vh.tvNameThird.setText(null);
            vh.tvNumThird.setText(null);
        }

        // Attached again on every update; setting the same listener again has no extra effect.
        vh.tvAll.setOnClickListener(changeListener);
        vh.tvDay.setOnClickListener(changeListener);
    }

    /**
     * Builds the request from mType and the isAll value at call time. The callback stores the
     * result under that same scope, and shows it only if the scope has not been toggled while the
     * request was in flight.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // Snapshot of the scope this request is for, since isAll can change before the response
        // arrives.
        final boolean all = isAll;

        if (1 == mType) {
            // Type 1 chooses the scope with a gameid parameter. Other types sort by createtime,
            // newest first, and add type=day only for the daily scope.
            params.put("gameid", isAll ? "85" : "86");
        } else {
            params.put("field", "createtime");
            params.put("order", "DESC");
            if (!isAll) {
                params.put("type", "day");
            }
        }

        RequestParams requestParams = SignUtil.getRealParams(mUrl, params);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (1 == mType) {
                    PreRankingList preRankingList = GsonUtils.fromJson(result, PreRankingList.class);
                    // A nonzero errcode is dropped without any message, and the cache for that
                    // scope stays null, so the next toggle to it fetches again.
                    if (preRankingList.errcode == 0) {
                        List<RankingBean> prelist = preRankingList.ranklist;
                        // If the user toggled the scope while the request was pending, the result
                        // is not shown but is still cached, so toggling back shows it without a
                        // new request.
                        if (all == isAll) {
                            updateUI(prelist);
                        }
                        if (all) {
                            mAllList = prelist;
                        } else {
                            mDayList = prelist;
                        }
                    }
                } else {
                    RankingList rankingList = GsonUtils.fromJson(result, RankingList.class);
                    if (rankingList.errcode == 0) {
                        if (all == isAll) {
                            updateUI(rankingList.list);
                        }
                        if (all) {
                            mAllList = rankingList.list;
                        } else {
                            mDayList = rankingList.list;
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures and cancellations only show a toast; the cache is not touched
                // and the current list stays on screen.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), cex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Rebuilds the rows from entries at index 3 onward. For example, a list of 5 gives rows for
     * entries 3 and 4, while a list of 3 or fewer, or null, gives no rows and only the podium.
     */
    private void updateUI(List<RankingBean> list) {
        mDatas.clear();

        if (list != null && list.size() > 3) {
            List<RankingBean> others = list.subList(3, list.size());
            mDatas.addAll(others);
        }

        // The wrapper is notified, not mAdapter, because the wrapper is what the RecyclerView
        // observes.
        mHeaderAndFooterWrapper.notifyDataSetChanged();

        updateHeader(list);
    }

    private CommonAdapter<RankingBean> mAdapter;
    private RecyclerView rvRankingList;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * Holds the podium and toggle views inside the inflated header, bound by ButterKnife in the
     * constructor.
     */
    static class HeadHolder {
        @BindView(R.id.img_first)
        ImageView imgFirst;
        @BindView(R.id.tv_name_first)
        TextView tvNameFirst;
        @BindView(R.id.tv_num_first)
        TextView tvNumFirst;

        @BindView(R.id.img_second)
        ImageView imgSecond;
        @BindView(R.id.tv_name_second)
        TextView tvNameSecond;
        @BindView(R.id.tv_num_second)
        TextView tvNumSecond;

        @BindView(R.id.img_third)
        ImageView imgThird;
        @BindView(R.id.tv_name_third)
        TextView tvNameThird;
        @BindView(R.id.tv_num_third)
        TextView tvNumThird;

        @BindView(R.id.tv_all)
        TextView tvAll;
        @BindView(R.id.tv_day)
        TextView tvDay;

        HeadHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }


}
