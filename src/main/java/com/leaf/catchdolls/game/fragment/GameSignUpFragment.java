/*
 * Shows the sign-up dialog for an arena game: the start player count and the entry cost, both from
 * the GameDetail passed under "detail". From here the user can open GameDetailFragment on top with
 * the same arguments, or sign up through the host activity. Views are bound in onCreateView and
 * unbound in onDestroyView.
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
import com.leaf.catchdolls.game.GameDartActivity;
import com.leaf.catchdolls.model.GameDetail;

/**
 * 报名
 */

public class GameSignUpFragment extends DialogFragment {
    @BindView(R.id.tv_person_count)
    TextView tvPersonCount;
    @BindView(R.id.tv_signup_coin)
    TextView tvSignupCoin;
    @BindView(R.id.btn_game_detail)
    ImageButton btnGameDetail;
    @BindView(R.id.btn_sign_up)
    ImageButton btnSignUp;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    Unbinder unbinder;
    private GameDetail mDetailInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_signup, container);
        unbinder = ButterKnife.bind(this, view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This requires the "detail" argument; without it, the lines below throw on the null
        // result.
        mDetailInfo = (GameDetail) getArguments().getSerializable("detail");
        // Both numbers are shown as plain integers with no unit text; any label comes from the
        // layout.
        tvPersonCount.setText(String.valueOf(mDetailInfo.startpeoplecount));
        tvSignupCoin.setText(String.valueOf(mDetailInfo.jionconditioncount));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_close, R.id.btn_game_detail, R.id.btn_sign_up})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Close ends the host activity; the detail button shows the rules over this
                // dialog, and sign-up asks the arena screen to join before dismissing.
                getActivity().finish();
                break;
            case R.id.btn_game_detail:
                GameDetailFragment detailFragment = new GameDetailFragment();
                // The rules dialog gets a copy of these arguments, so it finds the same "detail"
                // entry it needs.
                detailFragment.setArguments(new Bundle(getArguments()));
                // It is shown through the same fragment manager, so it appears over this dialog
                // and leaves it open underneath.
                detailFragment.show(getFragmentManager(), "detail");
                break;
            // The host must be a GameDartActivity, or the cast throws ClassCastException before
            // dismiss runs.
            case R.id.btn_sign_up:
                ((GameDartActivity) getActivity()).signUp();
                dismiss();
                break;
        }
    }
}
