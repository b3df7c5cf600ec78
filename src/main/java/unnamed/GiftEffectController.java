/*
 * Drives the visual effects of a live room: queued gift banners in two side slots or, in the other
 * keyboardVisible mode, gift icons that fly between nine computed seat slots; full-screen gift
 * banners; patron and big-effect dialogs; rich-user frame animations; expression frame animations;
 * and a queue of arrival banners. Views are looked up from the activity or from the LiveModeView
 * passed to the three-argument constructor. Delayed steps go through the shared Handler, and open
 * dialogs are tracked in a list that release() cancels. shouldSkipQueue fills the gift queue and
 * each dispatchSmallGift call drains it by one step, while one-shot effects report completion
 * through a DoneCallback.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.module.live.room.LiveModeView;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效控制器
 */
public class GiftEffectController {
    /**
     * Log tag passed to Logger in showBigEffect, showEnterEffect and enqueueEnterEffect.
     */
    private final String TAG = GiftEffectController.class.getSimpleName();
    /**
     * Host activity. It supplies the side-slot views in bindSmallGiftViews and is the context for
     * dialogs and inflation. release() sets it to null, after which createPatronDialog returns
     * null.
     */
    private MyActivity activity;
    /**
     * Room view holding most effect containers. Methods that look views up through it, and the
     * seat check in playFrameAnimation, need the three-argument constructor, because the
     * one-argument one leaves it null.
     */
    private LiveModeView liveModeView;
    /** 用于延迟播放动画的handler */
    private Handler handler;
    /** 正在显示的特效窗口列表 */
    private List<Dialog> dialogs;
    /** 普通礼物的礼物槽位坐标 */
    private int[] giftSlotX;
    /**
     * Pixel top offsets that match giftSlotX index for index. Once a layout method has run, both
     * arrays hold nine entries, and dispatchSmallGift indexes them with a message's totalCount and
     * sortOrder.
     */
    private int[] giftSlotY;

    // ==============画面侧滑特效相关 Begin==============
    private View[] smallGiftViews;
    /**
     * Each array from here through smallGiftHitViews holds two entries filled by
     * bindSmallGiftViews. Index 0 is the left banner slot, driven by leftGift and leftStep; index
     * 1 is the right slot, driven by rightGift and rightStep.
     */
    private View[] smallGiftBackgrounds;
    private SimpleDraweeView[] smallGiftHeads;
    private TextView[] smallGiftNames;
    private View[] wealthLevelViews;
    private SimpleDraweeView[] smallGiftIcons;
    private TextView[] smallGiftTexts;
    private TextView[] smallGiftCounts;
    private View[] smallGiftTotals;
    /**
     * Overlay shown whenever a slot reaches step 2; its 500 ms timer animation hides it again.
     */
    private ImageView[] xinCenterViews;
    /**
     * Digit images for the six-place running total drawn at step 2, from the hundred-thousands
     * place (this array) down to the units. Places above the value's magnitude are hidden, and the
     * units place is always set.
     */
    private ImageView[] digit100000Views;
    private ImageView[] digit10000Views;
    private ImageView[] digit1000Views;
    private ImageView[] digit100Views;
    private ImageView[] digit10Views;
    private ImageView[] digit1Views;
    /**
     * Containers placed over the slot's total at step 2; each one hosts the particle burst for its
     * slot.
     */
    private ViewGroup[] smallGiftHitViews;
    /**
     * Indexed by one decimal digit 0 to 9, so every lookup passes a value already reduced with %
     * 10 or an equivalent.
     */
    private static final int[] smallDigitDrawables = {R.drawable.ic_live_small_gift_num_0,
            R.drawable.ic_live_small_gift_num_1, R.drawable.ic_live_small_gift_num_2, R.drawable.ic_live_small_gift_num_3,
            R.drawable.ic_live_small_gift_num_4, R.drawable.ic_live_small_gift_num_5, R.drawable.ic_live_small_gift_num_6,
            R.drawable.ic_live_small_gift_num_7, R.drawable.ic_live_small_gift_num_8, R.drawable.ic_live_small_gift_num_9};
    /**
     * Message currently shown in the left slot, or null when the slot is idle. Its serverTime,
     * pinRank and dailyCount together decide whether a queued message continues this combo or
     * counts as a different gift.
     */
    private ChatMessage2 leftGift;
    private ChatMessage2 rightGift;
    /**
     * Phase of the left slot: 0 idle, 1 slide in, 2 show the running total, 3 to 5 hold, 6 slide
     * out. dispatchSmallGift advances it by one per call and resets it to 0 once it passes 6. It
     * is non-zero only while leftGift is non-null.
     */
    private int leftStep;
    /**
     * Same phases as leftStep, for the right slot and rightGift.
     */
    private int rightStep;
    // ==============画面侧滑特效相关 End==============

    // ==============飘屏相关 Begin==============
    /**
     * 飘屏槽位
     */
    private RelativeLayout smallGiftLayout;
    /**
     * Digit images for the counts on flying icons and on the full-screen banner, indexed by digit
     * value 0 to 9.
     */
    private static final int[] funDigitDrawables = {R.drawable.ic_live_fun_small_gift_num_0,
            R.drawable.ic_live_fun_small_gift_num_1, R.drawable.ic_live_fun_small_gift_num_2,
            R.drawable.ic_live_fun_small_gift_num_3, R.drawable.ic_live_fun_small_gift_num_4,
            R.drawable.ic_live_fun_small_gift_num_5, R.drawable.ic_live_fun_small_gift_num_6,
            R.drawable.ic_live_fun_small_gift_num_7, R.drawable.ic_live_fun_small_gift_num_8,
            R.drawable.ic_live_fun_small_gift_num_9};
    // ==============飘屏相关 End==============

    // ==============全屏礼物特效相关 Begin==============
    /**
     * 全屏礼物整体视图
     */
    private View allRoomGiftView;
    // ==============全屏礼物特效相关 End==============

    // ==============大动画特效相关 Begin==============
    /**
     * 大动画特效控制器
     */
    private BigEffectManager bigEffectManager;
    // ==============大动画特效相关 End==============

    // ==============进场特效相关 Begin==============
    private EnterEffectManager enterEffectManager;
    /**
     * 等待执行的进场消息列表
     */
    private List<ChatMessage2> pendingEnterGifts;
    // ==============进场特效相关 End==============

    // ==============土豪特效相关 Begin==============
    private static final int[] richEffectDrawables = {R.drawable.ic_live_fun_rich_effect_1, R.drawable.ic_live_fun_rich_effect_2,
            R.drawable.ic_live_fun_rich_effect_3, R.drawable.ic_live_fun_rich_effect_4, R.drawable.ic_live_fun_rich_effect_5,
            R.drawable.ic_live_fun_rich_effect_6, R.drawable.ic_live_fun_rich_effect_7, R.drawable.ic_live_fun_rich_effect_8,
            R.drawable.ic_live_fun_rich_effect_9, R.drawable.ic_live_fun_rich_effect_10, R.drawable.ic_live_fun_rich_effect_11,
            R.drawable.ic_live_fun_rich_effect_12, R.drawable.ic_live_fun_rich_effect_13, R.drawable.ic_live_fun_rich_effect_14,
            R.drawable.ic_live_fun_rich_effect_15, R.drawable.ic_live_fun_rich_effect_16};
    /**
     * 土豪特效视图
     */
    private View richEffectView;
    // ==============土豪特效相关 End==============

    // ==============进场效果相关 Begin==============
    /**
     * 进场效果在界面中的容器
     */
    private View enterView;
    /**
     * 进场效果头像
     */
    private SimpleDraweeView enterHead;
    /**
     * 进场效果等级图标
     */
    private ImageView enterLevel;
    /**
     * 进场效果名字
     */
    private TextView enterNameView;
    /**
     * 是否正在执行进场特效
     */
    private boolean enterEffectRunning;
    // ==============进场效果相关 End==============

    public GiftEffectController(MyActivity activity) {
        // Only the activity is set here. liveModeView, handler and dialogs stay null, so
        // postDelayed does nothing, and methods that read those fields need the other constructor.
        this.activity = activity;
    }

    /**
     * Full setup: binds the two side slots from the activity and hides the arrival banner. The
     * activity layout must contain every id that bindSmallGiftViews looks up, because each lookup
     * result is used without a null check.
     */
    public GiftEffectController(MyActivity activity, LiveModeView liveModeView, Handler handler) {
        this.activity = activity;
        this.liveModeView = liveModeView;
        this.handler = handler;
        this.dialogs = new ArrayList<>();
        // Creates the pendingGifts queue and caches the child views of both slots before any
        // message can be queued.
        bindSmallGiftViews("1");
        enterView = liveModeView.findViewById(R.id.v_come);
        // The arrival banner is optional. Without it the enter fields stay null, and
        // enqueueEnterEffect logs and returns.
        if (enterView != null) {
            enterView.setVisibility(View.GONE);
            enterHead = (SimpleDraweeView) enterView.findViewById(R.id.iv_header);
            enterLevel = (ImageView) enterView.findViewById(R.id.iv_level);
            enterNameView = (TextView) enterView.findViewById(R.id.tv_name);
        }
    }


    /**
     * 释放资源
     */
    public void release() {
        // Each teardown step has its own try, so a failure in one step does not skip the rest.
        if (bigEffectManager != null) {
            try {
                bigEffectManager.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancelling rather than dismissing fires each dialog's cancel listener; for the patron
        // dialog that listener reports completion through its DoneCallback.
        if (dialogs != null) {
            try {
                for (Dialog dialog : dialogs) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
                dialogs.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here on, postDelayed drops every further delayed step and createPatronDialog
        // returns null.
        handler = null;
        activity = null;
    }

    /**
     * 移除引用
     */
    private void removeDialog(Dialog dialog) {
        // Called when a dialog finishes, so release() does not cancel it a second time. A null
        // dialog or a null list is ignored.
        if (dialog != null) {
            if (dialogs != null) {
                try {
                    dialogs.remove(dialog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every delayed step in this class goes through here. With a null handler (one-argument
     * constructor, or after release) the runnable is dropped, so any chain waiting on it stops at
     * that point.
     */
    protected void postDelayed(int millis, Runnable runnable) {
        if (handler != null) {
            try {
                handler.postDelayed(runnable, millis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 不需要进入等待队列的消息返回true，其余的加入等待队列
     */
    public boolean shouldSkipQueue(ChatMessage2 message) {
        // A non-empty giftUnit answers true at once, and the message is not queued.
        if (!TextUtils.isEmpty(message.giftUnit)) {
            return true;
        }
        // Only the pinRank values listed below bypass the queue. Every other value is appended to
        // pendingGifts here, so a false result means the message is already queued for
        // dispatchSmallGift.
        switch (message.pinRank) {
            case 31:
            case 32:
            case 33:
            case 45:
            case 54:
            case 57:
            case 77:
            case 178:
            case 187:
            case 188:
                return true;
            default:
                // pendingGifts stays null until a layout or bind method runs. Before that, the
                // message is dropped but false is still returned.
                if (pendingGifts != null) {
                    pendingGifts.add(message);
                }
                return false;
        }
    }

    /**
     * 等待执行的礼物
     */
    private List<ChatMessage2> pendingGifts;

    /**
     * 动态布局飘屏的位置
     */
    public void layoutSmallGiftSlots(int type) {
        // Replaces the queue, which discards anything pending, and clears icons left in the
        // container by an earlier layout.
        pendingGifts = new ArrayList<>();
        smallGiftLayout = (RelativeLayout) liveModeView.findViewById(R.id.v_small_gift_effect);
        smallGiftLayout.setVisibility(View.VISIBLE);
        smallGiftLayout.removeAllViews();
        // 一共有9个槽位
        int slotSize = 9;
        giftSlotX = new int[slotSize];
        giftSlotY = new int[slotSize];

        // Every slot coordinate is the top-left corner of a 96 by 39 dp flying icon;
        // dispatchSmallGift uses the same size for the icon's layout.
        int width = DensityUtil.dp(96);
        int height = DensityUtil.dp(39);

        // 第0个和第1个槽位
        int seat0Padding = (DensityUtil.dp(78) - width) / 2;
        // Slots 0 and 1 sit side by side, 78 dp apart, inside a 220 dp wide block centred
        // horizontally. seat0Padding is negative because 78 dp is narrower than 96 dp, and it
        // centres the wider icon over each 78 dp seat. The y term centres the icon on a seat that
        // starts 205 dp down.
        giftSlotX[0] = (DensityUtil.screenWidth - DensityUtil.dp(220)) / 2 + DensityUtil.dp(32) + seat0Padding;
        giftSlotY[0] = DensityUtil.dp(205) + (DensityUtil.dp(78) - height) / 2;
        giftSlotX[1] = (DensityUtil.screenWidth - DensityUtil.dp(220)) / 2 + DensityUtil.dp(110) + seat0Padding;
        giftSlotY[1] = giftSlotY[0];

        // Slots 2 to 8 sit on a grid of 80 dp seats: four columns with five equal gaps across the
        // screen width. For example, if dp(80) were 240 px on a 1080 px screen, spaceWidth = (1080
        // - 960) / 5 = 24 px.
        int seatWidth = DensityUtil.dp(80);
        int seatHeight = DensityUtil.dp(80);
        // 每个间隔的宽度
        int spaceWidth = (DensityUtil.screenWidth - seatWidth * 4) / 5;
        // 第一行的y坐标
        int top = DensityUtil.dp(135 + LiveState.keyboardOffset);
        // 第二行的y坐标
        int bottom = DensityUtil.dp(225 + LiveState.keyboardOffset);
        // 纵向位置需要偏移的大小
        int seatPadding = (seatHeight - height) / 2;
        // Moves both rows down so the 39 dp icon is centred vertically in the 80 dp seat. The row
        // tops already include LiveState.keyboardOffset, counted in dp.
        top += seatPadding;
        bottom += seatPadding;
        // i runs from 1 to 7 and fills slots 2 to 8. i = 1..3 give columns 1..3 of the top row,
        // and i = 4..7 give columns 0..3 of the bottom row, so the top row has no slot in column
        // 0. For i = 5, row = 1 and x = seatWidth + 2 * spaceWidth + (seatWidth - width) / 2.
        for (int i = 1; i < slotSize - 1; i++) {
            int row = i % 4;
            giftSlotX[i + 1] = seatWidth * row + spaceWidth * (row + 1) + (seatWidth - width) / 2;
            // 小于4的在第一行
            giftSlotY[i + 1] = i < 4 ? top : bottom;
        }
    }

    /**
     * 动态布局飘屏的位置
     */
    public void layoutLegacySlots() {
        // Same queue reset and container clearing as layoutSmallGiftSlots, except that the
        // container is looked up through the activity instead of the room view.
        pendingGifts = new ArrayList<>();
        smallGiftLayout = (RelativeLayout) activity.findViewById(R.id.v_small_gift_effect);
        smallGiftLayout.setVisibility(View.VISIBLE);
        smallGiftLayout.removeAllViews();
        // 一共有9个槽位
        int slotSize = 9;
        giftSlotX = new int[slotSize];
        giftSlotY = new int[slotSize];

        int width = DensityUtil.dp(96);
        int height = DensityUtil.dp(39);

        // 第0个槽位
        int seat0Padding = (DensityUtil.dp(88) - width) / 2;
        // A single slot 0 sits on an 88 dp seat, centred horizontally and starting 81 dp from the
        // top, with the 96 dp icon centred on that seat.
        giftSlotX[0] = (DensityUtil.screenWidth - DensityUtil.dp(88)) / 2 + seat0Padding;
        giftSlotY[0] = DensityUtil.dp(81) + (DensityUtil.dp(88) - height) / 2;

        // Eight grid slots follow: two full rows of four 80 dp seats with five equal gaps. They
        // sit lower than in layoutSmallGiftSlots, at 181 and 271 dp plus keyboardOffset.
        int seatWidth = DensityUtil.dp(80);
        int seatHeight = DensityUtil.dp(80);
        // 每个间隔的宽度
        int spaceWidth = (DensityUtil.screenWidth - seatWidth * 4) / 5;
        // 第一行的y坐标
        int top = DensityUtil.dp(181 + LiveState.keyboardOffset);
        // 第二行的y坐标
        int bottom = DensityUtil.dp(271 + LiveState.keyboardOffset);
        // 纵向位置需要偏移的大小
        int seatPadding = (seatHeight - height) / 2;
        top += seatPadding;
        bottom += seatPadding;
        // i runs from 0 to 7 and fills slots 1 to 8. i = 0..3 take columns 0..3 of the top row,
        // and i = 4..7 take the same columns of the bottom row. For i = 6, row = 2, which gives
        // slot 7 in the bottom row.
        for (int i = 0; i < slotSize - 1; i++) {
            int row = i % 4;
            giftSlotX[i + 1] = seatWidth * row + spaceWidth * (row + 1) + (seatWidth - width) / 2;
            // 小于4的在第一行
            giftSlotY[i + 1] = i < 4 ? top : bottom;
        }
    }

    /**
     * 绑定消息槽位
     */
    public void bindSmallGiftViews(String type) {
        // Rebinding also replaces pendingGifts, which drops queued messages; leftGift and
        // rightGift are not reset.
        pendingGifts = new ArrayList<>();
        // Both slot roots come from the activity. Every child lookup below is used without a null
        // check, so the layout must provide all of these ids.
        smallGiftViews = new View[2];
        smallGiftViews[0] = activity.findViewById(R.id.v_small_gift_1);
        smallGiftViews[1] = activity.findViewById(R.id.v_small_gift_2);
        smallGiftBackgrounds = new View[2];
        smallGiftHeads = new SimpleDraweeView[2];
        smallGiftNames = new TextView[2];
        smallGiftIcons = new SimpleDraweeView[2];
        wealthLevelViews = new View[2];
        smallGiftTexts = new TextView[2];
        smallGiftCounts = new TextView[2];
        smallGiftTotals = new View[2];
        xinCenterViews = new ImageView[2];
        digit100000Views = new ImageView[2];
        digit10000Views = new ImageView[2];
        digit1000Views = new ImageView[2];
        digit100Views = new ImageView[2];
        digit10Views = new ImageView[2];
        digit1Views = new ImageView[2];
        // Each slot starts hidden, and step 1 of updateSmallGiftSlot shows it again.
        for (int i = 0; i < 2; i++) {
            smallGiftViews[i].setVisibility(View.GONE);
            smallGiftBackgrounds[i] = smallGiftViews[i].findViewById(R.id.v_bg);
            smallGiftHeads[i] = (SimpleDraweeView) smallGiftViews[i].findViewById(R.id.iv_head);
            smallGiftNames[i] = (TextView) smallGiftViews[i].findViewById(R.id.tv_name);
            wealthLevelViews[i] = smallGiftViews[i].findViewById(R.id.v_wealth_level);
            smallGiftIcons[i] = (SimpleDraweeView) smallGiftViews[i].findViewById(R.id.iv_gift);
            smallGiftTexts[i] = (TextView) smallGiftViews[i].findViewById(R.id.tv_gift);
            smallGiftCounts[i] = (TextView) smallGiftViews[i].findViewById(R.id.tv_num);
            smallGiftTotals[i] = smallGiftViews[i].findViewById(R.id.v_total);
            xinCenterViews[i] = (ImageView) smallGiftViews[i].findViewById(R.id.v_xin_center);
            digit100000Views[i] = (ImageView) smallGiftViews[i].findViewById(R.id.iv_total_100000);
            digit10000Views[i] = (ImageView) smallGiftViews[i].findViewById(R.id.iv_total_10000);
            digit1000Views[i] = (ImageView) smallGiftViews[i].findViewById(R.id.iv_total_1000);
            digit100Views[i] = (ImageView) smallGiftViews[i].findViewById(R.id.iv_total_100);
            digit10Views[i] = (ImageView) smallGiftViews[i].findViewById(R.id.iv_total_10);
            digit1Views[i] = (ImageView) smallGiftViews[i].findViewById(R.id.iv_total_1);
        }
        // The two hit containers start hidden; each is placed and shown at step 2 of its slot.
        smallGiftHitViews = new ViewGroup[2];
        smallGiftHitViews[0] = (ViewGroup) activity.findViewById(R.id.iv_small_gift_hit_1);
        smallGiftHitViews[0].setVisibility(View.GONE);
        smallGiftHitViews[1] = (ViewGroup) activity.findViewById(R.id.iv_small_gift_hit_2);
        smallGiftHitViews[1].setVisibility(View.GONE);
    }

    /**
     * 播放滚动礼物
     */
    public void dispatchSmallGift() {
        // The mode flag chooses between two displays. Any non-zero keyboardVisible flies each
        // queued icon through the screen centre into a seat slot, and zero drives the two side
        // banner slots. Both modes drain the same pendingGifts queue.
        if (LiveState.keyboardVisible != 0) {
            ChatMessage2 msg;
            // Pops messages from the head until it finds a non-null one the room view accepts.
            // Rejected messages are discarded, and an empty queue ends the call with nothing
            // shown.
            do {
                if (pendingGifts.size() <= 0) {
                    return;
                }
                msg = pendingGifts.remove(0);
            } while (msg == null || !liveModeView.canShowMessage(msg));
            // This branch needs giftSlotX and giftSlotY from a layout method. sortOrder, and
            // totalCount when it is not negative, must be a valid slot index 0 to 8, since neither
            // is range-checked.
            int width = DensityUtil.dp(96);
            int height = DensityUtil.dp(39);

            // The start position defaults to 1 dp below the top, centred horizontally. It is
            // replaced by the sender's slot when totalCount is zero or more.
            int fromX = DensityUtil.screenWidth / 2 - width / 2;
            int fromY = DensityUtil.dp(1);
            if (msg.totalCount >= 0) {
                fromX = giftSlotX[msg.totalCount];
                fromY = giftSlotY[msg.totalCount];
            }

            int midX = DensityUtil.screenWidth / 2 - width / 2;
            int midY = DensityUtil.screenHeight / 2 - height / 2;

            // offsetX and offsetY move the icon from its start to the screen centre. toX and toY
            // give the destination slot relative to the same start, because both translations are
            // measured from the layout position set below.
            final int offsetX = midX - fromX;
            final int offsetY = midY - fromY;

            final int toX = giftSlotX[msg.sortOrder] - fromX;
            final int toY = giftSlotY[msg.sortOrder] - fromY;
            // A fresh icon view is inflated for each message and removed when its animations end,
            // so several icons can be in flight at once.
            final View container = View.inflate(activity, R.layout.view_live_fun_small_gift_effect, null);
            SimpleDraweeView iconView = (SimpleDraweeView) container.findViewById(R.id.iv_gift);
            ImageLoader.loadImage(iconView, msg.reasonCode);

            View numContainer = container.findViewById(R.id.v_num);
            // A count badge appears only for counts above one, with one image per decimal place up
            // to five places. For 1234 the places read 4, 3, 2, 1 and the ten-thousands image is
            // hidden. Counts of 100000 or more show only their last five digits.
            if (msg.dailyCount > 1) {
                ImageView num1 = (ImageView) container.findViewById(R.id.iv_num_1);
                num1.setImageResource(funDigitDrawables[msg.dailyCount % 10]);
                ImageView num2 = (ImageView) container.findViewById(R.id.iv_num_10);
                if (msg.dailyCount >= 10) {
                    num2.setImageResource(funDigitDrawables[msg.dailyCount / 10 % 10]);
                    num2.setVisibility(View.VISIBLE);
                } else {
                    num2.setVisibility(View.GONE);
                }
                ImageView num3 = (ImageView) container.findViewById(R.id.iv_num_100);
                if (msg.dailyCount >= 100) {
                    num3.setImageResource(funDigitDrawables[msg.dailyCount / 100 % 10]);
                    num3.setVisibility(View.VISIBLE);
                } else {
                    num3.setVisibility(View.GONE);
                }
                ImageView num4 = (ImageView) container.findViewById(R.id.iv_num_1000);
                if (msg.dailyCount >= 1000) {
                    num4.setImageResource(funDigitDrawables[msg.dailyCount / 1000 % 10]);
                    num4.setVisibility(View.VISIBLE);
                } else {
                    num4.setVisibility(View.GONE);
                }
                ImageView num5 = (ImageView) container.findViewById(R.id.iv_num_10000);
                if (msg.dailyCount >= 10000) {
                    num5.setImageResource(funDigitDrawables[msg.dailyCount / 10000 % 10]);
                    num5.setVisibility(View.VISIBLE);
                } else {
                    num5.setVisibility(View.GONE);
                }
                numContainer.setVisibility(View.VISIBLE);
            } else {
                numContainer.setVisibility(View.GONE);
            }
            // The icon's margins place it at the start slot inside the RelativeLayout container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = fromX;
            layoutParams.topMargin = fromY;

            smallGiftLayout.addView(container, layoutParams);
            final ChatMessage2 finalMsg = msg;
            // The icon is visible from the start only when both roomLevel and senderLevel are 0.
            // Otherwise it stays gone until the end of phase one makes it visible.
            if (msg.roomLevel == 0 && msg.senderLevel == 0) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }

            // Phase one waits 100 ms, then grows the icon threefold about its centre while moving
            // it to the screen centre. The duration starts at 1100 ms, shrinks by 150 ms per
            // roomLevel and is floored at 0. roomLevel 2 gives 800 ms; roomLevel 8 would give
            // -100, so it runs in 0 ms.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, offsetX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, offsetY);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            int duration = 1100 - finalMsg.roomLevel * 150;
            animationSet.setDuration(duration < 0 ? 0 : duration);
            animationSet.setInterpolator(new DecelerateInterpolator());
            animationSet.setStartOffset(100);
            // Fill-after keeps the icon at the centre, three times larger, until phase two takes
            // over from the same offsets.
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.VISIBLE);

                    // Phase two pauses 1000 ms at the centre, then shrinks the icon back to normal
                    // size over 700 ms while moving it from the centre offsets to the destination
                    // slot.
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(3, 1, 3, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, offsetX, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, offsetY, Animation.ABSOLUTE, toY);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setDuration(700);
                    animationSet.setInterpolator(new LinearInterpolator());
                    animationSet.setStartOffset(1000);
                    animationSet.setFillAfter(true);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The icon lingers 300 ms at its slot, then is hidden and removed from
                            // the container.
                            postDelayed(300, new Runnable() {
                                @Override
                                public void run() {
                                    container.setVisibility(View.GONE);
                                    smallGiftLayout.removeView(container);
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    container.startAnimation(animationSet);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            container.startAnimation(animationSet);
        } else {
            // 初始化左边的
            if (pendingGifts.size() > 0) {
                // An empty left slot takes the first queued message if the right slot is idle. If
                // the right slot is busy, it takes the first message that differs from rightGift
                // in serverTime, pinRank or dailyCount, so repeats of the right slot's gift stay
                // queued for that slot.
                if (leftGift == null) {
                    for (ChatMessage2 msg : pendingGifts) {
                        if (rightGift == null) {
                            leftStep = 1;
                            leftGift = msg;
                            // Each removal is followed at once by break, so the for-each iterator
                            // never advances over the changed list.
                            pendingGifts.remove(msg);
                            break;
                        } else if (msg.serverTime != rightGift.serverTime || msg.pinRank != rightGift.pinRank || msg.dailyCount != rightGift.dailyCount) {
                            leftStep = 1;
                            leftGift = msg;
                            pendingGifts.remove(msg);
                            break;
                        }
                    }
                } else if (leftStep > 2 && leftStep <= 6) {
                    for (ChatMessage2 msg : pendingGifts) {
                        if (leftGift.serverTime == msg.serverTime && leftGift.pinRank == msg.pinRank && leftGift.dailyCount == msg.dailyCount) {
                            leftStep = 2;
                            leftGift = msg;
                            pendingGifts.remove(msg);
                            break;
                        } else if (rightGift != null && msg.serverTime == rightGift.serverTime && msg.pinRank == rightGift.pinRank && msg.dailyCount == rightGift.dailyCount) {
                            // 与右边相同的消息跳过
                            continue;
                        } else {
                            break;
                        }
                    }
                }
            }
            // 初始化右边的
            if (pendingGifts.size() > 0) {
                // The right slot follows the same rules mirrored. When empty, it takes the first
                // message that does not match leftGift, which may have been filled just above.
                // When busy past step 2, it accepts only repeats of its own gift.
                if (rightGift == null) {
                    for (ChatMessage2 msg : pendingGifts) {
                        if (leftGift == null) {
                            rightStep = 1;
                            rightGift = msg;
                            pendingGifts.remove(msg);
                            break;
                        } else if (msg.serverTime != leftGift.serverTime || msg.pinRank != leftGift.pinRank || msg.dailyCount != leftGift.dailyCount) {
                            rightStep = 1;
                            rightGift = msg;
                            pendingGifts.remove(msg);
                            break;
                        }
                    }
                } else if (rightStep > 2 && rightStep <= 6) {
                    for (ChatMessage2 msg : pendingGifts) {
                        if (rightGift.serverTime == msg.serverTime && rightGift.pinRank == msg.pinRank && rightGift.dailyCount == msg.dailyCount) {
                            rightStep = 2;
                            rightGift = msg;  // 取代 新的礼物
                            pendingGifts.remove(msg);
                            break;
                        } else if (leftGift != null && msg.serverTime == leftGift.serverTime && msg.pinRank == leftGift.pinRank && msg.dailyCount == leftGift.dailyCount) {
                            // 与左边相同的消息跳过
                            continue;
                        } else {
                            break;
                        }
                    }
                }
            }

            // Both slots are drawn for their current step before stepping. A slot at step 0 or at
            // steps 3 to 5 draws nothing, and a null message is passed only together with step 0.
            updateSmallGiftSlot(0, leftStep, leftGift);
            updateSmallGiftSlot(1, rightStep, rightGift);
            // Each call advances a slot by one step, and the slot is freed after step 6 has been
            // drawn, so a gift stays bound for six calls unless renewed. For example, a gift taken
            // at step 1 draws steps 1, 2, 3, 4, 5 and 6 over six calls and is cleared in the
            // sixth.
            if (leftStep > 0) {
                leftStep++;
                if (leftStep > 6) {
                    leftStep = 0;
                    leftGift = null;
                }
            }

            if (rightStep > 0) {
                rightStep++;
                if (rightStep > 6) {
                    rightStep = 0;
                    rightGift = null;
                }
            }
        }
    }

    /**
     * 更新礼物槽位
     */
    private void updateSmallGiftSlot(final int index, int step, final ChatMessage2 msg) {
        // Only steps 1, 2 and 6 change the view; any other step has no effect.
        switch (step) {
            case 1:
                // Step 1 fills the banner: bubbleText is loaded as the avatar, bubbleUrl becomes
                // the name, and the text uses channelName and giftName. It also loads the gift
                // icon and, for counts above one, a combo label. The running total stays invisible
                // until step 2.
                ImageLoader.loadAvatar(smallGiftHeads[index], msg.bubbleText);
                smallGiftNames[index].setText(msg.bubbleUrl);
                UiUtils.setWealthLevel(msg.itemIndex, wealthLevelViews[index]);
                smallGiftTexts[index].setText("给" + msg.channelName + "送了 " + msg.giftName);
                ImageLoader.loadImage(smallGiftIcons[index], msg.reasonCode);
                smallGiftTotals[index].setVisibility(View.INVISIBLE);
                if (msg.dailyCount > 1) {
                    smallGiftCounts[index].setText("连送\nx" + msg.dailyCount);
                    smallGiftCounts[index].setVisibility(View.VISIBLE);
                    smallGiftBackgrounds[index].setBackgroundResource(R.drawable.shape_live_gift_effect_hit_bg);
                } else {
                    smallGiftCounts[index].setVisibility(View.GONE);
                    smallGiftBackgrounds[index].setBackgroundResource(R.drawable.shape_live_gift_effect_hit_bg);
                }
                // Slides the banner in from one full width to the right over 400 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation.setDuration(400);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                smallGiftViews[index].setVisibility(View.VISIBLE);
                smallGiftViews[index].startAnimation(translateAnimation);
                break;
            case 2:
                // Step 2 pops the total from 1.3 times down to normal size in 50 ms. The follow-up
                // animation scales from 1 to 1, so it changes nothing on screen and only spans 300
                // ms.
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.3f, 1f,
                        1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation1.setDuration(50);
                scaleAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1f, 1f,
                                1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation2.setDuration(300);
                        scaleAnimation2.setInterpolator(new OvershootInterpolator());
                        smallGiftTotals[index].startAnimation(scaleAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Draws monthCount as up to six digit images and hides the leading places. For
                // 2045, the thousands to units read 2, 0, 4, 5, and the two highest places are
                // hidden. The units image is always set, so 0 shows a single zero, and values of a
                // million or more show only their last six digits.
                if (msg.monthCount >= 100000) {
                    digit100000Views[index].setImageResource(smallDigitDrawables[msg.monthCount % 1000000 / 100000]);
                    digit100000Views[index].setVisibility(View.VISIBLE);
                } else {
                    digit100000Views[index].setVisibility(View.GONE);
                }

                if (msg.monthCount >= 10000) {
                    digit10000Views[index].setImageResource(smallDigitDrawables[msg.monthCount % 100000 / 10000]);
                    digit10000Views[index].setVisibility(View.VISIBLE);
                } else {
                    digit10000Views[index].setVisibility(View.GONE);
                }

                if (msg.monthCount >= 1000) {
                    digit1000Views[index].setImageResource(smallDigitDrawables[msg.monthCount % 10000 / 1000]);
                    digit1000Views[index].setVisibility(View.VISIBLE);
                } else {
                    digit1000Views[index].setVisibility(View.GONE);
                }

                if (msg.monthCount >= 100) {
                    digit100Views[index].setImageResource(smallDigitDrawables[msg.monthCount % 1000 / 100]);
                    digit100Views[index].setVisibility(View.VISIBLE);
                } else {
                    digit100Views[index].setVisibility(View.GONE);
                }

                if (msg.monthCount >= 10) {
                    digit10Views[index].setImageResource(smallDigitDrawables[msg.monthCount % 100 / 10]);
                    digit10Views[index].setVisibility(View.VISIBLE);
                } else {
                    digit10Views[index].setVisibility(View.GONE);
                }
                digit1Views[index].setImageResource(smallDigitDrawables[msg.monthCount % 10]);
                smallGiftTotals[index].setVisibility(View.VISIBLE);
                smallGiftTotals[index].startAnimation(scaleAnimation1);


                // Centres the hit container on the total view's centre, using screen coordinates.
                // The width is measured unconstrained, while the height is the current laid-out
                // height.
                int[] location = new int[2];
                smallGiftTotals[index].getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                smallGiftTotals[index].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
                int width = smallGiftTotals[index].getMeasuredWidth();
                int height = smallGiftTotals[index].getHeight();
                x = x + width / 2;
                y = y + height / 2;
                int hitWidth = smallGiftHitViews[index].getWidth();
                int hitHeight = smallGiftHitViews[index].getHeight();
                x = x - hitWidth / 2;
                y = y - hitHeight / 2;


                // If the centred container would run past the right screen edge, a negative right
                // margin equal to the overflow is set. For example, a 1080 px screen with x 1000
                // px and hitWidth 200 px gives a right margin of -120 px. The margins put the
                // container in place only when its parent starts at the screen origin.
                int paddingRight = 0;
                if (x + hitWidth > DensityUtil.screenWidth) {
                    paddingRight = DensityUtil.screenWidth - x - hitWidth;
                }
                ((RelativeLayout.LayoutParams) smallGiftHitViews[index].getLayoutParams()).setMargins(x, y, paddingRight, 0);
                smallGiftHitViews[index].setVisibility(View.VISIBLE);

                // Starts a ParticleEffect from the total view, hosted by the hit container whose
                // id matches this slot's index.
                new ParticleEffect(activity, 50, R.drawable.star_pink, 500L, index == 0 ? R.id.iv_small_gift_hit_1 : R.id.iv_small_gift_hit_2)
                        .setSpeedRange(0.1f, 0.25f)
                        .start(smallGiftTotals[index], 100);

                // Shows the centre overlay. A 1-to-1 scale lasting 500 ms acts only as a timer
                // whose end hides the overlay again; setAnimation lets it begin when the view is
                // next drawn rather than at once.
                xinCenterViews[index].setVisibility(View.VISIBLE);
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation2.setDuration(500);
                scaleAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        xinCenterViews[index].setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                xinCenterViews[index].setAnimation(scaleAnimation2);
                break;
            // Step 6 holds the banner for 4000 ms with a zero-distance translation, then slides it
            // one full width to the left over 500 ms and hides it. The dispatcher frees the slot
            // in the same call that draws this step, so the slot can be rebound while this exit is
            // still running.
            case 6:
                AnimationSet animationSet = new AnimationSet(true);
                TranslateAnimation translateAnimation1 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                animationSet.addAnimation(translateAnimation1);
                animationSet.setDuration(4000);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationSet animationSet2 = new AnimationSet(true);
                        TranslateAnimation translateAnimation1 = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, -1f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f);
                        animationSet2.addAnimation(translateAnimation1);
                        animationSet2.setDuration(500);
                        animationSet2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                smallGiftViews[index].setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        smallGiftViews[index].startAnimation(animationSet2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                smallGiftViews[index].startAnimation(animationSet);
                break;
        }
    }

    /**
     * 清除飘屏消息
     */
    public void clearSmallGifts() {
        // In the banner mode, both slots are freed and hidden at once and their animations
        // cleared. In the flying-icon mode only the queue is emptied, and icons already in flight
        // finish on their own.
        if (LiveState.keyboardVisible == 0) {
            if (leftGift != null) {
                leftGift = null;
                leftStep = 0;
                smallGiftViews[0].setVisibility(View.GONE);
                smallGiftIcons[0].clearAnimation();
                smallGiftViews[0].clearAnimation();
            }
            if (rightGift != null) {
                rightGift = null;
                rightStep = 0;
                smallGiftViews[1].setVisibility(View.GONE);
                smallGiftIcons[1].clearAnimation();
                smallGiftViews[1].clearAnimation();
            }
            // In both modes the pending queue is emptied. pendingGifts must already exist, because
            // it is not null-checked here.
            if (pendingGifts.size() > 0) {
                pendingGifts.clear();
            }
        } else {
            if (pendingGifts.size() > 0) {
                pendingGifts.clear();
            }
        }

    }


    // ====================全屏礼物特效 Begin==========================

    /**
     * 展示全屏礼物特效
     */
    public void showAllRoomGift(final ChatMessage2 msg, final DoneCallback callback) {
        // All views are looked up from the room view on each call. callback must not be null,
        // because it is invoked without a check when the sequence ends.
        allRoomGiftView = liveModeView.findViewById(R.id.v_all_room_gift);
        TextView nameView1 = (TextView) liveModeView.findViewById(R.id.tv_all_room_gift_name_1);
        nameView1.setText(msg.bubbleUrl);
        TextView nameView2 = (TextView) liveModeView.findViewById(R.id.tv_all_room_gift_name_2);
        nameView2.setText(msg.channelName);
        SimpleDraweeView iconView = (SimpleDraweeView) liveModeView.findViewById(R.id.iv_all_room_gift);
        ImageLoader.loadImage(iconView, msg.reasonCode);
        // The count shows one image per decimal place, up to five places, and always includes the
        // units. dailyCount 7 shows just 7; 250 shows 2, 5, 0.
        ImageView num1 = (ImageView) liveModeView.findViewById(R.id.iv_all_room_gift_num_1);
        num1.setImageResource(funDigitDrawables[msg.dailyCount % 10]);
        ImageView num10 = (ImageView) liveModeView.findViewById(R.id.iv_all_room_gift_num_10);
        if (msg.dailyCount >= 10) {
            num10.setImageResource(funDigitDrawables[msg.dailyCount / 10 % 10]);
            num10.setVisibility(View.VISIBLE);
        } else {
            num10.setVisibility(View.GONE);
        }
        ImageView num100 = (ImageView) liveModeView.findViewById(R.id.iv_all_room_gift_num_100);
        if (msg.dailyCount >= 100) {
            num100.setImageResource(funDigitDrawables[msg.dailyCount / 100 % 10]);
            num100.setVisibility(View.VISIBLE);
        } else {
            num100.setVisibility(View.GONE);
        }
        ImageView num1000 = (ImageView) liveModeView.findViewById(R.id.iv_all_room_gift_num_1000);
        if (msg.dailyCount >= 1000) {
            num1000.setImageResource(funDigitDrawables[msg.dailyCount / 1000 % 10]);
            num1000.setVisibility(View.VISIBLE);
        } else {
            num1000.setVisibility(View.GONE);
        }
        ImageView num10000 = (ImageView) liveModeView.findViewById(R.id.iv_all_room_gift_num_10000);
        if (msg.dailyCount >= 10000) {
            num10000.setImageResource(funDigitDrawables[msg.dailyCount / 10000 % 10]);
            num10000.setVisibility(View.VISIBLE);
        } else {
            num10000.setVisibility(View.GONE);
        }
        // Sequence: drop in from one own height above over 900 ms, bob up by 6% of the height and
        // back over 800 ms, hold 1600 ms, fade out over 900 ms, then hide and report true. That is
        // about 4.2 seconds in all.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        translateAnimation.setDuration(900);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -0.06f
                );
                translateAnimation.setDuration(800);
                // A CycleInterpolator with 0.5 cycles runs half a sine wave, so the translation
                // rises to -6% and returns to 0 at the end rather than staying up.
                translateAnimation.setInterpolator(new CycleInterpolator(0.5f));
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                        alphaAnimation.setDuration(900);
                        alphaAnimation.setInterpolator(new LinearInterpolator());
                        alphaAnimation.setStartOffset(1600);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clearing the finished alpha animation lets the hidden view show
                                // normally next time. Completion is reported only after this full
                                // sequence.
                                allRoomGiftView.setVisibility(View.GONE);
                                allRoomGiftView.clearAnimation();
                                callback.onDone(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        allRoomGiftView.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                allRoomGiftView.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The animation starts before the view is made visible, so the first drawn frame is
        // already at the animation's start position.
        allRoomGiftView.startAnimation(translateAnimation);
        allRoomGiftView.setVisibility(View.VISIBLE);
    }
    // ====================全屏礼物特效  End==========================

    // ====================大动画特效  Begin==========================

    /**
     * 展示大动画，完成后回调
     */
    public void showBigEffect(final ChatMessage2 message, final DoneCallback callback) {
        // Both message and callback are required. If either is missing, false is reported when a
        // callback exists, and the log says which one was missing.
        if (message != null && callback != null) {
            try {

                Dialog dialog;
                // messageType 1005 uses the dialog built by createPatronDialog. Every other type
                // goes to a BigEffectManager created on first use, whose done callback unregisters
                // its dialog before forwarding the result.
                if (message.messageType == 1005) {
                    dialog = createPatronDialog(message, callback);
                    // A null dialog means the activity has been released, so failure is reported
                    // right away.
                    if (dialog == null) {
                        callback.onDone(false);
                    }
                } else {
                    if (bigEffectManager == null) {
                        bigEffectManager = new BigEffectManager(activity);
                    }
                    dialog = bigEffectManager.show(message, new DialogEffectCallback() {
                        @Override
                        public void onDialogDone(Dialog dialog, boolean success) {
                            if (dialog != null) {
                                removeDialog(dialog);
                            }
                            if (callback != null) {
                                callback.onDone(success);
                            }
                        }
                    });
                }
                // Shown dialogs are tracked so release() can cancel them, and each completion path
                // removes its own dialog again.
                if (dialog != null) {
                    dialogs.add(dialog);
                }
            } catch (Exception e) {
                // Any exception while building or showing the effect reports false and logs the
                // message.
                callback.onDone(false);
                Logger.error(TAG, "showBigEffect e:" + e.getMessage());
            }
        } else {
            if (callback != null) {
                callback.onDone(false);
            }
            Logger.info(TAG, "showBigEffect " + (message == null ? "msg null" : "listener null"));
        }
    }
    // ===================大动画特效  End==========================


    /**
     * 展示赞助特效
     */
    private Dialog createPatronDialog(final ChatMessage2 message, final DoneCallback callback) {
        // Returns null once release() has cleared the activity.
        if (activity == null) {
            return null;
        }
        // The dialog fills the screen with no window animation and no dimming, and it ignores back
        // presses, so only its own timeline or release() closes it. On KitKat and later the status
        // bar is made translucent.
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_live_patron_effect);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setWindowAnimations(0);
        window.setDimAmount(0);
        dialog.setCancelable(false);

        // Every element starts hidden and is revealed by the show-listener timeline. The avatar
        // and texts are filled now so they are ready when they fade in.
        final View bg = dialog.findViewById(R.id.v_bg);
        bg.setVisibility(View.GONE);
        final ImageView effectImage = (ImageView) dialog.findViewById(R.id.iv_effect);
        effectImage.setVisibility(View.INVISIBLE);
        final View userBg = dialog.findViewById(R.id.v_user_bg);
        userBg.setVisibility(View.GONE);
        final SimpleDraweeView head = (SimpleDraweeView) dialog.findViewById(R.id.iv_head);
        ImageLoader.loadAvatar(head, message.bubbleText);
        head.setVisibility(View.GONE);
        final TextView nameView = (TextView) dialog.findViewById(R.id.tv_name);
        nameView.setText(message.bubbleUrl);
        nameView.setVisibility(View.GONE);
        final TextView patronView = (TextView) dialog.findViewById(R.id.tv_patron);
        // UiUtils.buildColoredText colours the sender name 0xffff8f00 inside the surrounding
        // thank-you text.
        patronView.setText(UiUtils.buildColoredText("感谢 ", message.bubbleUrl, 0xffff8f00, " 的赞助"));
        patronView.setVisibility(View.GONE);
        // Cancelling is the only exit. It clears the frame image, unregisters the dialog and
        // reports success, whether the timeline below or release() triggered it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ImageLoader.clear(effectImage);
                removeDialog(dialog);
                callback.onDone(true);
            }
        });
        // Once the dialog is shown: the background fades in over 200 ms, then the user background
        // over 500 ms. After that, avatar, name and thank-you text fade in together while 27
        // frames play at 100 ms each.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(200);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(500);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                                alphaAnimation.setDuration(500);
                                head.setVisibility(View.VISIBLE);
                                head.startAnimation(alphaAnimation);
                                alphaAnimation = new AlphaAnimation(0f, 1f);
                                alphaAnimation.setDuration(500);
                                nameView.setVisibility(View.VISIBLE);
                                nameView.startAnimation(alphaAnimation);
                                alphaAnimation = new AlphaAnimation(0f, 1f);
                                alphaAnimation.setDuration(500);
                                patronView.setVisibility(View.VISIBLE);
                                patronView.startAnimation(alphaAnimation);
                                ImageLoader.setImageRes(effectImage, R.drawable.ic_live_patron_1);
                                effectImage.setVisibility(View.VISIBLE);
                                FrameAnimator.play(effectImage, new int[]{
                                        R.drawable.ic_live_patron_1,
                                        R.drawable.ic_live_patron_2,
                                        R.drawable.ic_live_patron_3,
                                        R.drawable.ic_live_patron_4,
                                        R.drawable.ic_live_patron_5,
                                        R.drawable.ic_live_patron_6,
                                        R.drawable.ic_live_patron_7,
                                        R.drawable.ic_live_patron_8,
                                        R.drawable.ic_live_patron_9,
                                        R.drawable.ic_live_patron_10,
                                        R.drawable.ic_live_patron_11,
                                        R.drawable.ic_live_patron_12,
                                        R.drawable.ic_live_patron_13,
                                        R.drawable.ic_live_patron_14,
                                        R.drawable.ic_live_patron_15,
                                        R.drawable.ic_live_patron_16,
                                        R.drawable.ic_live_patron_17,
                                        R.drawable.ic_live_patron_18,
                                        R.drawable.ic_live_patron_19,
                                        R.drawable.ic_live_patron_20,
                                        R.drawable.ic_live_patron_21,
                                        R.drawable.ic_live_patron_22,
                                        R.drawable.ic_live_patron_23,
                                        R.drawable.ic_live_patron_24,
                                        R.drawable.ic_live_patron_25,
                                        R.drawable.ic_live_patron_26,
                                        R.drawable.ic_live_patron_27,
                                }, 100, 0);
                                // The body fade starts 3700 ms later, which is 1000 ms plus 27
                                // frames of 100 ms. It lasts 500 ms, keeps the body transparent
                                // through fill-after, and then cancels the dialog.
                                postDelayed(1000 + 27 * 100, new Runnable() {
                                    @Override
                                    public void run() {
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                                        alphaAnimation.setDuration(500);
                                        alphaAnimation.setFillAfter(true);
                                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                dialog.cancel();
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        dialog.findViewById(R.id.v_body).startAnimation(alphaAnimation);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        userBg.setVisibility(View.VISIBLE);
                        userBg.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bg.setVisibility(View.VISIBLE);
                bg.startAnimation(alphaAnimation);
            }
        });
        // show() fires the show listener that starts the timeline; the dialog is returned so
        // showBigEffect can track it.
        dialog.show();
        return dialog;
    }


    // ====================土豪特效 Begin==========================

    /**
     * 展示土豪特效
     */
    public void showRichEffect(final ChatMessage2 message, final View targetView, final SimpleDraweeView giftView, final DoneCallback callback) {
        // 如果没创建就创建
        if (richEffectView == null) {
            // The stub is inflated only the first time, and the resulting view is reused by later
            // calls.
            ViewStub viewStub = (ViewStub) liveModeView.findViewById(R.id.v_rich_effect);
            richEffectView = viewStub.inflate();
            richEffectView.setVisibility(View.GONE);
        }
        // 土豪用户头像
        SimpleDraweeView head = (SimpleDraweeView) richEffectView.findViewById(R.id.iv_rich_effect_head);
        // The avatar is loaded now but stays hidden until 1200 ms into the frame animation.
        ImageLoader.loadAvatar(head, message.bubbleText);
        head.setVisibility(View.GONE);
        ImageView imageView = (ImageView) richEffectView.findViewById(R.id.iv_rich_effect);
        // 16 frames at 300 ms each run for 4800 ms.
        FrameAnimator.play(imageView, richEffectDrawables, 300, 0);
        richEffectView.setVisibility(View.VISIBLE);
        // 300 * 4 ms = 1200 ms, the start of the fifth frame; the avatar then fades in over 300
        // ms.
        postDelayed(300 * 4, new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(300);
                head.setVisibility(View.VISIBLE);
                head.startAnimation(alphaAnimation);
            }
        });
        // At 4800 + 500 = 5300 ms the view shrinks to 0.272 of its size and moves onto targetView
        // over 1000 ms.
        postDelayed(300 * richEffectDrawables.length + 500, new Runnable() {
            @Override
            public void run() {
                // Deltas are measured from the effect's own position. toX lines up the two centres
                // and then shifts 30 dp left; toY lines them up and shifts 70 dp down. With effect
                // left 0 and width 600, and target left 400 and width 100, toX = 400 - (300 - 50)
                // - dp(30) - 0 = 150 - dp(30). Each view's left and top are read relative to its
                // own parent, so the deltas line up only when both parents share a coordinate
                // origin.
                int fromX = richEffectView.getLeft();
                int midX = richEffectView.getWidth() / 2;
                int targetX = targetView.getWidth() / 2;
                int toX = targetView.getLeft() - (midX - targetX) - DensityUtil.dp(30) - fromX;
                int fromY = richEffectView.getTop();
                int midY = richEffectView.getHeight() / 2;
                int targetY = targetView.getHeight() / 2;
                int toY = targetView.getTop() + DensityUtil.dp(70) - (midY - targetY) - fromY;

                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.272f, 1f, 0.272f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toY);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // At the end, the sender's avatar goes into giftView, the effect view is
                        // hidden and reset, its frame image is cleared, and success is reported.
                        // callback must be non-null.
                        ImageLoader.loadAvatar(giftView, message.bubbleText);
                        richEffectView.setVisibility(View.GONE);
                        richEffectView.clearAnimation();
                        ImageLoader.clear(imageView);
                        callback.onDone(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                richEffectView.startAnimation(animationSet);
            }
        });

    }
    // ====================土豪特效 End==========================


    // ================表情处理 Begin==================
    public static void playExpression(final OrderResult orderResult, final ImageView icon) {
        // res is the final image for this id and result. It is shown directly for an already
        // finished expression and again at the end of playback.
        final int res = LiveResources.getResourceId(orderResult.id, orderResult.result);
        // enabled marks a finished playback, so later calls only show the final image.
        if (orderResult.enabled) {
            ImageLoader.setImageRes(icon, res);
            return;
        }
        // The icon is stored before the selected check, so a second call during playback moves it
        // to the new ImageView; playExpressionFrames reads orderResult.icon on every tick.
        orderResult.icon = icon;
        // selected marks a playback in progress, so only the first call starts one.
        if (orderResult.selected) {
            return;
        }
        orderResult.selected = true;
        int[] frames = null;
        int duration = 0;
        int times = 0;
        // Each id picks a frame list, a per-frame delay in ms and a number of passes. Ids without
        // a case keep duration 0 and play nothing, while selected stays true and enabled stays
        // false.
        switch (orderResult.id) {
            case 1:
                frames = LiveResources.liveGame1AltFrames;
                duration = 100;
                times = 3;
                break;
            case 2:
                frames = LiveResources.liveGame2Frames;
                duration = 200;
                times = 3;
                break;
            case 3:
                frames = LiveResources.liveGame3AltFrames;
                duration = 100;
                times = 3;
                break;
            case 4:
                frames = LiveResources.liveGame4Frames;
                duration = 300;
                times = 4;
                break;
            case 5:
                frames = LiveResources.liveGame5AltFrames;
                duration = 100;
                times = 2;
                break;
            case 1001:
                frames = LiveResources.expression1001Frames;
                duration = 100;
                times = 1;
                break;
            case 1002:
                frames = LiveResources.expression1002Frames;
                duration = 100;
                times = 2;
                break;
            case 1003:
                frames = LiveResources.expression1003Frames;
                duration = 100;
                times = 2;
                break;
            case 1004:
                frames = LiveResources.expression1004Frames;
                duration = 100;
                times = 2;
                break;
            case 1005:
                frames = LiveResources.expression1005Frames;
                duration = 100;
                times = 2;
                break;
            case 1006:
                frames = LiveResources.expression1006Frames;
                duration = 100;
                times = 2;
                break;
            case 1007:
                frames = LiveResources.expression1007Frames;
                duration = 100;
                times = 2;
                break;
            case 1008:
                frames = LiveResources.expression1008Frames;
                duration = 100;
                times = 2;
                break;
            case 1009:
                frames = LiveResources.expression1009Frames;
                duration = 100;
                times = 2;
                break;
            case 1010:
                frames = LiveResources.expression1010Frames;
                duration = 100;
                times = 2;
                break;
            case 1011:
                frames = LiveResources.expression1011Frames;
                duration = 100;
                times = 2;
                break;
            case 1012:
                frames = LiveResources.expression1012Frames;
                duration = 100;
                times = 2;
                break;
            case 1013:
                frames = LiveResources.expression1013Frames;
                duration = 100;
                times = 2;
                break;
            case 1014:
                frames = LiveResources.expression1014Frames;
                duration = 100;
                times = 2;
                break;
            case 1015:
                frames = LiveResources.expression1015Frames;
                duration = 100;
                times = 2;
                break;
            case 1016:
                frames = LiveResources.expression1016Frames;
                duration = 100;
                times = 2;
                break;
            case 1017:
                frames = LiveResources.expression1017Frames;
                duration = 100;
                times = 2;
                break;
            case 1018:
                frames = LiveResources.expression1018Frames;
                duration = 100;
                times = 2;
                break;
            case 1019:
                frames = LiveResources.expression1019Frames;
                duration = 100;
                times = 2;
                break;
            case 1020:
                frames = LiveResources.expression1020Frames;
                duration = 100;
                times = 2;
                break;
            case 1021:
                frames = LiveResources.expression1021Frames;
                duration = 100;
                times = 2;
                break;
            case 1022:
                frames = LiveResources.expression1022Frames;
                duration = 100;
                times = 2;
                break;
            case 1023:
                frames = LiveResources.expression1023Frames;
                duration = 100;
                times = 2;
                break;
            case 1024:
                frames = LiveResources.expression1024Frames;
                duration = 100;
                times = 2;
                break;
            default:
                break;
        }

        if (duration > 0) {
            playExpressionFrames(orderResult, frames, 0, res, duration, times, 0);
        }
    }

    /**
     * Shows one frame per call and schedules the next call on the icon, duration ms later. After
     * the last frame, another pass redraws frame 0 and continues at frame 1. After the last pass
     * it marks the expression finished and shows res if res is not negative. With 3 frames and
     * times 2, the icon shows frames 0, 1, 2, 0, 1, 2 and then res, six frame delays after the
     * start.
     */
    public static void playExpressionFrames(final OrderResult orderResult,
                                            final int[] frames,
                                            final int idx,
                                            final int res,
                                            final int duration,
                                            final int times,
                                            final int time) {
        try {
            // A missing result or icon ends the chain quietly, and any exception is printed and
            // also ends it.
            if (orderResult == null || orderResult.icon == null) {
                return;
            }
            if (idx < frames.length) {
                ImageLoader.setImageRes(orderResult.icon, frames[idx]);
                orderResult.icon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playExpressionFrames(orderResult, frames, idx + 1, res, duration, times, time);
                    }
                }, duration);
            } else {
                if (time + 1 < times) {
                    ImageLoader.setImageRes(orderResult.icon, frames[0]);
                    orderResult.icon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playExpressionFrames(orderResult, frames, 1, res, duration, times, time + 1);
                        }
                    }, duration);
                } else {
                    orderResult.enabled = true;
                    if (res >= 0) {
                        ImageLoader.setImageRes(orderResult.icon, res);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 加载表情资源
     */
    public void loadExpression(OrderResult orderResult, ImageView imageView) {
        // Uses the same id table as playExpression plus ids 6, 10000 and 10001, and also picks
        // endRes, the image left at the end. Ids 1 to 3 read index result - 1 from their
        // final-frame arrays, so result must be at least 1. Id 5 reads result directly, and ids 4
        // and 6 use -1 for no final image.
        int[] frames = null;
        int duration = 0;
        int times = 0;
        int endRes = 0;
        switch (orderResult.id) {
            case 1:
                frames = LiveResources.liveGame1AltFrames;
                endRes = LiveResources.liveGame1Frames[orderResult.result - 1];
                duration = 100;
                times = 3;
                break;
            case 2:
                frames = LiveResources.liveGame2Frames;
                endRes = LiveResources.liveGame2Frames[orderResult.result - 1];
                duration = 200;
                times = 3;
                break;
            case 3:
                frames = LiveResources.liveGame3AltFrames;
                endRes = LiveResources.liveGame3Frames[orderResult.result - 1];
                duration = 100;
                times = 3;
                break;
            case 4:
                frames = LiveResources.liveGame4Frames;
                endRes = -1;
                duration = 300;
                times = 4;
                break;
            case 5:
                frames = LiveResources.liveGame5AltFrames;
                endRes = LiveResources.liveGame5Frames[orderResult.result];
                duration = 100;
                times = 2;
                break;
            case 6:
                frames = LiveResources.liveGame6Frames;
                endRes = -1;
                duration = 100;
                times = 2;
                break;
            case 10000:
                frames = LiveResources.liveTongFrames;
                endRes = R.drawable.ic_live_tong4;
                duration = 200;
                times = 2;
                break;
            case 10001:
                frames = LiveResources.liveNoSayFrames;
                endRes = R.drawable.ic_live_no_say6;
                duration = 200;
                times = 2;
                break;
            case 1001:
                frames = LiveResources.expression1001Frames;
                endRes = R.drawable.ic_expression_1001;
                duration = 100;
                times = 1;
                break;
            case 1002:
                frames = LiveResources.expression1002Frames;
                endRes = R.drawable.ic_expression_1002;
                duration = 100;
                times = 2;
                break;
            case 1003:
                frames = LiveResources.expression1003Frames;
                endRes = R.drawable.ic_expression_1003;
                duration = 100;
                times = 2;
                break;
            case 1004:
                frames = LiveResources.expression1004Frames;
                endRes = R.drawable.ic_expression_1004;
                duration = 100;
                times = 2;
                break;
            case 1005:
                frames = LiveResources.expression1005Frames;
                endRes = R.drawable.ic_expression_1005;
                duration = 100;
                times = 2;
                break;
            case 1006:
                frames = LiveResources.expression1006Frames;
                endRes = R.drawable.ic_expression_1006;
                duration = 100;
                times = 2;
                break;
            case 1007:
                frames = LiveResources.expression1007Frames;
                endRes = R.drawable.ic_expression_1007;
                duration = 100;
                times = 2;
                break;
            case 1008:
                frames = LiveResources.expression1008Frames;
                endRes = R.drawable.ic_expression_1008;
                duration = 100;
                times = 2;
                break;
            case 1009:
                frames = LiveResources.expression1009Frames;
                endRes = R.drawable.ic_expression_1009;
                duration = 100;
                times = 2;
                break;
            case 1010:
                frames = LiveResources.expression1010Frames;
                endRes = R.drawable.ic_expression_1010;
                duration = 100;
                times = 2;
                break;
            case 1011:
                frames = LiveResources.expression1011Frames;
                endRes = R.drawable.ic_expression_1011;
                duration = 100;
                times = 2;
                break;
            case 1012:
                frames = LiveResources.expression1012Frames;
                endRes = R.drawable.ic_expression_1012;
                duration = 100;
                times = 2;
                break;
            case 1013:
                frames = LiveResources.expression1013Frames;
                endRes = R.drawable.ic_expression_1013;
                duration = 100;
                times = 2;
                break;
            case 1014:
                frames = LiveResources.expression1014Frames;
                endRes = R.drawable.ic_expression_1014;
                duration = 100;
                times = 2;
                break;
            case 1015:
                frames = LiveResources.expression1015Frames;
                endRes = R.drawable.ic_expression_1015;
                duration = 100;
                times = 2;
                break;
            case 1016:
                frames = LiveResources.expression1016Frames;
                endRes = R.drawable.ic_expression_1016;
                duration = 100;
                times = 2;
                break;
            case 1017:
                frames = LiveResources.expression1017Frames;
                endRes = R.drawable.ic_expression_1017;
                duration = 100;
                times = 2;
                break;
            case 1018:
                frames = LiveResources.expression1018Frames;
                endRes = R.drawable.ic_expression_1018;
                duration = 100;
                times = 2;
                break;
            case 1019:
                frames = LiveResources.expression1019Frames;
                endRes = R.drawable.ic_expression_1019;
                duration = 100;
                times = 2;
                break;
            case 1020:
                frames = LiveResources.expression1020Frames;
                endRes = R.drawable.ic_expression_1020;
                duration = 100;
                times = 2;
                break;
            case 1021:
                frames = LiveResources.expression1021Frames;
                endRes = R.drawable.ic_expression_1021;
                duration = 100;
                times = 2;
                break;
            case 1022:
                frames = LiveResources.expression1022Frames;
                endRes = R.drawable.ic_expression_1022;
                duration = 100;
                times = 2;
                break;
            case 1023:
                frames = LiveResources.expression1023Frames;
                endRes = R.drawable.ic_expression_1023;
                duration = 100;
                times = 2;
                break;
            case 1024:
                frames = LiveResources.expression1024Frames;
                endRes = R.drawable.ic_expression_1024;
                duration = 100;
                times = 2;
                break;
            default:
                break;
        }

        // Plays into imageView, gated by orderResult.order, and clears the image 1000 ms after the
        // final step; unknown ids play nothing.
        if (duration > 0) {
            playFrameAnimation(orderResult.order, imageView, frames, 0, endRes, duration, 1000, times, 0);
        }
    }

    /**
     * 播放表情帧动画
     */
    public void playFrameAnimation(final int order,
                                   final ImageView imageView,
                                   final int[] frames,
                                   final int idx,
                                   final int endRes,
                                   final int duration,
                                   final int clearDelay,
                                   final int times,
                                   final int time) {
        // Works like playExpressionFrames, but each frame first checks the seat. Order 0 always
        // plays; otherwise seats[order - 1] must have status 2, so order is a one-based seat
        // number. A failed check clears the image and stops the chain. The pass restart and the
        // final image skip this check, and the image is cleared clearDelay ms after the final
        // step.
        try {
            if (idx < frames.length) {
                if (order == 0 || liveModeView.roomInfo.seats[order - 1].status == 2) {
                    ImageLoader.setImageRes(imageView, frames[idx]);
                } else {
                    ImageLoader.clear(imageView);
                    return;
                }
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFrameAnimation(order, imageView, frames, idx + 1, endRes, duration, clearDelay, times, time);
                    }
                }, duration);
            } else {
                if (time + 1 < times) {
                    ImageLoader.setImageRes(imageView, frames[0]);
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playFrameAnimation(order, imageView, frames, 1, endRes, duration, clearDelay, times, time + 1);
                        }
                    }, duration);
                } else {
                    // An endRes below zero leaves the last frame showing until the clear.
                    if (endRes >= 0) {
                        ImageLoader.setImageRes(imageView, endRes);
                    }
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.clear(imageView);
                        }
                    }, clearDelay);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    // ================表情处理 End==================

    // ====================进场特效 Begin==========================
    public synchronized void enqueueEnterEffect(ChatMessage2 msg) {
        // Without the banner container nothing is queued, and the call only logs.
        if (enterView == null) {
            Logger.error(TAG, "缺少“来了特效”控件");
            return;
        }
        // Created on first use and kept across calls.
        if (pendingEnterGifts == null) {
            pendingEnterGifts = new ArrayList<>();
        }
        try {
            // While the room view is hidden, the queue is emptied and the message dropped. An
            // exception during this check is printed, and the call carries on.
            if (!liveModeView.visible) {
                pendingEnterGifts.clear();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null message only tries to start the next queued entry; a finished banner pulls the
        // next one this way. The queue holds at most 24 messages, and any more are dropped.
        if (msg != null) {
            // 如果还没比较多需要走，就继续添加
            if (pendingEnterGifts.size() < 24) {
                pendingEnterGifts.add(msg);
            }
        }
        // 如果正在播放
        if (enterEffectRunning) {
            return;
        }
        try {
            // Only one banner runs at a time. The flag is set before anything is scheduled and is
            // cleared when the exit slide ends or when setup throws.
            if (pendingEnterGifts.size() > 0) {
                enterEffectRunning = true;
                final ChatMessage2 message = pendingEnterGifts.remove(0);
                UiUtils.setRankBackground(enterView, message.itemIndex);
                ImageLoader.loadAvatar(enterHead, message.bubbleText);
                UiUtils.setLevelIcon(message.itemIndex, enterLevel);

                // The span colours the last two characters, the appended arrival suffix. For a
                // name of length 3, the string has length 5 and the span covers 3 to 5.
                String name = message.bubbleUrl + "来了";
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdf06")), name.length() - 2, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                enterNameView.setText(builder);
                // An empty click listener still makes the banner clickable, so taps on it are
                // consumed instead of reaching the views beneath.
                enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // After a 1500 ms delay the banner slides in from one width to the right over 200
                // ms. After a 200 ms pause it glides left by screenWidth minus its width minus 20
                // dp over 1000 ms. After another 200 ms it leaves to -screenWidth over 300 ms,
                // about 3.4 seconds in all.
                postDelayed(1500, new Runnable() {
                    @Override
                    public void run() {
                        AnimationSet animationSet = new AnimationSet(true);
                        TranslateAnimation translateAnimation2 = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 1f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f);
                        animationSet.addAnimation(translateAnimation2);
                        animationSet.setDuration(200);
                        animationSet.setInterpolator(new DecelerateInterpolator());
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The glide distance uses the banner's laid-out width, read only
                                // after the banner has been made visible and animated in.
                                // Fill-after keeps the banner at fromX, so the last phase starts
                                // there without a jump.
                                int width = DensityUtil.screenWidth - enterView.getWidth() - DensityUtil.dp(20);
                                int fromX = -width;
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation2 = new TranslateAnimation(
                                        TranslateAnimation.ABSOLUTE, 0,
                                        TranslateAnimation.ABSOLUTE, fromX,
                                        TranslateAnimation.ABSOLUTE, 0,
                                        TranslateAnimation.ABSOLUTE, 0);
                                animationSet.addAnimation(translateAnimation2);
                                animationSet.setStartOffset(200);
                                animationSet.setDuration(1000);
                                animationSet.setFillAfter(true);
                                animationSet.setInterpolator(new LinearInterpolator());
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        try {
                                            AnimationSet animationSet = new AnimationSet(true);
                                            TranslateAnimation translateAnimation2 = new TranslateAnimation(
                                                    TranslateAnimation.ABSOLUTE, fromX,
                                                    TranslateAnimation.ABSOLUTE, -DensityUtil.screenWidth,
                                                    TranslateAnimation.ABSOLUTE, 0,
                                                    TranslateAnimation.ABSOLUTE, 0);
                                            animationSet.addAnimation(translateAnimation2);
                                            animationSet.setStartOffset(200);
                                            animationSet.setDuration(300);
                                            animationSet.setInterpolator(new AccelerateInterpolator());
                                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // The view is hidden and the flag cleared before
                                                    // re-entering, so the recursive call can start the
                                                    // next queued entry through the synchronized method.
                                                    enterView.setVisibility(View.GONE);
                                                    enterEffectRunning = false;
                                                    enqueueEnterEffect(null);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }
                                            });
                                            enterView.startAnimation(animationSet);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                enterView.startAnimation(animationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        enterView.setVisibility(View.VISIBLE);
                        enterView.startAnimation(animationSet);
                    }
                });
            }
        } catch (Exception e) {
            // A setup failure clears the flag, so later calls can start a banner again.
            e.printStackTrace();
            enterEffectRunning = false;
        }
    }

    /**
     * 展示进场特效，完成后回调
     */
    public void showEnterEffect(ChatMessage2 message, final DoneCallback callback, View view) {
        // Delegates to an EnterEffectManager created on first use. A missing message or callback
        // reports false when a callback exists and logs which one was missing, and an exception
        // from show also reports false.
        if (message != null && callback != null) {
            if (enterEffectManager == null) {
                enterEffectManager = new EnterEffectManager(activity);
            }
            try {
                enterEffectManager.show(view, message, callback);
            } catch (Exception e) {
                callback.onDone(false);
                Logger.error(TAG, "showEnterEffect e:" + e.getMessage());
            }
        } else {
            if (callback != null) {
                callback.onDone(false);
            }
            Logger.info(TAG, "showEnterEffect " + (message == null ? "msg null" : "listener null"));
        }
    }
    // ====================进场特效 End==========================

}
