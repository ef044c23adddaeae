package com.leaf.catchdolls.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.leaf.catchdolls.R;

/**
 * Binds each HeadHolder field to its view in the header layout. Every id is required, so a layout
 * missing any of them fails at bind time instead of leaving a field null.
 */
public class RankFragment$HeadHolder_ViewBinding implements Unbinder {
	private RankFragment.HeadHolder target;

	@UiThread
	public RankFragment$HeadHolder_ViewBinding(RankFragment.HeadHolder target, View source) {
		this.target = target;

		// The description string names the field in the error thrown when the view is missing or
		// has the wrong type.
		target.imgFirst = Utils.findRequiredViewAsType(source, R.id.img_first, "field 'imgFirst'", ImageView.class);
		target.tvNameFirst = Utils.findRequiredViewAsType(source, R.id.tv_name_first, "field 'tvNameFirst'", TextView.class);
		target.tvNumFirst = Utils.findRequiredViewAsType(source, R.id.tv_num_first, "field 'tvNumFirst'", TextView.class);
		target.imgSecond = Utils.findRequiredViewAsType(source, R.id.img_second, "field 'imgSecond'", ImageView.class);
		target.tvNameSecond = Utils.findRequiredViewAsType(source, R.id.tv_name_second, "field 'tvNameSecond'", TextView.class);
		target.tvNumSecond = Utils.findRequiredViewAsType(source, R.id.tv_num_second, "field 'tvNumSecond'", TextView.class);
		target.imgThird = Utils.findRequiredViewAsType(source, R.id.img_third, "field 'imgThird'", ImageView.class);
		target.tvNameThird = Utils.findRequiredViewAsType(source, R.id.tv_name_third, "field 'tvNameThird'", TextView.class);
		target.tvNumThird = Utils.findRequiredViewAsType(source, R.id.tv_num_third, "field 'tvNumThird'", TextView.class);
		target.tvAll = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tvAll'", TextView.class);
		target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
	}

	/**
	 * Clears every bound field so the holder no longer references the header views. A second call
	 * throws, because target is nulled on the first call.
	 */
	@Override
	@CallSuper
	public void unbind() {
		RankFragment.HeadHolder target = this.target;
		// Guards against a double unbind.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imgFirst = null;
		target.tvNameFirst = null;
		target.tvNumFirst = null;
		target.imgSecond = null;
		target.tvNameSecond = null;
		target.tvNumSecond = null;
		target.imgThird = null;
		target.tvNameThird = null;
		target.tvNumThird = null;
		target.tvAll = null;
		target.tvDay = null;
	}
}
