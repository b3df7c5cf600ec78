/*
 * A dialog lets the user pick an item from one of four paged grids (live gifts, currency gifts,
 * magic and shell items) and pick recipients, then reports the choice through
 * GiftPanelListener.onSendGift. Each grid is built as ViewPager pages of eight slots, and one
 * shared highlight view, giftBgView, is slid under the tapped slot with TranslateAnimation.
 * Separate prev/new/cur offset fields track the highlight for the live tab, the currency tab, and
 * the magic and shell tabs together. Page fields decide whether the highlight sits on its slot or
 * is slid off screen. Recipients come from the static DialogFactory.memberCache, which
 * setupUserList rebuilds; each commit button joins the uids of members flagged ready into a
 * comma-separated string. The constructor builds the live, magic and shell grids, while the
 * currency grid is built only when setCopperGifts is called.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.MagicInfo;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor hands activity, isFull and level to CustomDialog before storing the lists, then
 * builds all views and handlers in initViews.
 */
public class GiftPanel2 extends CustomDialog {
    private View giftBgView;
    private View giftImageBg;
    /**
     * Horizontal step in pixels between grid columns, computed once in initViews; itemHeight is
     * the vertical step to the second row.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Live-tab highlight offsets: prev is where the last slide started, new is where it ended;
     * both are replayed to put the highlight back on its slot.
     */
    private int prevX;
    private int newX;
    private int prevY;
    private int newY;
    /**
     * curX/curY hold where the highlight rests after the last live-slot tap and become prevX/prevY
     * on the next tap; the shell, currency and magic tab handlers also start their off-screen
     * slide from them.
     */
    private int curX;//当前X
    private int curY;//当前Y
    /**
     * When currentPage differs from selectedPage, the live highlight is parked off screen instead
     * of drawn over a slot on a page that doesn't hold the selection.
     */
    private int currentPage;//当前选择的页面
    private int selectedPage;//被选中的page
    /**
     * Currency-grid counterparts of the live offsets, reset to 0 each time setupCopperPages
     * rebuilds the grid.
     */
    private int prevCopperX;
    private int newCopperX;
    private int prevCopperY;
    private int newCopperY;
    private int curCopperX;
    private int curCopperY;
    /**
     * Offsets shared by the magic and shell grids; neither pager's page change moves them.
     */
    private int prevMagicX;
    private int newMagicX;
    private int prevMagicY;
    private int newMagicY;
    private int curMagicX;
    private int curMagicY;
    /**
     * copperPage follows copperNoPager's visible page and copperSelectedPage the page of the last
     * tapped currency slot; the pair works like currentPage/selectedPage.
     */
    private int copperPage;
    private int copperSelectedPage;
    /**
     * Holds the pages built by setupGiftPages from liveGifts.
     */
    private ViewPager copperPager;//第一个TAB页（直播礼物）
    private ViewPager copperNoPager;//货币礼物TAB页
    private ViewPager mofaPager;//魔法玩法
    /**
     * Size, page count and page count used for dots, all for the live grid and set by
     * setupGiftPages.
     */
    private int giftCount;
    private int pageCount;
    private int currentPageCount;
    private ViewPager shellPager;
    private View noCopperView;
    private View allGiftTab;//直播礼物TAB
    private View allGiftCopperTab;//货币礼物TAB
    private TextView liveGiftTab;//直播礼物
    private TextView copperGiftTab;//货币礼物
    private TextView conjuringTab;//魔法

    private TextView shellText;//宝箱
    private View shellButton;
    private TextView giveCommitNoText;//赠送按钮(货币礼物)
    private TextView giveCommitMarkText;//魔法赠送按钮
    private TextView giveCommitText;//赠送按钮（直播礼物)
    private TextView shellCommitText;
    private TextView goldText;//金币个数
    private TextView goldTextCopy;//金币个数
    private View lianClickView;//直播礼物连送按钮
    private View lianClickNoView;//货币礼物连送按钮
    private TextView lianBackText;//显示当前连送 的个数
    private TextView lianBackNoText;//货币礼物显示当前连送 的个数
    private TextView chargeView;//充值按钮
    private TextView moreBoxText;//更多商品

    private List<GiftItem> copperGifts;//货币礼物

    /**
     * Eight-entry id tables indexed by slot number 0 to 7 within one item_live_gift_new page; slot
     * i on any page uses entry i of each table.
     */
    int[] giftImageIds = {R.id.iv_gift_1, R.id.iv_gift_2, R.id.iv_gift_3, R.id.iv_gift_4, R.id.iv_gift_5,
            R.id.iv_gift_6, R.id.iv_gift_7, R.id.iv_gift_8};
    int[] hitViewIds = {R.id.v_hit_1, R.id.v_hit_2, R.id.v_hit_3, R.id.v_hit_4, R.id.v_hit_5, R.id.v_hit_6,
            R.id.v_hit_7, R.id.v_hit_8};
    int[] nameIds = {R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4, R.id.tv_name_5,
            R.id.tv_name_6, R.id.tv_name_7, R.id.tv_name_8};

    int[] freeIds = {R.id.tv_free_1, R.id.tv_free_2, R.id.tv_free_3, R.id.tv_free_4, R.id.tv_free_5,
            R.id.tv_free_6, R.id.tv_free_7, R.id.tv_free_8};

    int[] priceIds = {R.id.tv_price_1, R.id.tv_price_2, R.id.tv_price_3, R.id.tv_price_4, R.id.tv_price_5,
            R.id.tv_price_6, R.id.tv_price_7, R.id.tv_price_8};

    int[] oldPriceIds = {R.id.tv_price_old_1, R.id.tv_price_old_2, R.id.tv_price_old_3, R.id.tv_price_old_4, R.id.tv_price_old_5,
            R.id.tv_price_old_6, R.id.tv_price_old_7, R.id.tv_price_old_8};


    int[] slotViewIds = {R.id.v_1, R.id.v_2, R.id.v_3, R.id.v_4, R.id.v_5, R.id.v_6, R.id.v_7, R.id.v_8};
    /**
     * The four selections are independent, so switching tabs keeps each tab's choice; a commit
     * button reads only its own.
     */
    private GiftItem selectedGiftItem = null;//当前选中礼物
    private GiftItem selectedCopperItem = null;//当前选中货币礼物
    private GiftItem selectedMagicItem = null;//当前选中魔法项目

    private GiftItem selectedShellItem = null;//当前选中宝箱item
    private View giveAllView;//全送按钮
    private List<GiftItem> liveGifts;
    private List<MagicInfo.MagicClass> magicList;
    private List<MagicInfo.MagicClass> shellList;
    private LinearLayout pointContainer;//圆点容器(直播礼物用)
    private LinearLayout pointNoContainer;//圆点容器（货币礼物用）
    private View noFreeBox;//空的货币
    private View giftButtonMark;//魔法按钮
    private View giftButton;

    private View noUserView;//没有可送礼用户时的提示
    private View giftButtonNo;
    private GiftPanelListener listener;
    private GiftUserAdapter userAdapter;//可以赠送的用户
    private RecyclerView userList;


    /**
     * 0 means no multi-send amount was picked; the live commit then sends a quantity of 1.
     */
    private int giveCount = 0;//记录当前选中直播礼物连送个数
    private int copperCount = 0;//记录当前选中货币礼物连送个数

    /**
     * One reusable buffer for recipient ids; every commit handler empties it first so ids from an
     * earlier commit don't carry over.
     */
    private StringBuffer selectedIds = new StringBuffer();

    /**
     * Kept in fields so the callback passed to createLianGiftDialog can cancel the dialog it was
     * created with.
     */
    private CustomDialog lianDialog;
    private CustomDialog lianNoDialog;

    public GiftPanel2(MyActivity activity, boolean isFull, int level, List<MagicInfo.MagicClass> magicList,
                      List<MagicInfo.MagicClass> shellList, List<GiftItem> liveGifts, GiftPanelListener listener) {
        super(activity, isFull, level);
        this.liveGifts = liveGifts;
        this.magicList = magicList;
        this.listener = listener;
        this.shellList = shellList;

        initViews();
    }

    private void initViews() {
        // Example: if DensityUtil.screenWidth is 1080 and dp(50), dp(10) give 150 and 30, the step
        // is (1080 - 150) / 4 + 30 = 232 + 30 = 262 pixels, with integer division.
        itemWidth = (DensityUtil.screenWidth - DensityUtil.dp(50)) / 4 + DensityUtil.dp(10);
        itemHeight = DensityUtil.dp(90);
        // Tab views must be looked up before the listeners further down are attached to them.
        findTabViews();
        giftButtonNo = findViewById(R.id.v_gift_button_no);
        giftButton = findViewById(R.id.v_gift_button);
        giftButtonMark = findViewById(R.id.v_gift_button_mark);


        copperPager = (ViewPager) findViewById(R.id.vp_gift_copper);
        mofaPager = (ViewPager) findViewById(R.id.vp_gift_mofa);

        copperNoPager = (ViewPager) findViewById(R.id.vp_gift_copper_no);
        pointContainer = (LinearLayout) findViewById(R.id.v_point);
        pointNoContainer = (LinearLayout) findViewById(R.id.v_point_no);

        noFreeBox = findViewById(R.id.v_no_free_box);
        userList = (RecyclerView) findViewById(R.id.gv_lift_users);

        shellPager = (ViewPager) findViewById(R.id.vp_shell);
        shellText = (TextView) findViewById(R.id.tv_shell);
        shellButton = findViewById(R.id.v_shell_button);
        shellCommitText = (TextView) findViewById(R.id.tv_shell_commit);


        giveAllView = findViewById(R.id.v_give_all);
        noUserView = findViewById(R.id.v_no_user);

        giveCommitText = (TextView) findViewById(R.id.tv_give_commit);
        giveCommitNoText = (TextView) findViewById(R.id.tv_give_commit_no);
        giveCommitMarkText = (TextView) findViewById(R.id.tv_give_commit_mark);

        lianClickView = findViewById(R.id.v_lian_click);
        lianClickNoView = findViewById(R.id.v_lian_click_no);

        lianBackText = (TextView) findViewById(R.id.tv_lian_back);
        lianBackNoText = (TextView) findViewById(R.id.tv_lian_back_no);

        chargeView = (TextView) findViewById(R.id.v_charge);
        goldText = (TextView) findViewById(R.id.tv_my_gold);
        goldTextCopy = (TextView) findViewById(R.id.tv_my_gold1);

        giftBgView = findViewById(R.id.v_gift_bg);
        moreBoxText = (TextView) findViewById(R.id.tv_more_box);
        giftImageBg = findViewById(R.id.iv_gift_bg);

        // The highlight is one quarter wide without the extra dp(10); in the example above it is
        // 232 pixels wide and moves in 262-pixel steps.
        giftImageBg.getLayoutParams().width = (DensityUtil.screenWidth - DensityUtil.dp(50)) / 4;

        //初始不相等，货币礼物未选中时背景移出屏幕
        copperSelectedPage = -1;
        // The copper pager opens on page 0, and copperSelectedPage becomes a real index only when
        // a copper slot is tapped. Until then, the copper tab takes the off-screen branch.
        copperPage = 0;

        // Toggles the select-all button and copies its new state into the ready flag of each
        // cached member, then redraws the recipient list.
        giveAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The two-person guard runs only when memberCache is non-null; if
                // KeyboardUtils.filterOne returns exactly one entry, nothing is toggled.
                if (DialogFactory.memberCache != null) {

                    if (KeyboardUtils.filterOne(DialogFactory.memberCache).size() == 1) {
                        ToastUtil.show("至少有两人才能使用该功能哦~");
                        return;
                    }
                }


                // The button's selected state decides the direction: deselecting tells the
                // listener before clearing flags, selecting sets the flags before telling it.
                if (v.isSelected()) {
                    v.setSelected(false);
                    listener.onSelectAll(false);
                    for (int j = 0; j < DialogFactory.memberCache.size(); j++) {
                        DialogFactory.memberCache.get(j).ready = false;
                    }
                } else {
                    v.setSelected(true);

                    for (int j = 0; j < DialogFactory.memberCache.size(); j++) {
                        DialogFactory.memberCache.get(j).ready = true;
                    }
                    listener.onSelectAll(true);
                }
                userAdapter.notifyDataChanged();
            }
        });
        // Both recharge buttons log the same event with the same source value and then open
        // ChargeActivity.
        chargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent("recharge_recharge_page_open_page", "source", "房间礼物面板_充值");
                context.startActivity(new Intent(context, ChargeActivity.class));
            }
        });
        findViewById(R.id.v_shell_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent("recharge_recharge_page_open_page", "source", "房间礼物面板_充值");
                context.startActivity(new Intent(context, ChargeActivity.class));
            }
        });

        // Shows the live pager, its commit button and dots and hides the other tabs' views;
        // hideAllTabs has already greyed every tab label.
        allGiftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllTabs();
                copperPager.setVisibility(View.VISIBLE);
                giftButton.setVisibility(View.VISIBLE);
                giftButtonNo.setVisibility(View.GONE);

                pointContainer.setVisibility(View.VISIBLE);
                mofaPager.setVisibility(View.GONE);
                giftButtonMark.setVisibility(View.GONE);
                shellButton.setVisibility(View.GONE);
                shellPager.setVisibility(View.GONE);

                liveGiftTab.setTextColor(Color.parseColor("#fee100"));
                // Example: a gift picked on page 1 while the pager now shows page 0 gives
                // selectedPage 1 and currentPage 0, so the highlight slides to x 2000 instead of
                // onto the slot.
                if (selectedPage == currentPage) {
                    translateGiftBg(giftBgView, prevX, newX, prevY, newY);
                } else {
                    AnimationSet as = new AnimationSet(true);
                    // x moves from prevX to 2000, off screen; the y offsets are kept so the row
                    // doesn't jump.
                    TranslateAnimation ta = new TranslateAnimation(prevX, 2000, prevY, newY);
                    as.addAnimation(ta);
                    as.setDuration(200);
                    as.setFillAfter(true);
                    as.setInterpolator(new LinearInterpolator());
                    giftBgView.startAnimation(as);
                }
            }
        });
        // Shows only the shell pager and its button; the highlight slides from the live rest
        // position to x -2000 and row 0.
        shellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllTabs();
                copperPager.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
                giftButtonNo.setVisibility(View.GONE);
                pointContainer.setVisibility(View.GONE);
                mofaPager.setVisibility(View.GONE);
                giftButtonMark.setVisibility(View.GONE);
                shellButton.setVisibility(View.VISIBLE);
                shellPager.setVisibility(View.VISIBLE);
                shellText.setTextColor(Color.parseColor("#fee100"));
                AnimationSet as = new AnimationSet(true);
                TranslateAnimation ta = new TranslateAnimation(curX, -2000, curY, 0);
                as.addAnimation(ta);
                as.setDuration(200);
                as.setFillAfter(true);
                as.setInterpolator(new LinearInterpolator());
                giftBgView.startAnimation(as);
            }
        });
        // Shows the currency commit button, dots and noCopperView; the pager itself appears only
        // when copperGifts is non-null and non-empty.
        allGiftCopperTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllTabs();
                giftButton.setVisibility(View.GONE);
                giftButtonNo.setVisibility(View.VISIBLE);

                noCopperView.setVisibility(View.VISIBLE);
                pointNoContainer.setVisibility(View.VISIBLE);
                mofaPager.setVisibility(View.GONE);
                giftButtonMark.setVisibility(View.GONE);
                shellButton.setVisibility(View.GONE);
                shellPager.setVisibility(View.GONE);


                if (copperGifts != null && copperGifts.size() > 0) {
                    copperNoPager.setVisibility(View.VISIBLE);
                } else {

                    copperNoPager.setVisibility(View.GONE);
                }
                copperGiftTab.setTextColor(Color.parseColor("#fee100"));
                // copperSelectedPage starts at -1 and copperPage at 0 or more, so until a currency
                // slot is tapped the else branch parks the highlight off screen.
                if (copperSelectedPage == copperPage) {
                    translateGiftBg(giftBgView, prevCopperX, newCopperX, prevCopperY, newCopperY);
                } else {
                    AnimationSet as = new AnimationSet(true);
                    // The off-screen slide starts from curX/curY, the live rest position, not from
                    // the currency offsets.
                    TranslateAnimation ta = new TranslateAnimation(curX, -2000, curY, 0);
                    as.addAnimation(ta);
                    as.setDuration(200);
                    as.setFillAfter(true);
                    as.setInterpolator(new LinearInterpolator());
                    giftBgView.startAnimation(as);
                }
            }
        });

        // Shows the magic pager and its commit button and slides the highlight off to x -2000, row
        // 0, the same way the shell tab does.
        conjuringTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllTabs();
                copperPager.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
                giftButtonNo.setVisibility(View.GONE);
                pointContainer.setVisibility(View.GONE);
                mofaPager.setVisibility(View.VISIBLE);
                giftButtonMark.setVisibility(View.VISIBLE);
                shellPager.setVisibility(View.GONE);
                shellButton.setVisibility(View.GONE);


                conjuringTab.setTextColor(Color.parseColor("#fee100"));
                AnimationSet as = new AnimationSet(true);
                TranslateAnimation ta = new TranslateAnimation(curX, -2000, curY, 0);
                as.addAnimation(ta);
                as.setDuration(200);
                as.setFillAfter(true);
                as.setInterpolator(new LinearInterpolator());
                giftBgView.startAnimation(as);
            }
        });

        // Shell commit: sends type 3 with a fixed quantity of 1.
        shellCommitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.setLength(0);
                // Reads memberCache without a null check, so setupUserList must have run before
                // this button is tapped.
                for (int i = 0; i < DialogFactory.memberCache.size(); i++) {//可选列表
                    if (DialogFactory.memberCache.get(i).ready) {//是否已经选择
                        selectedIds.append(DialogFactory.memberCache.get(i).uid).append(",");
                    }
                }
                // The item is checked before the recipients, so with neither chosen the user sees
                // the pick-an-item message.
                if (selectedShellItem == null) {
                    ToastUtil.show("请选择要送出的礼物");
                    return;
                }

                if (TextUtils.isEmpty(selectedIds)) {
                    ToastUtil.show("请选择您要送礼用户");
                    return;
                }

                // Drops the trailing comma: ready uids 11 and 22 build "11,22," and send "11,22".
                String ids = selectedIds.substring(0, selectedIds.length() - 1);

                listener.onSendGift(selectedShellItem, 3, ids, 1);

            }
        });

        // Live commit: sends type 0 with the chosen multi-send amount, or 1 when none was picked.
        giveCommitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedIds.setLength(0);
                if (DialogFactory.memberCache != null && DialogFactory.memberCache.size() > 0) {
                    for (int i = 0; i < DialogFactory.memberCache.size(); i++) {//可选列表
                        if (DialogFactory.memberCache.get(i).ready) {//是否已经选择
                            selectedIds.append(DialogFactory.memberCache.get(i).uid).append(",");
                        }
                    }
                }


                if (selectedGiftItem == null) {
                    ToastUtil.show("请选择要送出的礼物");
                    return;
                }

                if (TextUtils.isEmpty(selectedIds)) {
                    ToastUtil.show("请选择您要送礼用户");
                    return;
                }


                String ids = selectedIds.substring(0, selectedIds.length() - 1);
                // Example: after picking 10 in the multi-send dialog giveCount is 10 and 10 is
                // sent; after a new slot tap it is back to 0, so 1 is sent.
                if (giveCount == 0) {
                    listener.onSendGift(selectedGiftItem, 0, ids, 1);
                } else {
                    listener.onSendGift(selectedGiftItem, 0, ids, giveCount);
                }
            }
        });

        // Opens the amount picker for the selected live gift; the button is made visible only when
        // that gift has a non-empty giftNumList.
        lianClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lianDialog = DialogFactory.createLianGiftDialog(context, selectedGiftItem.giftNumList, new LianGiftAdapter.OnLianClickListener() {
                    @Override
                    public void onLianSelected(GiftNum giftNum) {
                        // The chosen amount becomes giveCount for the next live commit and
                        // replaces the button label.
                        giveCount = giftNum.num;
                        lianBackText.setText(giftNum.num + "");
                        lianDialog.cancel();

                    }
                });
                lianDialog.show();
            }
        });
        // Currency counterpart of the live amount picker; the chosen number goes into copperCount.
        lianClickNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lianNoDialog = DialogFactory.createLianGiftDialog(context, selectedCopperItem.giftNumList, new LianGiftAdapter.OnLianClickListener() {
                    @Override
                    public void onLianSelected(GiftNum giftNum) {
                        copperCount = giftNum.num;
                        lianBackNoText.setText(giftNum.num + "");
                        lianNoDialog.cancel();

                    }
                });
                lianNoDialog.show();
            }
        });
        // Currency commit: sends type 1 with copperCount, or 1 when it is 0.
        giveCommitNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedIds.setLength(0);
                for (int i = 0; i < DialogFactory.memberCache.size(); i++) {//可选列表
                    if (DialogFactory.memberCache.get(i).ready) {//是否已经选择
                        selectedIds.append(DialogFactory.memberCache.get(i).uid).append(",");
                    }
                }

                if (selectedCopperItem == null) {
                    ToastUtil.show("请选择要送出的礼物");
                    return;
                }

                if (TextUtils.isEmpty(selectedIds)) {
                    ToastUtil.show("请选择您要送礼用户");
                    return;
                }
                String ids = selectedIds.substring(0, selectedIds.length() - 1);
                if (copperCount == 0) {
                    listener.onSendGift(selectedCopperItem, 1, ids, 1);
                } else {
                    listener.onSendGift(selectedCopperItem, 1, ids, copperCount);
                }
            }
        });

        // Magic commit: sends type 2 with quantity 1, after rejecting any selection that includes
        // the member whose uid equals the room id.
        giveCommitMarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedIds.setLength(0);
                boolean resident = false;
                for (int i = 0; i < DialogFactory.memberCache.size(); i++) {//可选列表
                    if (DialogFactory.memberCache.get(i).ready) {//是否已经选择
                        // The loop still appends every ready uid; the resident check below stops
                        // the send before the item and recipient checks run.
                        if (DialogFactory.memberCache.get(i).uid == LiveRoomManager.getInstance().roomId) {
                            resident = true;
                        }
                        selectedIds.append(DialogFactory.memberCache.get(i).uid).append(",");
                    }
                }

                if (resident) {
                    ToastUtil.show("不可以对房主施魔法哦~");
                    return;
                }


                if (selectedMagicItem == null) {
                    ToastUtil.show("请选择要送出的魔法");
                    return;
                }

                // The same empty-recipient condition as the other tabs, but with its own message
                // for magic.
                if (TextUtils.isEmpty(selectedIds)) {
                    ToastUtil.show("不可以对自己使用魔法哦");
                    return;
                }
                String ids = selectedIds.substring(0, selectedIds.length() - 1);

                listener.onSendGift(selectedMagicItem, 2, ids, 1);
            }
        });

        moreBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick();
            }
        });
        // Build order: live grid, gold labels, magic grid, shell grid; the currency grid waits for
        // setCopperGifts.
        setupGiftPages(liveGifts);
        updateGold();
        setupMagicPages();
        setupShellPages();


    }

    /**
     * Both gold labels show the same UserSession.gold value; call again after the balance changes
     * to refresh them.
     */
    public void updateGold() {
        goldText.setText(UserSession.gold + "");
        goldTextCopy.setText(UserSession.gold + "");
    }

    /**
     * Opens the live tab with the given gift selected and resets all live highlight state to slot
     * 0 of page 0.
     */
    public void selectGift(GiftItem giftItem) {
        prevX = 0;
        prevY = 0;
        newX = 0;
        newY = 0;
        curX = 0;
        curY = 0;
        selectedPage = 0;
        // Setting both pages to 0 makes them equal, so a later tap on the live tab draws the
        // highlight on its slot.
        currentPage = 0;

        hideAllTabs();
        copperPager.setVisibility(View.VISIBLE);
        giftButton.setVisibility(View.VISIBLE);
        giftButtonNo.setVisibility(View.GONE);
        pointContainer.setVisibility(View.VISIBLE);
        mofaPager.setVisibility(View.GONE);
        shellPager.setVisibility(View.GONE);
        shellButton.setVisibility(View.GONE);

        liveGiftTab.setTextColor(Color.parseColor("#fee100"));

        copperPager.setCurrentItem(0);
        // With all four offsets 0, the highlight is placed on the top-left slot whatever the
        // argument's position in the grid.
        translateGiftBg(giftBgView, prevX, newX, prevY, newY);

        selectedGiftItem = giftItem;
        // A null or empty giftNumList hides the multi-send button; either way giveCount returns to
        // 0 so a stale amount isn't reused.
        if (giftItem.giftNumList == null || giftItem.giftNumList.size() <= 0) {
            giveCount = 0;
            lianClickView.setVisibility(View.GONE);
        } else {
            lianClickView.setVisibility(View.VISIBLE);
            giveCount = 0;
            lianBackText.setText("连送");
        }


    }

    /**
     * Builds the live pages, dots and page-change handling from gifts; gifts must be non-null
     * because its size is read at once.
     */
    public void setupGiftPages(final List<GiftItem> gifts) {

        // Ceiling division by 8: 19 gifts give 19 / 8 = 2 plus one for the remainder 3, so 3
        // pages, with slots 3 to 7 of the last page invisible.
        giftCount = gifts.size();
        pageCount = giftCount / 8;

        if (giftCount % 8 > 0) {
            pageCount++;
        }
        currentPageCount = pageCount;

        // Old dots are removed first so rebuilding doesn't stack a second row.
        pointContainer.removeAllViews();

        final List<View> pointViews = new ArrayList<>();
        //生成滑动点
        if (currentPageCount > 1) {
            for (int i = 0; i < currentPageCount; i++) {
                View pointView = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dp(6), DensityUtil.dp(6));
                if (i == 0) {
                    pointView.setBackgroundResource(R.drawable.shape_live_gift_point_s);
                } else {
                    lp.leftMargin = DensityUtil.dp(7);
                    pointView.setBackgroundResource(R.drawable.shape_live_gift_point_n);
                }
                pointContainer.addView(pointView, lp);
                pointViews.add(pointView);
            }
        }

        // One slot view per gift, indexed by gCount, which counts filled slots across all pages.
        final View[] views = new View[giftCount];
        List<View> list = new ArrayList<>();
        int gCount = 0;
        for (int j = 0; j < currentPageCount; j++) {//生成p页
            View pageView = View.inflate(context, R.layout.item_live_gift_new, null);
            // index is the overall position of slot i on page j; for filled slots it equals
            // gCount, and once it reaches giftCount the remaining slots are made invisible.
            int index = j * 8;
            for (int i = 0; i < 8; i++) {//每页8个item
                if (index < giftCount) {
                    final GiftItem gift = gifts.get(gCount);
                    // Final copies of page and column let each slot's click handler know where it
                    // sits.
                    final int pageNo = j;
                    final int colNo = i;
                    final GiftItem item = gift;
                    views[gCount] = pageView.findViewById(slotViewIds[i]);
                    final SimpleDraweeView icon = (SimpleDraweeView) pageView.findViewById(giftImageIds[i]);
                    ImageLoader.loadImage(icon, gift.url);
                    views[gCount].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap records the page of the selection, so later page changes can
                            // tell whether the highlight belongs on screen.
                            selectedPage = pageNo;
                            selectedGiftItem = gift;
                            //播放动画
                            Animation animation = AnimationUtils.loadAnimation(context,
                                    com.qk.durian.R.anim.anim_gift_page);
                            icon.startAnimation(animation);

                            if (gift.giftNumList == null || gift.giftNumList.size() <= 0) {
                                giveCount = 0;
                                lianClickView.setVisibility(View.GONE);
                            } else {
                                lianClickView.setVisibility(View.VISIBLE);
                                giveCount = 0;
                                lianBackText.setText("连送");
                            }
                            // prev is taken from cur before cur is overwritten, so the slide
                            // starts where the highlight last rested.
                            prevX = curX;
                            prevY = curY;
                            // Slots 0 to 3 form the top row and 4 to 7 the second; with itemWidth
                            // 262, slot 6 gives x = 262 * 2 = 524 and y = itemHeight.
                            if (colNo < 4) {
                                newX = itemWidth * colNo;
                                newY = 0;
                            } else {
                                newX = itemWidth * (colNo - 4);
                                newY = itemHeight;
                            }
                            //开始背景移动动画
                            translateGiftBg(giftBgView, prevX, newX, prevY, newY);

                            // Same position as newX/newY, stored as the rest point for the next
                            // tap.
                            if (colNo < 4) {
                                curX = itemWidth * colNo;
                                curY = 0;
                            } else {
                                curX = itemWidth * (colNo - 4);
                                curY = itemHeight;
                            }
                        }
                    });

                    View hitView = pageView.findViewById(hitViewIds[i]);
                    // The marker shows whenever giftNumList is non-null, even if empty, while the
                    // click handler shows the multi-send button only for a non-empty list.
                    if (item.giftNumList != null) {
                        hitView.setVisibility(View.VISIBLE);
                    } else {
                        hitView.setVisibility(View.GONE);
                    }
                    TextView freeView = (TextView) pageView.findViewById(freeIds[i]);
                    // A positive freeNum is shown as a count on the slot; zero or less hides it.
                    if (item.freeNum > 0) {
                        freeView.setVisibility(View.VISIBLE);
                        freeView.setText(item.freeNum + "");
                    } else {
                        freeView.setVisibility(View.GONE);
                    }
                    ((TextView) pageView.findViewById(nameIds[i])).setText(item.name);
                    ((TextView) pageView.findViewById(priceIds[i])).setText(item.price + "");
                    TextView oPrice = (TextView) pageView.findViewById(oldPriceIds[i]);
                    // A positive originalPrice is shown with strike-through next to the current
                    // price; otherwise that label is hidden.
                    if (item.originalPrice > 0) {
                        oPrice.setText(item.originalPrice + "");
                        oPrice.setVisibility(View.VISIBLE);
                        oPrice.setPaintFlags(oPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        oPrice.setVisibility(View.GONE);
                    }
                    gCount++;
                } else {
                    pageView.findViewById(slotViewIds[i]).setVisibility(View.INVISIBLE);
                }
                index++;
            }
            list.add(pageView);
        }

        copperPager.setAdapter(new GiftPageAdapter(list));
        copperPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the selection's page slides the highlight from its rest point to x 2000;
                // returning replays prev to new so it lands on the selected slot again.
                currentPage = position;
                if (currentPage != selectedPage) {

                    AnimationSet as = new AnimationSet(true);
                    TranslateAnimation ta = new TranslateAnimation(curX, 2000, curY, 0);
                    as.addAnimation(ta);
                    as.setDuration(200);
                    as.setFillAfter(true);
                    as.setInterpolator(new LinearInterpolator());
                    giftBgView.startAnimation(as);

                } else {
                    translateGiftBg(giftBgView, prevX, newX, prevY, newY);
                }
                // pointViews is empty for a single page, so the loop does nothing; otherwise only
                // the dot at position gets the selected drawable.
                if (pointViews != null) {
                    int len = pointViews.size();
                    for (int i = 0; i < len; i++) {
                        if (i == position) {
                            pointViews.get(i).setBackgroundResource(R.drawable.shape_live_gift_point_s);
                        } else {
                            pointViews.get(i).setBackgroundResource(R.drawable.shape_live_gift_point_n);
                        }
                    }
                }

            }
        });

    }

    /**
     * Builds the magic grid only when magicList has items; there are no dots, and page changes
     * don't move the highlight.
     */
    public void setupMagicPages() {
        if (magicList != null && magicList.size() > 0) {
            final View[] views = new View[magicList.size()];
            List<View> list = new ArrayList<>();
            int gCount = 0;
            int giftCount = magicList.size();

            // Same ceiling division by 8 as the live grid, on magicList's size.
            int pageCount = giftCount / 8;

            if (giftCount % 8 > 0) {
                pageCount++;
            }

            for (int j = 0; j < pageCount; j++) {//生成p页
                View pageView = View.inflate(context, R.layout.item_live_gift_new, null);
                int index = j * 8;
                for (int i = 0; i < 8; i++) {//每页8个item
                    if (index < magicList.size()) {
                        final MagicInfo.MagicClass magic = magicList.get(gCount);
                        final int colNo = i;
                        views[gCount] = pageView.findViewById(slotViewIds[i]);
                        final SimpleDraweeView icon = (SimpleDraweeView) pageView.findViewById(giftImageIds[i]);
                        ImageLoader.loadImage(icon, magic.url);
                        views[gCount].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap builds a fresh GiftItem copying name, price, url and id
                                // from the magic entry; other GiftItem fields keep their defaults.
                                GiftItem gift = new GiftItem();
                                gift.name = magic.name;
                                gift.price = magic.price;
                                gift.url = magic.url;
                                gift.id = magic.id;
                                selectedMagicItem = gift;
                                //播放动画
                                Animation animation = AnimationUtils.loadAnimation(context,
                                        com.qk.durian.R.anim.anim_gift_page);
                                icon.startAnimation(animation);
                                // Magic and shell slots share their own position fields. The next
                                // tap in either of these two tabs therefore starts from the slot
                                // chosen here.
                                prevMagicX = curMagicX;
                                prevMagicY = curMagicY;
                                if (colNo < 4) {
                                    newMagicX = itemWidth * colNo;
                                    newMagicY = 0;
                                } else {
                                    newMagicX = itemWidth * (colNo - 4);
                                    newMagicY = itemHeight;
                                }
                                translateGiftBg(giftBgView, prevMagicX, newMagicX, prevMagicY, newMagicY);

                                if (colNo < 4) {
                                    curMagicX = itemWidth * colNo;
                                    curMagicY = 0;
                                } else {
                                    curMagicX = itemWidth * (colNo - 4);
                                    curMagicY = itemHeight;
                                }

                            }
                        });

                        View hitView = pageView.findViewById(hitViewIds[i]);
                        // Magic slots never show the multi-send marker or an old price, and their
                        // free-count view isn't touched.
                        hitView.setVisibility(View.GONE);

                        ImageLoader.loadImage((SimpleDraweeView) pageView.findViewById(giftImageIds[i]), magic.url);
                        ((TextView) pageView.findViewById(nameIds[i])).setText(magic.name);
                        ((TextView) pageView.findViewById(priceIds[i])).setText(magic.price + "");
                        ((TextView) pageView.findViewById(oldPriceIds[i])).setVisibility(View.GONE);

                        gCount++;
                    } else {
                        pageView.findViewById(slotViewIds[i]).setVisibility(View.INVISIBLE);
                    }
                    index++;
                }

                list.add(pageView);
            }


            mofaPager.setAdapter(new GiftPageAdapter(list));

            mofaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });

        }
    }

    /**
     * Builds the shell grid exactly like the magic grid, but a tap sets selectedShellItem.
     */
    private void setupShellPages() {
        if (shellList != null && shellList.size() > 0) {
            final View[] views = new View[shellList.size()];
            List<View> list = new ArrayList<>();
            int gCount = 0;
            int giftCount = shellList.size();

            int pageCount = giftCount / 8;

            if (giftCount % 8 > 0) {
                pageCount++;
            }

            for (int j = 0; j < pageCount; j++) {//生成p页
                View pageView = View.inflate(context, R.layout.item_live_gift_new, null);
                int index = j * 8;
                for (int i = 0; i < 8; i++) {//每页8个item
                    if (index < shellList.size()) {
                        final MagicInfo.MagicClass magic = shellList.get(gCount);
                        final int colNo = i;
                        views[gCount] = pageView.findViewById(slotViewIds[i]);
                        final SimpleDraweeView icon = (SimpleDraweeView) pageView.findViewById(giftImageIds[i]);
                        ImageLoader.loadImage(icon, magic.url);
                        views[gCount].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shell entries are copied into a fresh GiftItem the same way, so
                                // onSendGift receives a GiftItem for every tab.
                                GiftItem gift = new GiftItem();
                                gift.name = magic.name;
                                gift.price = magic.price;
                                gift.url = magic.url;
                                gift.id = magic.id;
                                selectedShellItem = gift;
                                //播放动画
                                Animation animation = AnimationUtils.loadAnimation(context,
                                        com.qk.durian.R.anim.anim_gift_page);
                                icon.startAnimation(animation);
                                // This writes the same position fields as the magic slots.
                                prevMagicX = curMagicX;
                                prevMagicY = curMagicY;
                                if (colNo < 4) {
                                    newMagicX = itemWidth * colNo;
                                    newMagicY = 0;
                                } else {
                                    newMagicX = itemWidth * (colNo - 4);
                                    newMagicY = itemHeight;
                                }
                                translateGiftBg(giftBgView, prevMagicX, newMagicX, prevMagicY, newMagicY);

                                if (colNo < 4) {
                                    curMagicX = itemWidth * colNo;
                                    curMagicY = 0;
                                } else {
                                    curMagicX = itemWidth * (colNo - 4);
                                    curMagicY = itemHeight;
                                }

                            }
                        });

                        View hitView = pageView.findViewById(hitViewIds[i]);
                        hitView.setVisibility(View.GONE);

                        ImageLoader.loadImage((SimpleDraweeView) pageView.findViewById(giftImageIds[i]), magic.url);
                        ((TextView) pageView.findViewById(nameIds[i])).setText(magic.name);
                        ((TextView) pageView.findViewById(priceIds[i])).setText(magic.price + "");
                        ((TextView) pageView.findViewById(oldPriceIds[i])).setVisibility(View.GONE);

                        gCount++;
                    } else {
                        pageView.findViewById(slotViewIds[i]).setVisibility(View.INVISIBLE);
                    }
                    index++;
                }

                list.add(pageView);
            }


            shellPager.setAdapter(new GiftPageAdapter(list));

            shellPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });

        }
    }

    /**
     * Offsets are relative to the view's laid-out position, and fillAfter keeps it at the end
     * point; the slide starts from the given start, not from where the view is drawn, which is why
     * callers track prev and cur.
     */
    public void translateGiftBg(View view, int offsetStartX, int offsetEndX, int offsetStartY, int offsetEndY) {

        AnimationSet as = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(offsetStartX, offsetEndX, offsetStartY, offsetEndY);
        as.addAnimation(ta);
        as.setDuration(200);
        as.setFillAfter(true);
        view.startAnimation(as);
    }

    /**
     * Stores the list and rebuilds the currency grid at once; null or empty shows the no-items box
     * instead.
     */
    public void setCopperGifts(List<GiftItem> freeGifts) {

        this.copperGifts = freeGifts;

        setupCopperPages();
    }


    /**
     * Clears the currency selection and offsets before rebuilding so the highlight math starts
     * from slot 0.
     */
    public void setupCopperPages() {

        selectedCopperItem = null;
        // The multi-send button stays hidden until a currency slot with a non-empty giftNumList is
        // tapped.
        lianClickNoView.setVisibility(View.GONE);
        curCopperX = 0;
        curCopperY = 0;
        newCopperX = 0;
        newCopperY = 0;
        prevCopperX = 0;
        prevCopperY = 0;

        // With items, the empty-state box is hidden and the pager shown; the else branch below
        // does the reverse.
        if (copperGifts != null && copperGifts.size() > 0) {
            noFreeBox.setVisibility(View.GONE);
            copperNoPager.setVisibility(View.VISIBLE);


            //以下为有货币礼物的

            final View[] views = new View[copperGifts.size()];
            List<View> list = new ArrayList<>();
            int gCount = 0;
            int giftCount = copperGifts.size();
            final List<View> pointViews = new ArrayList<>();
            // Ceiling division by 8 as in setupGiftPages; for example 8 items give exactly one
            // page and therefore no dots.
            int pageCount = giftCount / 8;
            if (giftCount % 8 > 0) {
                pageCount++;
            }
            pointNoContainer.removeAllViews();
            //生成滑动点
            if (pageCount > 1) {
                for (int i = 0; i < pageCount; i++) {
                    View pointView = new View(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            DensityUtil.dp(6), DensityUtil.dp(6));
                    if (i == 0) {
                        pointView.setBackgroundResource(R.drawable.shape_live_gift_point_s);
                    } else {
                        lp.leftMargin = DensityUtil.dp(7);
                        pointView.setBackgroundResource(R.drawable.shape_live_gift_point_n);
                    }
                    pointNoContainer.addView(pointView, lp);
                    pointViews.add(pointView);
                }
            }


            for (int j = 0; j < pageCount; j++) {//生成p页
                View pageView = View.inflate(context, R.layout.item_live_gift_new, null);
                int index = j * 8;
                for (int i = 0; i < 8; i++) {//每页8个item
                    if (index < copperGifts.size()) {
                        final GiftItem gift = copperGifts.get(gCount);
                        final int pageNo = j;
                        final int colNo = i;
                        final GiftItem item = gift;
                        views[gCount] = pageView.findViewById(slotViewIds[i]);
                        final SimpleDraweeView icon = (SimpleDraweeView) pageView.findViewById(giftImageIds[i]);
                        ImageLoader.loadImage(icon, gift.url);
                        views[gCount].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records the currency page of the selection for the page-change
                                // check below.
                                copperSelectedPage = pageNo;
                                selectedCopperItem = gift;
                                //播放动画
                                Animation animation = AnimationUtils.loadAnimation(context,
                                        com.qk.durian.R.anim.anim_gift_page);
                                icon.startAnimation(animation);
                                // Each tap resets copperCount to 0, so an amount picked for an
                                // earlier currency gift isn't sent with this one.
                                if (gift.giftNumList == null || gift.giftNumList.size() <= 0) {
                                    copperCount = 0;
                                    lianClickNoView.setVisibility(View.GONE);
                                } else {
                                    lianClickNoView.setVisibility(View.VISIBLE);
                                    copperCount = 0;
                                    lianBackNoText.setText("连送");
                                }
                                // Same two-row slot math as the live grid, written to the currency
                                // offset fields.
                                prevCopperX = curCopperX;
                                prevCopperY = curCopperY;
                                if (colNo < 4) {
                                    newCopperX = itemWidth * colNo;
                                    newCopperY = 0;
                                } else {
                                    newCopperX = itemWidth * (colNo - 4);
                                    newCopperY = itemHeight;
                                }
                                //开始背景移动动画
                                translateGiftBg(giftBgView, prevCopperX, newCopperX, prevCopperY, newCopperY);

                                if (colNo < 4) {
                                    curCopperX = itemWidth * colNo;
                                    curCopperY = 0;
                                } else {
                                    curCopperX = itemWidth * (colNo - 4);
                                    curCopperY = itemHeight;
                                }

                            }
                        });

                        View hitView = pageView.findViewById(hitViewIds[i]);
                        // Marker and free-count rules match the live grid: marker for a non-null
                        // giftNumList, count for a positive freeNum.
                        if (item.giftNumList != null) {
                            hitView.setVisibility(View.VISIBLE);
                        } else {
                            hitView.setVisibility(View.GONE);
                        }
                        TextView freeView = (TextView) pageView.findViewById(freeIds[i]);
                        if (item.freeNum > 0) {
                            freeView.setVisibility(View.VISIBLE);
                            freeView.setText(item.freeNum + "");
                        } else {
                            freeView.setVisibility(View.GONE);
                        }

                        ImageLoader.loadImage((SimpleDraweeView) pageView.findViewById(giftImageIds[i]), gift.url);
                        ((TextView) pageView.findViewById(nameIds[i])).setText(gift.name);
                        ((TextView) pageView.findViewById(priceIds[i])).setText(gift.price + "");
                        TextView oPrice = (TextView) pageView.findViewById(oldPriceIds[i]);
                        // A positive originalPrice is shown struck through, as in the live grid.
                        if (item.originalPrice > 0) {
                            oPrice.setText(item.originalPrice + "");
                            oPrice.setVisibility(View.VISIBLE);
                            oPrice.setPaintFlags(oPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            oPrice.setVisibility(View.GONE);

                        }
                        gCount++;
                    } else {
                        pageView.findViewById(slotViewIds[i]).setVisibility(View.INVISIBLE);
                    }
                    index++;
                }

                list.add(pageView);
            }


            copperNoPager.setAdapter(new GiftPageAdapter(list));

            copperNoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Same rule as the live pager: off to x 2000 from the currency rest point when
                    // away from the selection's page, back onto the slot when returning.
                    copperPage = position;

                    if (copperPage != copperSelectedPage) {

                        AnimationSet as = new AnimationSet(true);
                        TranslateAnimation ta = new TranslateAnimation(curCopperX, 2000, curCopperY, 0);
                        as.addAnimation(ta);
                        as.setDuration(200);
                        as.setFillAfter(true);
                        as.setInterpolator(new LinearInterpolator());
                        giftBgView.startAnimation(as);

                    } else {
                        translateGiftBg(giftBgView, prevCopperX, newCopperX, prevCopperY, newCopperY);
                    }
                    // The size check skips the loop when there was only one page and no dots were
                    // made.
                    if (pointViews != null && pointViews.size() > 0) {
                        int len = pointViews.size();
                        for (int i = 0; i < len; i++) {
                            if (i == position) {
                                pointViews.get(i).setBackgroundResource(R.drawable.shape_live_gift_point_s);
                            } else {
                                pointViews.get(i).setBackgroundResource(R.drawable.shape_live_gift_point_n);
                            }
                        }
                    }

                }
            });


        } else {
            noFreeBox.setVisibility(View.VISIBLE);
            copperNoPager.setVisibility(View.GONE);
        }


    }


    /**
     * Looks up the tab labels and containers; it must run before any listener or hideAllTabs
     * touches them.
     */
    private void findTabViews() {
        noCopperView = findViewById(R.id.v_no_copper);
        liveGiftTab = (TextView) findViewById(R.id.tv_live_gift);
        copperGiftTab = (TextView) findViewById(R.id.tv_gift_no_copper);
        allGiftTab = findViewById(R.id.v_all_gift);
        allGiftCopperTab = findViewById(R.id.v_all_gift_copper);
        conjuringTab = (TextView) findViewById(R.id.tv_conjuring);
    }

    /**
     * Hides the live and currency pagers, their dot rows and noCopperView and greys all four tab
     * labels; the magic and shell pagers and the commit buttons are left for each tab handler to
     * set.
     */
    public void hideAllTabs() {
        copperPager.setVisibility(View.GONE);
        pointContainer.setVisibility(View.GONE);
        noCopperView.setVisibility(View.GONE);

        pointNoContainer.setVisibility(View.GONE);
        copperNoPager.setVisibility(View.GONE);

        liveGiftTab.setTextColor(Color.parseColor("#999999"));
        copperGiftTab.setTextColor(Color.parseColor("#999999"));
        conjuringTab.setTextColor(Color.parseColor("#999999"));
        shellText.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Rebuilds the recipient list for a room, pre-selecting the member whose uid equals
     * selectRoomId.
     */
    public void setupUserList(long selectRoomId) {
        // Clearing before replacing also empties the old list for any other holder of that
        // reference.
        if (DialogFactory.memberCache != null) {
            DialogFactory.memberCache.clear();
        }

        DialogFactory.memberCache = new ArrayList<>();
        // Select-all starts off because only the member matching selectRoomId gets ready set.
        giveAllView.setSelected(false);

        // After a single check change: unchecking turns select-all off, and if no cached member is
        // left unready select-all turns on; the listener gets the final state.
        userAdapter = new GiftUserAdapter(context, new GiftUserAdapter.OnCheckChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {

                if (!checked) {
                    giveAllView.setSelected(false);
                }

                boolean all = false;
                for (int i = 0; i < DialogFactory.memberCache.size(); i++) {//可选列表
                    // Example: with three cached members all ready, all stays false and select-all
                    // is set; with one unready it stays as it was.
                    if (DialogFactory.memberCache.get(i).ready == false) {//如果未选择
                        all = true;
                    }
                }

                if (all == false) {
                    giveAllView.setSelected(true);
                }

                listener.onSelectAll(giveAllView.isSelected());
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        userList.setLayoutManager(llm);
        userList.setAdapter(userAdapter);

        // Sets ready on each member in memberList, but adds to the cache only members who aren't
        // the current user and who are either first in the list or have state 2.
        for (int i = 0; i < DialogFactory.memberList.size(); i++) {
            if (selectRoomId == DialogFactory.memberList.get(i).uid) {
                //是当前送礼的
                DialogFactory.memberList.get(i).ready = true;
            } else {
                //不是的
                DialogFactory.memberList.get(i).ready = false;
            }

            // Example: members uid 5 (first), uid 6 (state 1), uid 8 (state 2), current user 7 and
            // selectRoomId 8 give a cache of uid 5 and uid 8, with uid 8 ready.
            if (UserSession.getUid() != DialogFactory.memberList.get(i).uid) {
                if (i == 0) {
                    DialogFactory.memberCache.add(DialogFactory.memberList.get(i));
                } else if (DialogFactory.memberList.get(i).state == 2) {
                    DialogFactory.memberCache.add(DialogFactory.memberList.get(i));
                }
            }

        }
        List arrayList = new ArrayList<>();
        arrayList.addAll(DialogFactory.memberCache);
        arrayList.addAll(DialogFactory.memberCache);
        // In debug builds a toast shows the cache size next to the sizes KeyboardUtils.filterOne
        // and filterTwo return.
        if (AppConfig.debug && DialogFactory.memberCache != null && DialogFactory.memberCache.size() > 0) {
            ToastUtil.show("人数:" + DialogFactory.memberCache.size() + "=" + KeyboardUtils.filterOne(DialogFactory.memberCache).size() + "=" + KeyboardUtils.filterTwo(DialogFactory.memberCache).size());
        }
        // Both branches hand the adapter the filterTwo result and show the list and select-all
        // button; an empty cache shows the no-user hint instead.
        if (DialogFactory.memberCache != null && DialogFactory.memberCache.size() > 0) {

            if (KeyboardUtils.filterOne(DialogFactory.memberCache).size() == 1) {
                userAdapter.setData(KeyboardUtils.filterTwo(DialogFactory.memberCache));


                userList.setVisibility(View.VISIBLE);
                giveAllView.setVisibility(View.VISIBLE);

                noUserView.setVisibility(View.GONE);
            } else {
                userAdapter.setData(KeyboardUtils.filterTwo(DialogFactory.memberCache));


                userList.setVisibility(View.VISIBLE);
                giveAllView.setVisibility(View.VISIBLE);

                noUserView.setVisibility(View.GONE);
            }
        } else {


            noUserView.setVisibility(View.VISIBLE);
            userList.setVisibility(View.GONE);
            giveAllView.setVisibility(View.GONE);

        }
        // The live commit button is made visible whichever branch ran.
        giveCommitText.setVisibility(View.VISIBLE);
    }

    /**
     * Callback from the panel to its owner: item choices, recipients and the more-items button.
     */
    public interface GiftPanelListener {

        void onMoreClick();

        /**
         * type is 0 for live, 1 for currency, 2 for magic and 3 for shell; ids is comma-separated
         * uids without a trailing comma; num is at least 1.
         */
        void onSendGift(GiftItem item, int type, String ids, int num);

        /**
         * Receives the select-all state after the select-all button or a single recipient check
         * changes.
         */
        void onSelectAll(boolean isAll);


    }
}
