/*
 * A borderless, untitled dialog that shows one number, the index handed to newInstance. It has no
 * timer, and nothing in it dismisses itself.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.leaf.catchdolls.R;

/**
 * 点镖当前轮次
 */

public class ShootIndexFragment extends DialogFragment {
    /**
     * Shows the round index the engine passed, given under "index".
     */
    TextView tvShootIndex;
    Unbinder unbinder;

    /**
     * Storing the index in the arguments lets the framework restore it when it recreates the
     * fragment.
     */
    public static ShootIndexFragment newInstance(int index) {
        ShootIndexFragment fragment = new ShootIndexFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoot_index, container);
        unbinder = ButterKnife.bind(this, view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Converted to a String because setText(int) would treat the number as a string resource
        // id.
        tvShootIndex.setText(String.valueOf(getArguments().getInt("index")));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references bound in onCreateView.
        unbinder.unbind();
    }
}
