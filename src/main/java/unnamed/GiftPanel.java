/*
 * Drives a chat gift picker. It splits the gift list into ViewPager pages of eight, shown four per
 * row, with indicator dots tracking the current page, and it shows the gold balance and a recharge
 * link. Tapping a gift calls sendGift. If the gift is neither free nor affordable, sendGift offers
 * recharge; otherwise it sends through GiftRepository in a LoadTask. On success it spends a free
 * use, refreshes the balance, stores a local gift message, pushes that message to the receiver's
 * open chat and updates the chat session list.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class GiftPanel {

    private MyActivity activity;
    private List<GiftItem> gifts;
    private long receiverId;
    private String receiverHeader, receiverName;

    private ViewPager viewPager;
    private TextView goldText, chargeText;
    private LinearLayout indicatorLayout;

    private GiftPagerAdapter pagerAdapter;

    /**
     * lineBottom must contain vp_gift, tv_chat_gold, v_chat_line_round and tv_chat_chong. The
     * receiver's header and name are checked by sendGift, not here.
     */
    public GiftPanel(MyActivity activity, View lineBottom, List<GiftItem> gifts, long receiverId, String receiverHeader, String receiverName) {
        this.activity = activity;
        this.gifts = gifts;
        this.receiverName = receiverName;
        this.receiverId = receiverId;
        this.receiverHeader = receiverHeader;
        viewPager = (ViewPager) lineBottom.findViewById(R.id.vp_gift);
        goldText = (TextView) lineBottom.findViewById(R.id.tv_chat_gold);
        indicatorLayout = (LinearLayout) lineBottom.findViewById(R.id.v_chat_line_round);
        chargeText = (TextView) lineBottom.findViewById(R.id.tv_chat_chong);
        initView();
    }

    public void initView() {
        // The balance is read here and again after each successful send, once
        // GiftRepository.sendGift has updated UserSession.gold.
        goldText.setText("余额：" + UserSession.gold);
        pagerAdapter = new GiftPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The adapter listens for its own page changes so it can move the highlighted dot.
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(0);
        chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent("recharge_recharge_page_open_page", "source", "私聊礼物面板_充值");
                activity.openActivity(ChargeActivity.class);
            }
        });
    }

    /**
     * Builds the grid pages and also owns the indicator dots. Dots are created as needed up to the
     * page count and then reused.
     */
    class GiftPagerAdapter extends BasePagerAdapter implements ViewPager.OnPageChangeListener {
        private LayoutInflater inflater;
        private List<ImageView> dots;

        public GiftPagerAdapter() {
            dots = new ArrayList<>();
            inflater = LayoutInflater.from(activity);
            // Builds the dots at construction with page 0 highlighted, matching setCurrentItem(0).
            // This calls getCount, so gifts must be non-null by this point.
            updateDots(0);
        }

        @Override
        public int getCount() {
            // Ceiling division by eight. For example, 17 gifts give 2 full pages plus a remainder
            // of 1, so 3 pages; 16 gives 2; an empty list gives 0.
            int page = gifts.size() / 8;
            if (gifts.size() % 8 > 0) {
                page = page + 1;
            }
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = (GridView) inflater.inflate(R.layout.item_chat_gift, null);
            gridView.setNumColumns(4);
            GiftAdapter adapter = new GiftAdapter(activity);
            gridView.setAdapter(adapter);
            List<GiftItem> items;
            // The last page takes what is left. With 17 gifts, position 2 gets subList(16, 17),
            // which holds one item; earlier pages hold exactly eight.
            if ((position + 1) * 8 > gifts.size()) {
                items = gifts.subList(8 * position, gifts.size());
            } else {
                items = gifts.subList(8 * position, 8 * (position + 1));
            }
            adapter.setGifts(items);
            adapter.notifyDataSetChanged();
            // which indexes within this page's items. For example, the second cell on page 1 is
            // gifts index 9.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    sendGift(items.get(which), adapter);
                }
            });
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the GridView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Adds dots until there is one per page, each 5dp square with 5dp side margins. It then
         * hides any extra dots, gives every shown dot the plain drawable, and gives the dot at
         * position the selected drawable.
         */
        private void updateDots(int position) {
            int dp1 = DensityUtil.dp(5);
            while (dots.size() < getCount()) {
                ImageView dot = new ImageView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp1, dp1);
                params.setMargins(dp1, 0, dp1, 0);
                dot.setLayoutParams(params);
                dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dots.add(dot);
                indicatorLayout.addView(dot);
            }

            for (int index = 0; index < dots.size(); index++) {
                ImageView dot = dots.get(index);
                if (index < getCount()) {
                    dot.setVisibility(View.VISIBLE);
                    dot.setImageResource(R.drawable.shape_emoticon_dot_s);
                } else {
                    dot.setVisibility(View.GONE);
                }
                if (index == position) {
                    dot.setImageResource(R.drawable.shape_gift_dot_s);
                }
            }
        }
    }


    public void sendGift(final GiftItem gift, final GiftAdapter adapter) {
        try {
            // A send proceeds when a free use remains or the balance covers the price. For
            // example, price 50 with gold 40 and freeNum 0 shows the recharge dialog, while
            // freeNum 1 sends even with gold 0.
            if (gift.freeNum > 0 || UserSession.gold >= gift.price) {
                // The session entry made on success needs the receiver's header and name, so the
                // send is refused up front if either is empty.
                if (TextUtils.isEmpty(receiverHeader) || TextUtils.isEmpty(receiverName)) {
                    ToastUtil.show("获取收礼人信息失败");
                    activity.hideLoading();
                    return;
                }
                activity.showLoading("赠送中...");
                new LoadTask(activity, false) {

                    @Override
                    protected Object doInBackground() {
                        // Always sends one gift with an empty extra field; the boolean result goes
                        // to onPostExecute.
                        return GiftRepository.getInstance().sendGift(receiverId, gift.id, 1, "");
                    }

                    @Override
                    protected void onPostExecute(View v, Object result) {
                        if ((boolean) result) {
                            if (gift.freeNum > 0) {
                                // A free use is spent first, and the grid redraws the badge:
                                // freeNum 2 drops to 1. Gold is not deducted locally; the label
                                // shows UserSession.gold as returned by the server.
                                gift.freeNum--;
                                adapter.notifyDataSetChanged();
                            }
                            goldText.setText("余额：" + Integer.toString(UserSession.gold));
                            // Silver is ten times the price, so price 50 is shown as "+500" in the
                            // message.
                            int giftSilver = gift.price * 10;
                            // 赠送礼物成功，记录本地消息，更新聊天列表
                            String content = "送礼[" + gift.name + "]";
                            ChatMessage chatMessage = new ChatMessage(receiverId, 0, Navigator.nowMillis(),
                                    3, 1, true, content, gift.url, "", 0, gift.name + " x1", "+" + giftSilver);
                            MessageStore.add(chatMessage);
                            // The message is pushed live only when a chat listener exists and the
                            // open chat is with this receiver. Listener exceptions are caught so
                            // the session update below still runs.
                            if (MessageManager.getInstance().chatMessageListener != null && MessageManager.getInstance().currentChatUid == receiverId) {
                                try {
                                    MessageManager.getInstance().chatMessageListener.onChatMessage(chatMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The session entry reuses the message's uid, time and content, and
                            // carries over the receiver's current unread count.
                            ChatRequest chatRequest = new ChatRequest(chatMessage.uid, chatMessage.time, receiverName, receiverHeader, content, "");
                            chatRequest.unreadCount = MessageCounter.getUnreadCount(receiverId);
                            ChatSessionManager.getInstance().addSession(chatRequest);
                            MessageManager.getInstance().notifyChatCallback();
                            MessageManager.getInstance().dispatchStatus(1);
                        }
                        // Runs whether or not the send succeeded.
                        activity.hideLoading();
                    }
                };
            } else {
                new ConfirmDialog(activity, true, null, "余额不足，请充值", "取消", "充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openActivity(ChargeActivity.class);
                    }
                }, true).show();
            }
        } catch (Exception e) {
            // Any exception during the check or dialog setup is printed, not rethrown.
            e.printStackTrace();
        }
    }
}
