/*
 * Shows the game rules in a borderless, title-less dialog. The text comes from the GameDetail
 * passed under the "detail" argument. The close icon ends the whole host activity, while the
 * return button only dismisses this dialog. Bindings made in onCreateView are released in
 * onDestroyView.
 */
package com.leaf.catchdolls.game.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.model.GameDetail;

/**
 * 游戏规则
 */

public class GameDetailFragment extends DialogFragment {
    @BindView(R.id.btn_return)
    ImageButton btnReturn;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    Unbinder unbinder;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    private GameDetail mDetailInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_detail, container);
        unbinder = ButterKnife.bind(this, view);
        // This has to happen before the dialog's content is set, which is why it runs here in
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The "detail" argument is required: if the arguments bundle or that entry is missing,
        // this line or the next throws.
        mDetailInfo = (GameDetail) getArguments().getSerializable("detail");
        tvDetail.setText(mDetailInfo.remark);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_close, R.id.btn_return})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // This closes the host screen itself, not just the dialog.
                getActivity().finish();
                break;
            case R.id.btn_return:
                dismiss();
                break;
        }
    }
}
