/*
 * Builds a confirm dialog from a layout the caller supplies, and fills it through chained setters
 * that each return the same instance. init must run first: it inflates the layout, makes it the
 * dialog's view and looks up the title, content and confirm views by fixed IDs. Each setter does
 * nothing when its view is missing from that layout. The cancel button is looked up only in
 * findCancelBtn, so that call must come after init and before setCancelListener.
 */
package com.leaf.catchdolls.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.leaf.catchdolls.R;

/**
 * 类描述：基础dialog
 */
public class ConfirmDialog extends AlertDialog {
   private View mRootView;
   private TextView mTitleTv;
   private TextView mContentTv;
   private TextView mConfirmBtn;
   private TextView mCancelBtn;

   public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
      super(context, cancelable, cancelListener);
   }

   public ConfirmDialog(Context context) {
      super(context);
   }

   public ConfirmDialog(Context context, @StyleRes int themeResId) {
      super(context, themeResId);
   }


   public ConfirmDialog init(int layoutResId) {
      // Inflating with a null root means the layout root's own layout params are not applied, and
      // setView then hands the tree to the dialog.
      mRootView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
      setView(mRootView);
      mTitleTv = mRootView.findViewById(R.id.confirm_title_tv);
      mContentTv = mRootView.findViewById(R.id.confirm_content_tv);
      mConfirmBtn = mRootView.findViewById(R.id.confirm_btn);
      return this;
   }

   /**
    * Calls made with a String reach this overload, which sets the layout's title text rather than
    * the dialog's built-in title.
    */
   public ConfirmDialog setTitle(String title) {
      if (mTitleTv != null) {
         mTitleTv.setText(title);
      }
      return this;
   }

   public ConfirmDialog setContent(String content) {
      if (mContentTv != null) {
         mContentTv.setText(content);
      }
      return this;
   }

   public ConfirmDialog setConfirmBtn(String content) {
      if (mConfirmBtn != null) {
         mConfirmBtn.setText(content);
      }
      return this;
   }

   public ConfirmDialog findCancelBtn() {
      // Needs init to have run, because mRootView is null until then.
      mCancelBtn = mRootView.findViewById(R.id.cancel_btn);
      return this;
   }

   public ConfirmDialog setCancelListener(View.OnClickListener onClickListener) {
      if (mCancelBtn != null) {
         mCancelBtn.setOnClickListener(onClickListener);
      }
      return this;
   }

   public ConfirmDialog setConfirmListener(View.OnClickListener onClickListener) {
      if (mConfirmBtn != null) {
         mConfirmBtn.setOnClickListener(onClickListener);
      }
      return this;
   }

   public ConfirmDialog builder() {
      return this;
   }
}
