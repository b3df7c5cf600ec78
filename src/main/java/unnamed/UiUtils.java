/*
 * Static helpers for Android views: status bar setup, coloured and clickable text built as
 * SpannableString, level and rank icons chosen by resource name or numeric range, and small
 * show/hide toggles. Each method acts at once on the views or activity passed in and keeps no
 * state of its own. The JSON link helpers read link data from a JSON string and attach
 * ClickableSpans to the '#'-delimited parts of the text. When parsing or indexing fails, they fall
 * back to plain text or a hidden view.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiUtils {
    /**
     * On API 23 and up, gives the view with id status_bar_fix a height of
     * DensityUtil.statusBarHeight and a white background; earlier versions leave it as laid out.
     */
    public static void setStatusBarFix(Activity activity, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View fixView = view.findViewById(R.id.status_bar_fix);
            // Full width, built as LinearLayout.LayoutParams.
            LinearLayout.LayoutParams fixLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.statusBarHeight);
            fixView.setLayoutParams(fixLayoutParams);
            fixView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Colours only mid; e.g. prefix "Hi " and mid "Bob" colour indexes 3 to 6 of "Hi Bob!". A null
     * prefix or suffix counts as empty.
     */
    public static SpannableString buildColoredText(String prefix, String mid, int color, String suffix) {
        if (prefix == null) {
            prefix = "";
        }

        if (suffix == null) {
            suffix = "";
        }

        SpannableString spanString = new SpannableString(prefix + mid + suffix);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start take the colour, while text
        // added at its end does not.
        spanString.setSpan(colorSpan, prefix.length(), prefix.length() + mid.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Forwards to showLoading with false as the third argument; any exception is printed and
     * dropped, so callers never see it.
     */
    public static void sendText(MyActivity activity, String text, String mData) {
        try {
            activity.showLoading(text, mData, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls hideLoading on the activity, printing and discarding any exception.
     */
    public static void triggerAction(MyActivity activity) {
        try {
            activity.hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same call as triggerAction; both end in hideLoading.
     */
    public static void triggerAltAction(MyActivity activity) {
        try {
            activity.hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置状态栏图标颜色，适用于浅色背景
     *
     * @param activity
     */
    public static void setLightStatusBar(Activity activity) {
        // setSystemUiVisibility replaces the whole flag set, so earlier flags are cleared;
        // layout-fullscreen lets content draw under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 设置状态栏图标颜色，适用于深色背景
     *
     * @param activity
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what
            // lets setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Replaces all system UI flags, which also drops any light-status-bar flag set by
            // setLightStatusBar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置常亮,防止息屏
     *
     * @param activity
     */
    public static void keepScreenOn(Activity activity) {
        // The flag lasts while this window is shown; nothing here clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Levels above 60 are clamped, e.g. 75 shows ic_charm_level_60, and 0 or below hides the whole
     * container; the image id comes from ResourceUtils.getResId by that name.
     */
    public static void setCharmLevel(int charmLevel, View ll_charm_level) {
        if (charmLevel > 0) {
            if (charmLevel > 60) {
                charmLevel = 60;
            }
            ImageView iv_charm_level = ll_charm_level.findViewById(R.id.iv_charm_level);
            iv_charm_level.setImageResource(ResourceUtils.getResId(ll_charm_level.getContext(), "ic_charm_level_" + charmLevel));
            ll_charm_level.setVisibility(View.VISIBLE);
        } else {
            ll_charm_level.setVisibility(View.GONE);
        }
    }

    /**
     * Same clamp to 60 as setCharmLevel, but shows or hides the icon view itself rather than a
     * container holding it.
     */
    public static void setCharmIcon(int charmLevel, ImageView iv_charm_level) {
        if (charmLevel > 0) {
            if (charmLevel > 60) {
                charmLevel = 60;
            }
            iv_charm_level.setImageResource(ResourceUtils.getResId(iv_charm_level.getContext(), "ic_charm_level_" + charmLevel));
            iv_charm_level.setVisibility(View.VISIBLE);
        } else {
            iv_charm_level.setVisibility(View.GONE);
        }
    }

    /**
     * Wealth icons go up to 150, so 200 shows ic_wealth_level_150; 0 or below hides the icon.
     */
    public static void setLevelIcon(int wealthLevel, ImageView iv_wealth_level) {
        if (wealthLevel > 0) {
            if (wealthLevel > 150) {
                wealthLevel = 150;
            }
            iv_wealth_level.setImageResource(ResourceUtils.getResId(iv_wealth_level.getContext(), "ic_wealth_level_" + wealthLevel));
            iv_wealth_level.setVisibility(View.VISIBLE);
        } else {
            iv_wealth_level.setVisibility(View.GONE);
        }
    }

    /**
     * Container form of setLevelIcon: the same clamp to 150, showing or hiding ll_wealth_level
     * while the inner iv_wealth_level gets the image.
     */
    public static void setWealthLevel(int wealthLevel, View ll_wealth_level) {
        if (wealthLevel > 0) {
            if (wealthLevel > 150) {
                wealthLevel = 150;
            }

            ImageView iv_wealth_level = ll_wealth_level.findViewById(R.id.iv_wealth_level);
            iv_wealth_level.setImageResource(ResourceUtils.getResId(ll_wealth_level.getContext(), "ic_wealth_level_" + wealthLevel));
            ll_wealth_level.setVisibility(View.VISIBLE);

        } else {
            ll_wealth_level.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides view; type and presentLevel are not read.
     */
    public static void hideView(int type, int presentLevel, View view) {
        view.setVisibility(View.GONE);
    }


    public static void setRankBackground(View view, int rank) {
        // Ranks fall into 16-wide bands from 16 to 127, plus one band from 128 to 150; e.g. 40
        // picks bg_user_rank_32_47. Ranks under 16 or over 150 leave the background as it was.
        if (rank >= 16 && rank <= 31) {
            view.setBackgroundResource(R.drawable.bg_user_rank_16_31);
        } else if (rank >= 32 && rank <= 47) {
            view.setBackgroundResource(R.drawable.bg_user_rank_32_47);
        } else if (rank >= 48 && rank <= 63) {
            view.setBackgroundResource(R.drawable.bg_user_rank_48_63);
        } else if (rank >= 64 && rank <= 79) {
            view.setBackgroundResource(R.drawable.bg_user_rank_64_79);
        } else if (rank >= 80 && rank <= 95) {
            view.setBackgroundResource(R.drawable.bg_user_rank_80_95);
        } else if (rank >= 96 && rank <= 111) {
            view.setBackgroundResource(R.drawable.bg_user_rank_96_111);
        } else if (rank >= 112 && rank <= 127) {
            view.setBackgroundResource(R.drawable.bg_user_rank_112_127);
        } else if (rank >= 128 && rank <= 150) {
            view.setBackgroundResource(R.drawable.bg_user_rank_128_150);
        }
    }

    /**
     * Expects hyperlinks as {"hyperlinks":[{"type":..,"value":..},..]}, where entry i belongs to
     * the i-th pair of '#' in text, and type 1 opens a profile for value; empty hyperlinks shows
     * text unchanged.
     */
    public static void setHyperlinkText(Activity activity, TextView textView, String text, String hyperlinks) {
        if (TextUtils.isEmpty(hyperlinks)) {
            textView.setText(text);
            return;
        }
        try {
            JSONArray arr = new JSONObject(hyperlinks).getJSONArray("hyperlinks");

            // The shown text has every '#' removed, and bufferString drops them pair by pair so
            // its indexes match this text.
            SpannableString spannableString = new SpannableString(text.replace("#", ""));
            int previous = 0;
            String bufferString = new String(text);

            int size = arr.length();
            for (int i = 0; i < size; i++) {
                // each link is wrapped in a pair of '#', e.g. "#link one# and #link two#"
                int left = bufferString.indexOf("#", previous);
                bufferString = bufferString.replaceFirst("#", "");
                previous = bufferString.indexOf("#", left +1);
                bufferString = bufferString.replaceFirst("#", "");

                final JSONObject link = arr.getJSONObject(i);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            switch (link.getInt("type")) {
                                case 1:
                                    Navigator.openProfile(activity, link.getLong("value"), "");
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // With fewer '#' pairs than entries, left and previous become -1 and setSpan
                // throws, so the catch shows the raw text.
                spannableString.setSpan(clickableSpan, left, previous, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //自定义超链接文本的颜色
            textView.setLinkTextColor(0xFF507DAF);
            //开启链接点击事件,与该TextView设置了不同颜色的字体的文本都可以点击跳转并显示效果
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // setMovementMethod turns focusable and clickable on; these calls switch them off
            // again afterwards.
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
            textView.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as invalid JSON or a missing field, leaves the original text, '#'
            // marks included.
            textView.setText(text);
        }
    }

    /**
     * Empty text hides the view; text wrapped in braces is read as JSON {"content":..,"type":..}
     * with one '#'-marked link; any other text is shown as is.
     */
    public static void setJsonLinkText(Activity activity, TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else if (text.startsWith("{") && text.endsWith("}")) {
            try {
                JSONObject json = new JSONObject(text);
                String content = json.getString("content");
                final int type = json.getInt("type");

                SpannableString ss = new SpannableString(content.replace("#", ""));

                int left = content.indexOf("#");
                // Trace for content "see #here# now": left is 4 and right 9, and after the '#'
                // marks are removed "here" spans [4,8), hence right - 1.
                int right = content.indexOf("#", left + 1);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            int linkType = type;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link in the view's link colour, set below to 0xFF5296D0,
                        // without an underline.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                };

                // Content with no '#' gets no span; a single '#' gives right -1, so setSpan throws
                // and the catch hides the view.
                if (left >= 0) {
                    ss.setSpan(clickableSpan, left, right - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //自定义超链接文本的颜色
                textView.setLinkTextColor(0xFF5296D0);
                //开启链接点击事件,与该TextView设置了不同颜色的字体的文本都可以点击跳转并显示效果
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setFocusable(false);
                textView.setClickable(false);
                textView.setLongClickable(false);

                textView.setText(ss);
                textView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                // Parse or span failures hide the view rather than show the raw JSON.
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void setSexBackground(int sex, View view) {
        // 1 picks ic_sex_m; any other value, including 0, picks ic_sex_f.
        view.setBackgroundResource(sex == 1 ? R.drawable.ic_sex_m : R.drawable.ic_sex_f);
    }

    public static void setOnlineBackground(int isOnline, View view) {
        // 1 picks ic_online_boy; any other value picks ic_online_gile.
        view.setBackgroundResource(isOnline == 1 ? R.drawable.ic_online_boy : R.drawable.ic_online_gile);
    }

    public static void setAgeText(String birthday, int sex, TextView tvAge) {
        // Age comes from Navigator.getAge; 0 or below hides the label, otherwise it is shown in
        // sex_m colour for sex 1 and in sex_f colour for every other value.
        int age = Navigator.getAge(birthday);
        if (age > 0) {
            tvAge.setText(Integer.toString(age));
            tvAge.setTextColor(tvAge.getResources().getColor(sex == 1 ? R.color.sex_m : R.color.sex_f));
            tvAge.setVisibility(View.VISIBLE);
        } else {
            tvAge.setVisibility(View.GONE);
        }
    }
}
