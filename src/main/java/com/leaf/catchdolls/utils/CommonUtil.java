/*
 * Static UI helpers: click debouncing through one shared timestamp, rounding and formatting money
 * values, sending advertisement clicks to in-app screens or a web page, opening activities, and
 * turning second counts into day/hour/minute text. Both isFastDoubleClick overloads read and
 * overwrite lastClickTime, so a call to either restarts the window for both.
 */
package com.leaf.catchdolls.utils;

import com.leaf.catchdolls.Constant;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.leaf.catchdolls.MainActivity;
import com.leaf.catchdolls.backpack.activity.Html5Activity;
import com.leaf.catchdolls.backpack.activity.MyCoinActivity;
import com.leaf.catchdolls.backpack.fragment.InvateFragment;
import com.leaf.catchdolls.backpack.model.MyCoinInfo;
import com.leaf.catchdolls.home.fragment.HomeFragment;
import com.leaf.catchdolls.model.ADBean;
import com.leaf.catchdolls.model.GameBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 工具类
 */
public class CommonUtil {

    public static final String TAG = "CommonUtil";
    /**
     * Updated by every isFastDoubleClick call, whether or not it reports a fast click; it starts
     * at 0, so the first call sees a huge gap and returns false.
     */
    private static long lastClickTime;

    /**
     * 判断是否快速(<500ms)点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        // A zero or negative gap, as when the clock moves back, is not fast; clicks at 1000 and
        // 1300 ms give 300, which is.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否快速(<spaceTime ms)点击
     */
    public static boolean isFastDoubleClick(int spaceTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (0 < timeD && timeD < spaceTime) {
            return true;
        }
        return false;
    }

    /**
     * 获取屏幕宽度
     */
    public static final int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 四舍五入保留两位小数
     */
    public static double keepValidNum(double source) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below,
        // rounds to 2.67 rather than 2.68.
        BigDecimal bigDecimal = new BigDecimal(source).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 格式化double字符串，保留n位精度
     *
     * @param v      double数据
     * @param digits 精度
     */
    public static String doubleToString(double v, int digits) {
        // Non-finite values return empty text because BigDecimal cannot hold them.
        if (Double.isNaN(v) || Double.NEGATIVE_INFINITY == v || Double.POSITIVE_INFINITY == v) {
            return "";
        }
        DecimalFormat df;
        // 四舍五入，保留digits位小数
        double source = new BigDecimal(v).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (digits == 2) {
            df = new DecimalFormat("0.00");
            return df.format(source);
        } else if (digits == 0) {
            // Rounding already made source whole, so the cast only drops the fraction; magnitudes
            // beyond the int range saturate.
            return String.valueOf((int)source);
        } else {
            // The pattern is "0." followed by digits zeros, e.g. 3 gives "0.000", fixing the
            // fraction length.
            StringBuffer stringBuffer = new StringBuffer("0.");
            for (int i = 0; i < digits; i ++) {
                stringBuffer.append("0");
            }
            df = new DecimalFormat(stringBuffer.toString());
            return df.format(source);
        }
    }

    /**
     * 格式化金额字符串，添加千位符
     */
    public static String addComma(String value) {
        // Groups of three are cut from the reversed text so they count from the right; with the
        // two decimals doubleToStringWithComma supplies, "1234567.89" reverses to "98.7654321",
        // groups as "98.,765,432,1", loses the ".," comma and reverses to "1,234,567.89".
        String reversed = new StringBuilder(value).reverse().toString();
        String grouped = "";
        for (int i = 0; i < reversed.length(); i++) {
            int maxEnd = i * 3 + 3;
            if (maxEnd > reversed.length()) {
                grouped += reversed.substring(i * 3, reversed.length());
                break;
            }
            grouped += reversed.substring(i * 3, i * 3 + 3) + ",";
        }
        if (grouped.endsWith(",")) {
            grouped = grouped.substring(0, grouped.length() - 1);
        }
        if (grouped.contains(".")) {
            grouped = grouped.replace(".,", ".");
        }
        // A minus sign takes no comma before it.
        grouped = grouped.replace(",-", "-");
        return new StringBuilder(grouped).reverse().toString();
    }

    public static String doubleToStringWithComma(double value) {
        return addComma(doubleToString(value, 2));
    }

    /**
     * 判断金额是否足够
     */
    public static boolean isCoinEnough(GameBean bean, MyCoinInfo coin) {
        // No coin info lets the player in; otherwise the check applies only when jionconditiontype
        // is nonzero, and then needs rightseconds above 0.
        if (coin == null) {
            return true;
        }
        if (bean.jionconditiontype == 0) {
            return true;
        }
        return coin.rightseconds > 0;
    }

    /**
     * 判断金额是否足够
     */
    public static boolean isCoinEnough(GameBean bean, long rightTime) {
        if (bean.jionconditiontype == 0) {
            return true;
        }
        return rightTime > 0;
    }

    /**
     * 广告点击事件
     */
    public static void adClickEvent(Context context, HomeFragment fragment, ADBean bean, String title) {
        int linkType = bean.linktype;
        String linkContent = bean.linkcontent;
        if (linkType == 3) {
            if (TextUtils.equals(linkContent, "xezww://charge")) {
                CommonUtil.gotoActivity(context, MyCoinActivity.class);
            } else if (TextUtils.equals(linkContent, "xezww://invite")) {
                try {
                    InvateFragment invateFragment = new InvateFragment();
                    // With a fragment, the dialog goes on its child manager; otherwise context
                    // must be a FragmentActivity, and a failed cast or show is swallowed.
                    if (fragment != null) {
                        invateFragment.show(fragment.getChildFragmentManager(), "invate");
                    } else {
                        FragmentActivity activity = (FragmentActivity) context;
                        invateFragment.show(activity.getSupportFragmentManager(), "invate");
                    }
                } catch (Exception e) {
                }
            } else if (TextUtils.equals(linkContent, "xezww://rank")) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).showIndexPage(2);
                }
            } else if (TextUtils.equals(linkContent, "xezww://competition")) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).showIndexPage(1);
                }
            } else if (linkContent.startsWith("xezww://homepage")) {
                try {
                    String page = linkContent.replace("xezww://homepage/", "");
                    fragment.showIndexPage(Integer.parseInt(page));
                } catch (Exception e) {
                }
            }
        } else {
            Intent intent = new Intent(context, Html5Activity.class);
            // An ad title of 1 to 10 characters wins; an empty or longer one falls back to the
            // caller's title.
            if (!TextUtils.isEmpty(bean.title) && bean.title.length() <= 10) {
                intent.putExtra("title", bean.title);
            } else {
                intent.putExtra("title", title);
            }
            if (linkType == 1) {
                intent.putExtra("url", Constant.ADVPAGE_DETAIL_URL + bean.id);
            } else if (linkType == 2) {
                intent.putExtra("url", bean.linkcontent);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 广告点击事件
     */
    public static void adClickEvent(Context context, ADBean bean, String title) {
        // Without a fragment, invite links need context to be a FragmentActivity and homepage
        // links do nothing.
        adClickEvent(context, null, bean, title);
    }

    /**
     * 去奖品详情页
     */
    public static void gotoGiftDetail(Context context, int id) {
        Intent intent = new Intent(context, Html5Activity.class);
        intent.putExtra("url", Constant.GIFT_DETAIL_URL + id);
        intent.putExtra("title", "奖品详情");
        context.startActivity(intent);
    }

    public static void gotoActivity(Context context, Class targetClass) {
        Intent intent = new Intent(context, targetClass);
        context.startActivity(intent);
    }

    /**
     * 秒转时间格式
     */
    public static String convertSecondsToTime(long second) {
        long minute,hour,day;
        // Only the two largest units are shown and the rest dropped: 90061 s gives 1天1小时, 3725 s
        // gives 1小时2分, 125 s gives 2分5秒; zero or negative gives empty text.
        if (second >= 86400) {
            day = second / 86400;
            hour = (second - day * 86400) / 3600;
            return String.valueOf(day) + "天" + String.valueOf(hour) + "小时";
        } else if (second >= 3600 && second < 86400) {
            hour = second / 3600;
            minute = (second - hour * 3600) / 60;
            return String.valueOf(hour) + "小时" + String.valueOf(minute) + "分";
        } else if (second >= 60 && second < 3600) {
            minute = (second) / 60;
            second = second - minute * 60;
            return String.valueOf(minute) + "分" + String.valueOf(second) + "秒";
        } else if (second > 0 && second < 60) {
            return String.valueOf(second) + "秒";
        }
        return "";
    }
}
