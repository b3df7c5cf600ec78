/*
 * Builds the content of a floating widget: it inflates view_float_all into itself and starts a
 * shake on the center image. It wires taps that open and close a message panel and shows a guide
 * mask once. Taps on the close view and on the center image are passed to a FloatLayoutListener.
 * That listener has to be set through setmListener before either is tapped, because those handlers
 * call it directly. Window layout parameters are handed in from outside through setParams.
 */
package com.qk.durian.module.suspend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qk.durian.R;

import unnamed.DensityUtil;
import unnamed.AppConfig2;
import unnamed.FloatLayoutListener;

public class FloatLayout extends FrameLayout {
    private Context context;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FloatLayoutListener listener;
    private Animation shakeAnimation;
    private Animation rotateAnimation;
    private View showView;
    private View msView;
    private View closeView;

    private View titleView;
    private View yinView;//蒙板

    private ImageView centerImage;
    private View allView;

    public void setmListener(FloatLayoutListener mListener) {
        this.listener = mListener;
    }

    /**
     * Delegates to the two-argument constructor for all setup, then stores context, which is set
     * only on this path.
     */
    public FloatLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_float_all, this);
        // Moves the image from 1dp left to 1dp right over 100 ms; a repeat count of -1 is
        // Animation.INFINITE and REVERSE swings it back, so the image jitters until clearAnimation
        // is called.
        shakeAnimation =  new TranslateAnimation(-DensityUtil.dp(1), DensityUtil.dp(1), 0, 0);
        shakeAnimation.setDuration(100);
        shakeAnimation.setRepeatCount(-1);
        shakeAnimation.setFillAfter(false);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.float_rotate_anim);

        showView = view.findViewById(R.id.v_float_show);
        msView = view.findViewById(R.id.v_float_ms);
        closeView = findViewById(R.id.v_float_close);
        titleView = findViewById(R.id.v_float_title);
        centerImage = (ImageView) findViewById(R.id.v_float_center);
        yinView = findViewById(R.id.v_float_yin);
        allView = findViewById(R.id.v_all);
        allView.setVisibility(View.VISIBLE);
        centerImage.startAnimation(shakeAnimation);
        // The shown flag is saved as soon as the mask appears rather than when it is tapped away.
        if (!AppConfig2.isFloatGuideShown()) { //首次显示时展示引导蒙板
            yinView.setVisibility(View.VISIBLE);
            AppConfig2.setFloatGuideShown();
            yinView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    yinView.setVisibility(GONE);
                }
            });
        }
        // showView opens the message panel, and tapping the panel itself closes it again.
        showView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                msView.setVisibility(View.VISIBLE);
            }
        });
        msView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                msView.setVisibility(View.GONE);
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The endless shake is stopped before the listener is told to close.
                centerImage.clearAnimation();
                listener.onClose(null);
            }
        });
        centerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole widget content before notifying the listener; only the
                // constructor sets allView visible.
                allView.setVisibility(View.GONE);
                listener.onClick(null);
            }
        });
        centerImage.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the center image's click handler does
                // not also fire.
                titleView.startAnimation(rotateAnimation);
                titleView.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }




}
