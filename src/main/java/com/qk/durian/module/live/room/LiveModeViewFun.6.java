package com.qk.durian.module.live.room;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.module.live.LiveEditRoomNoticeActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.view.LSearchView;
import java.util.Arrays;
import java.util.List;

import unnamed.ThreadPool;
import unnamed.ApiResultList;
import unnamed.UserSession;
import unnamed.ChoiceListener;
import unnamed.LoadTask;
import unnamed.OrderResult;
import unnamed.GiftSendRequest;
import unnamed.BaseResponse;
import unnamed.ChatMessage2;
import unnamed.UserInfo;
import unnamed.SeatUser;
import unnamed.DoneCallback;
import unnamed.ToastUtil;
import unnamed.ChatUtils;
import unnamed.ImageLoader;
import unnamed.GiftPanel2;
import unnamed.DialogFactory;
import unnamed.CustomDialog;

public class LiveModeViewFun extends LiveModeView {

    /**
     * Read by setBingOper each time it sends.
     */
    public int answerState;
    private View countdownView;
    private ImageView anchorGame;
    private ImageView[] seatGameImages;
    private List<ChatMessage2> giftQueue2;
    private View queueView;
    private SimpleDraweeView giftView;
    private boolean queueBusy;
    private LSearchView noticeView2;
    private boolean isNoticeOpened;

    /**
     * Fetches free-gift info with argument 1 and pushes it into giftDialog, which must already be
     * set when this succeeds.
     */
    public void getFreeGift() {
        new LoadTask(activity, false) {
            @Override
            public Object loadData() {
                return api.fetchFreeGift(1);
            }

            @Override
            public void onSuccess(View loadingView, Object o) {
                ApiResultList result = (ApiResultList) o;
                giftDialog.setFreeGift(result);
                giftDialog.refresh();
            }
        };
    }

    @Override
    protected void drainGiftEffects() {
        try {
            // Only one caller at a time gets past this gate. It stays set while an effect plays
            // and resetEffectGate releases it when the effect ends, so effects play one after
            // another.
            if (effectGate.compareAndSet(false, true)) {
                // With nothing queued the gate must be released here, or no later call could ever
                // get in.
                if (pendingMessages.size() == 0) {
                    effectGate.set(false);
                    return;
                }
                // The message is removed before the visibility check, so while the view is hidden
                // queued effects are dropped, not deferred.
                final ChatMessage2 message = pendingMessages.remove(0);
                if (!visible) {
                    resetEffectGate(true);
                    return;
                }
                effectPlayer.playGiftEffect(message, new DoneCallback() {
                    @Override
                    public void onDone(boolean success) {
                        resetEffectGate(true);
                    }
                });
                // A visible countdown is reset to 0 whenever an effect starts; a hidden one is
                // left alone.
                if (countdownView.getVisibility() == View.VISIBLE) {
                    updateCountdown(0);
                }
            }
        } catch (Exception e) {
            // Releasing the gate on any failure keeps one bad message from blocking every later
            // effect.
            try {
                effectGate.set(false);
            } catch (Exception ex) {
            }
        }
    }

    private GiftPanel2 giftDialog;
    /**
     * Plays queued enter effects one at a time. queueBusy stays true from the start of an effect
     * until its callback, which starts the next entry with that entry's serverTime. A null or
     * empty queue ends the chain and clears the flag.
     */
    private void playQueued(final long serverTime) {
        if (giftQueue2 == null || giftQueue2.size() == 0) {
            queueBusy = false;
            return;
        }
        if (queueBusy) {
            return;
        }
        queueBusy = true;
        try {
            final ChatMessage2 message = giftQueue2.remove(0);
            // An entry with the same time as the one just played is skipped
            if (message.serverTime == serverTime) {
                queueBusy = false;
                playQueued(message.serverTime);
            } else {
                effectPlayer.playEnterEffect(message, queueView, giftView, new DoneCallback() {
                    @Override
                    public void onDone(boolean success) {
                        queueBusy = false;
                        playQueued(message.serverTime);
                    }
                });
            }
        } catch (Exception e) {
            // On failure the flag is cleared, but the chain stops until the next call.
            e.printStackTrace();
            queueBusy = false;
        }
    }

    private void showEntry(OrderResult user) {
        if (user == null) {
            return;
        }
        // order 0 is the anchor; 1 to 8 map to seats[order - 1] and seatGameImages[order - 1];
        // anything else is ignored.
        if (user.order < 0 || user.order > 8) {
            return;
        }
        try {
            if (user.order == 0) {
                if (titleBackListener != null) {
                    titleBackListener.onSeatResult(user);
                }
                effectPlayer.showSeatResult(user, anchorGame);
            } else {
                // A seat's result is shown only when its state is 2.
                if (this.roomInfo.seats[user.order - 1].state == 2) {
                    effectPlayer.showSeatResult(user, seatGameImages[user.order - 1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRichDialog() {
        new LoadTask(activity) {

            @Override
            public Object loadData() {
                return api.fetchRichUser();
            }

            @Override
            public void onSuccess(View loadingView, Object o) {
                UserInfo result = (UserInfo) o;
                CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_live_fun_rich);
                dialog.initWindow();

                TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
                TextView tv_help = (TextView) dialog.findViewById(R.id.tv_gold);
                // An invalid result shows the placeholder name and hides the contribution line;
                // tv_des is set either way.
                if (result.isValid()) {
                    ImageLoader.loadHead((SimpleDraweeView) dialog.findViewById(R.id.iv_head), result.head);
                    tv_name.setText(result.name);
                    tv_help.setText("今日贡献: " + result.gold + "钻石");
                    tv_help.setVisibility(View.VISIBLE);
                } else {
                    tv_name.setText("虚位以待");
                    tv_help.setVisibility(View.GONE);
                }
                TextView tv_des = (TextView) dialog.findViewById(R.id.tv_des);
                tv_des.setText(result.des);
                dialog.show();
            }
        };
    }

    private TextView editButton;
    private TextView contentText;
    private TextView noticeDismissA;

    private View noticeDismissB;
    private View noticeNoOp;
    private View noticeContainer;
    private void initNotice() {
        // Views and listeners are bound only on the first call, with noticeContainer as the
        // marker. Later calls only refresh visibility and content.
        if (noticeContainer == null) {
            noticeView2 = (LSearchView) findViewById(R.id.v_notice_view);
            noticeContainer = findViewById(R.id.v_centers);
            editButton = (TextView) findViewById(R.id.v_edit);
            contentText = (TextView) findViewById(R.id.tv_content1);
            noticeDismissA = (TextView) findViewById(R.id.v_no1);
            noticeDismissB = findViewById(R.id.v_no2);
            noticeNoOp = findViewById(R.id.v_no3);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1; role is passed as a string.
                    startIntentForResult(new Intent(activity, LiveEditRoomNoticeActivity.class).putExtra("content", roomInfo.notice).putExtra("role", roomInfo.role + "").putExtra("title", roomInfo.title), 1);
                }
            });

            // Setting a listener makes this view clickable, so taps on it are consumed instead of
            // passing to the views beneath it.
            noticeNoOp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            noticeDismissA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container is hidden and isNoticeOpened cleared 350 ms after close() is
                    // called, not at once.
                    if (isNoticeOpened && noticeView2.isShown()) {
                        noticeView2.close();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noticeContainer.setVisibility(View.GONE);
                            isNoticeOpened = false;
                        }
                    }, 350);
                }
            });

            // Same dismissal as noticeDismissA.
            noticeDismissB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNoticeOpened && noticeView2.isShown()) {
                        noticeView2.close();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noticeContainer.setVisibility(View.GONE);
                            isNoticeOpened = false;
                        }
                    }, 350);
                }
            });
        }

        // Edit button visibility is recomputed on every call, not only when the views are first
        // bound.
        if (roomInfo.role == 1 || micOnlyMode || isSpecialRoom()) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        refreshNotice();
        // open() runs only when the notice is not already marked open.
        if (!isNoticeOpened) {
            noticeContainer.setVisibility(View.VISIBLE);
            noticeView2.open();
        }
    }

    /**
     * seatNo indexes roomInfo.seats directly, from 0. Lock choices exist only for liveType 4 in
     * mic-only or special rooms: state 0 offers "锁麦" (operation 5), state 1 offers "取消锁麦"
     * (operation 6). Mic-only mode uses the mic API, otherwise the seat API. Other states and live
     * types fall through to handleUserMessage.
     */
    private void onSeatClick(int seatNo) {
        if (this.roomInfo.seats == null) {
            return;
        }
        final SeatUser seat = this.roomInfo.seats[seatNo];
        if (ChatUtils.liveType == 4) {
            if (micOnlyMode || isSpecialRoom()) {
                if (seat.state == 0) {
                    DialogFactory.showSelectListDialog(activity, Arrays.asList(new String[]{"锁麦"}), new ChoiceListener() {
                        @Override
                        public void onChoice(int position, int id) {
                            new LoadTask(activity, "正在锁麦...") {
                                @Override
                                public Object loadData() {
                                    if (micOnlyMode) {
                                        return api.micOperate(0L, 5, seat.getSeatNumber());
                                    } else {
                                        return api.seatOperate(0L, 5, seat.getSeatNumber());
                                    }
                                }

                                @Override
                                public void onSuccess(View loadingView, Object result) {
                                    if ((Boolean) result) {
                                        ToastUtil.show("操作成功");
                                    }
                                }
                            };
                        }
                    });
                    return;
                } else if (seat.state == 1) {
                    DialogFactory.showSelectListDialog(activity, Arrays.asList(new String[]{"取消锁麦"}), new ChoiceListener() {
                        @Override
                        public void onChoice(int position, int id) {
                            new LoadTask(activity, "正在取消锁麦...") {
                                @Override
                                public Object loadData() {
                                    if (micOnlyMode) {
                                        return api.micOperate(0L, 6, seat.getSeatNumber());
                                    } else {
                                        return api.seatOperate(0L, 6, seat.getSeatNumber());
                                    }
                                }

                                @Override
                                public void onSuccess(View loadingView, Object result) {
                                    if ((Boolean) result) {
                                        ToastUtil.show("操作成功");
                                    }
                                }
                            };
                        }
                    });
                    return;
                }
            } else {
                // In other liveType 4 rooms a seat in state 0 opens the join dialog instead of the
                // user menu.
                if (seat.state == 0) {
                    showBlindJoinDialog();
                    return;
                }
            }
        }
        handleUserMessage(seat, null);
    }

    @Override
    protected void sendGiftByType(final GiftSendRequest request, final int type, final boolean isShow) {
        // Role 1 can never send gifts.
        if (roomInfo.role == 1) {
            ToastUtil.show("超管不能送礼");
            return;
        }
        // sendingGift drops a second send while one is in flight.
        if (sendingGift || request == null || request.gift == null) {
            return;
        }
        if (request.toAllSeats) {
            SeatUser[] seats = this.roomInfo.seats;
            int count = 0;
            if (seats != null) {
                // Count the seated users other than oneself
                for (SeatUser info : seats) {
                    // Empty seats (userId 0 or less) and the sender are excluded.
                    if (info.userId > 0L && !isSelf(info.userId) && info.userId != UserSession.getUid()) {
                        count++;
                    }
                }
            }
            // Only type 0 is checked against the local balance. For all seats the cost is
            // multiplied by the other occupants, e.g. cost 20 with 3 others needs a balance of 60;
            // with no seats count stays 0 and the check always passes.
            if (type == 0 && UserSession.balance < request.getCost() * count) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        } else {
            if (type == 0 && UserSession.balance < request.getCost()) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        }
        // These are recorded before the network call starts.
        pendingGiftRequest = request;
        sendingGift = true;
        pendingGiftType = type;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final BaseResponse result = api.sendGift(request.targetId, request.gift.id, request.count, request.toAllSeats, type, request.gift.price, isShow);
                if (result != null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // RC -7 opens the charge screen. Only an OK result refreshes counts
                            // and sets the countdown to 5.
                            if (result.getRC() == -7) {
                                startActivityOf(ChargeActivity.class);
                            } else {
                                if (result.isOK()) {
                                    refreshOnlineCount();
                                    updateCountdown(5);
                                }
                            }
                        }
                    });
                }
                // Cleared on the worker thread right after posting, even when the result is null,
                // so the flag may clear before the UI callback runs.
                sendingGift = false;
            }
        });
    }

    /**
     * Like sendGiftByType, but type 2 is checked against the bare gift price with no seat count
     * and goes through sendGiftWithPrice. Other types use sendGiftBasic, which sends no count or
     * all-seats flag. Neither path sets the countdown.
     */
    protected void applyGroup(final GiftSendRequest request, final int type) {
        if (roomInfo.role == 1) {
            ToastUtil.show("超管不能送礼");
            return;
        }
        if (sendingGift || request == null || request.gift == null) {
            return;
        }
        if (request.toAllSeats) {
            SeatUser[] seats = this.roomInfo.seats;
            int count = 0;
            if (seats != null) {
                // Count the seated users other than oneself
                for (SeatUser info : seats) {
                    if (info.userId > 0L && !isSelf(info.userId) && info.userId != UserSession.getUid()) {
                        count++;
                    }
                }
            }
            if ((type == 0 && UserSession.balance < request.getCost() * count)
                    || (type == 2 && UserSession.balance < request.gift.price)) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        } else {
            if ((type == 0 && UserSession.balance < request.getCost())
                    || (type == 2 && UserSession.balance < request.gift.price)) {
                startActivityOf(ChargeActivity.class);
                return;
            }
        }
        if (type == 2) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final BaseResponse result = api.sendGiftWithPrice(request.targetId, request.gift.id, request.gift.price);
                    if (result != null) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (result.getRC() == -7) {
                                    startActivityOf(ChargeActivity.class);
                                } else {
                                    if (result.isOK()) {
                                        refreshOnlineCount();
                                    }
                                }
                            }
                        });
                    }
                    sendingGift = false;
                }
            });
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final BaseResponse result = api.sendGiftBasic(request.targetId, request.gift.id);
                if (result != null) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getRC() == -7) {
                                startActivityOf(ChargeActivity.class);
                            } else {
                                if (result.isOK()) {
                                    refreshOnlineCount();
                                }
                            }
                        }
                    });
                }
                sendingGift = false;
            }
        });
    }

    /**
     * Sends id with the current answerState; the result is ignored.
     */
    public void setBingOper(final int id) {
        new LoadTask(this.activity, true) {
            @Override
            public Object loadData() {
                return LiveModeViewFun.this.api.setBingOper(id, LiveModeViewFun.this.answerState);
            }

            @Override
            public void onSuccess(View loadingView, Object result) {
            }
        };
    }

}
