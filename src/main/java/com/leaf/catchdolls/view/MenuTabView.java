/*
 * Draws one menu tab from the main_tab_item layout as an icon plus a label, whose look follows the
 * selected state through selector resources. setTab copies a TabMenu entry's text, icon and text
 * color selector into the two inflated views. setSelected pushes the selected flag down to both
 * views so their selectors switch.
 */
package com.leaf.catchdolls.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.catchdolls.R;

public class MenuTabView extends RelativeLayout {
   private TabMenu tabMenu;
   private ImageView tab_iv_icon;
   private TextView tab_tv_text;

   private boolean isSelected;

   public MenuTabView(Context context) {
      this(context, null);
   }

   public MenuTabView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater.from(context).inflate(R.layout.main_tab_item, this, true);
      tab_iv_icon = findViewById(R.id.main_tab_icon);
      tab_tv_text = findViewById(R.id.main_tab_text);
      // tabMenu is still null here, so setTab returns at once and the views keep their layout
      // defaults. isSelected is still false, so both views start unselected.
      setTab(tabMenu);
      setSelected(isSelected);
   }

   @Override
   public void setSelected(boolean selected) {
      this.isSelected = selected;
      if (tab_iv_icon != null) {
         tab_iv_icon.setSelected(selected);
      }
      if (tab_tv_text != null) {
         tab_tv_text.setSelected(selected);
      }
   }

   /**
    * A null tab leaves the stored entry and the views unchanged. An icon ID of zero or below hides
    * the icon instead of loading it.
    */
   public void setTab(TabMenu tab) {
      if (tab == null) return;
      tabMenu = tab;
      if (tab_iv_icon != null) {
         if (tab.ivResId <= 0) {
            tab_iv_icon.setVisibility(GONE);
         } else {
            tab_iv_icon.setVisibility(VISIBLE);
            tab_iv_icon.setImageResource(tab.ivResId);
         }
      }
      if (tab_tv_text != null) {
         tab_tv_text.setTextColor(getResources().getColorStateList(tab.tvColorResId));
         tab_tv_text.setText(tab.text);
      }
   }

   public enum TabMenu {
      //每个标签对应图标的selector 和字体的颜色的selector
      //添加枚举选项需填写 文本 图标 颜色
      Home("首页", R.drawable.main_tab_home_selector, R.color.main_tab_text_selector),
      Competitive("竞技", R.drawable.main_tab_game_selector, R.color.main_tab_text_selector),
      Rank("排行", R.drawable.main_tab_ranking_selector, R.color.main_tab_text_selector),
      Mine("背包", R.drawable.main_tab_pack_selector, R.color.main_tab_text_selector);


      TabMenu(String text, int ivResId, int tvColorResId) {
         this.tvColorResId = tvColorResId;
         this.ivResId = ivResId;
         this.text = text;
      }

      /**
       * Drawable selector ID for the icon; setTab hides the icon when this is zero or negative.
       */
      public int ivResId;
      public int tvColorResId;
      public String text;
   }
}
