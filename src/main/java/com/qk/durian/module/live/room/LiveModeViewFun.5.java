package com.qk.durian.module.live.room;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.qk.durian.R;
import com.qk.durian.gson.MagicInfo;
import com.qk.durian.view.LiveGiftHitView;
import com.qk.durian.view.LiveVolumView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ThreadPool;
import unnamed.ApiResultList;
import unnamed.UserSession;
import unnamed.ChoiceListener;
import unnamed.LoadTask;
import unnamed.GiftItem;
import unnamed.GiftSendRequest;
import unnamed.ChatMessage2;
import unnamed.SeatUser;
import unnamed.MicController;
import unnamed.LiveAgoraEngine;
import unnamed.VoiceState;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.ChatUtils;
import unnamed.GiftPanel;
import unnamed.DialogFactory;

public class LiveModeViewFun extends LiveModeView {
    /**
     * This bounds the loop in refreshBottomBar over both volume views and seats.
     */
    public static int seatCount = 8;
    private View anchorBusy;
    public View mySeatView;
    public ImageView micIcon;
    private boolean keepGiftDialogOpen;
    private View countdownView;
    private LiveGiftHitView giftHitProgress;
    private TextView countdownText;
    private View musicXiaoView;
    private LiveVolumView anchorVolume;
    private LiveVolumView[] micVolumViews;
    private int countdownSeconds;//倒计时
    private List<SeatUser> seatList;
    private int currentMicIndex;//当前的麦序
    private List<MagicInfo.MagicClass> giftList;
    private List<MagicInfo.MagicClass> shellList;
    private GiftPanel giftDialog;

    /**
     * Only a seated user outside micOnlyMode gets the icon updated. speakerOn true shows the off
     * icon, since onMicJoined fills it from micOff.
     */
    @Override
    protected void refreshSeatStatus() {
        if (!micOnlyMode && ready) {
            if (speakerOn) {
                micIcon.setImageResource(R.drawable.ic_live_mai_no);
            } else {
                micIcon.setImageResource(R.drawable.ic_live_mai_yes);
            }
        }
    }

    /**
     * micVolumViews and roomInfo.seats must each hold at least seatCount entries, or the loop
     * throws.
     */
    @Override
    protected void refreshBottomBar() {
        updateVolume(anchorVolume, roomInfo.anchorUid);
        for (int i = 0; i < seatCount; i++) {
            updateVolume(micVolumViews[i], roomInfo.seats[i].uid);
        }
    }

    /**
     * topUserAdapter is updated only when topUsers holds entries. A null or empty list leaves the
     * previous data shown.
     */
    private synchronized void refreshSeatState(ChatMessage2 message) {
        int level = 0;
        if (message == null) {
            level = roomInfo.userRank;
        } else {
            level = message.senderRank;
        }
        if (roomInfo.topUsers != null && roomInfo.topUsers.size() > 0) {
            topUserAdapter.setData(roomInfo.topUsers);
        }
    }

    //重置倒计时
    private synchronized void updateCountdown(int seconds) {
        // Dropping any pending message 5 keeps at most one tick queued, so a reset does not make
        // the count fall twice per second.
        handler.removeMessages(5);
        if (seconds == -1) {
            countdownSeconds--;
        } else {
            countdownSeconds = seconds;
        }
        if (countdownSeconds > 0) {
            countdownText.setText(countdownSeconds + "s");
            // Only a reset with a positive value restarts the hit animation and shows the view.
            // Ticks just update the text.
            if (seconds > 0) {
                giftHitProgress.startAnim();
                countdownView.setVisibility(View.VISIBLE);
            }
            handler.sendEmptyMessageDelayed(5, 1000);
        } else {
            giftHitProgress.stopAnim();
            countdownView.setVisibility(View.GONE);
        }
    }

    /**
     * createTime and serverTime are looked up with isSelf and findSeatUser, the same way a user id
     * is. sortOrder is 0 for one's own messages, otherwise the sender's seat number. A message
     * whose createTime matches no seat is rejected.
     */
    @Override
    public boolean canShowMessage(ChatMessage2 message) {
        if (isSelf(message.createTime)) {
            message.sortOrder = 0;
        } else {
            SeatUser seatInfo = findSeatUser(message.createTime);
            if (seatInfo == null) return false;//非麦上用户的消息过滤
            message.sortOrder = seatInfo.getSeatNumber();
        }
        // totalCount is 0 for self, the seat number when seated and -1 otherwise. Unlike
        // createTime, an unseated serverTime never causes rejection.
        if (isSelf(message.serverTime)) {
            message.totalCount = 0;//自己
        } else {
            SeatUser seatInfo = findSeatUser(message.serverTime);
            if (seatInfo != null) {
                message.totalCount = seatInfo.getSeatNumber();//麦上用户
            } else {
                message.totalCount = -1;//非麦上用户
            }
        }
        return true;
    }

    /**
     * State changes only when MicController reports success. On failure only a toast appears and
     * micEnabled keeps its value.
     */
    @Override
    protected void setAnchorMic(boolean mic) {
        if (mic) {
            if (MicController.openMic()) {//打开麦克风
                micEnabled = true;
                anchorBusy.setVisibility(View.GONE);
                titleBackListener.showMicOff(false, null);
                refreshSeatStatus();
                ToastUtil.show("已打开麦克风");
            } else {
                ToastUtil.show("打开麦克风失败");
            }
        } else {
            if (MicController.closeMic()) {
                micEnabled = false;//关闭麦克风
                anchorBusy.setVisibility(View.VISIBLE);
                titleBackListener.showMicOff(true, null);
                refreshSeatStatus();
                ToastUtil.show("已关闭麦克风");
                // Closing the mic also pauses music that is currently playing. playing becomes
                // false before pauseMusic is called.
                if (VoiceState.currentMusic != null && VoiceState.playing) {
                    VoiceState.playing = !VoiceState.playing;
                    LiveAgoraEngine.pauseMusic();
                }
            } else {
                ToastUtil.show("关闭麦克风失败");
            }
        }
    }

    /**
     * 开启我的连麦状态更新
     */
    private void onMicJoined(final SeatUser seatInfo) {
        mySeatView.setVisibility(View.VISIBLE);
        musicXiaoView.setVisibility(View.VISIBLE);
        ready = true;
        currentMicIndex = seatInfo.getSeatNumber();
        speakerOn = seatInfo.micOff;
        MicController.onSeatJoined(seatInfo.uid);
        // The mic is opened at once only when it is neither off nor forbidden, so the argument
        // below is then always true. Otherwise it is closed after a 200 ms delay.
        if ((!speakerOn && !seatInfo.micForbidden)) {
            setCallMic(!speakerOn && !seatInfo.micForbidden, true);
            showMicTip();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCallMic(false, true);
                }
            }, 200);
        }
        // A non-positive lastStamp falls back to 10000 ms before message 3 is scheduled.
        if (lastStamp <= 0) lastStamp = 10000L;
        handler.sendEmptyMessageDelayed(3, lastStamp);
        Logger.d(tag, "启动我的连麦状态更新");
    }

    /**
     * 执行离开连麦
     *
     * @param showProgress 是否显示进度
     */
    private synchronized void leaveMic(boolean showProgress, final long uid) {
        if (ready) {
            ready = false;
            // -100 marks that no seat is held.
            currentMicIndex = -100;
            // With showProgress, the server is asked to release the seat, and the views are torn
            // down only after it agrees. Without it, the views are torn down locally and no
            // request is sent.
            if (showProgress) {
                showDialogInActivity(null, "正在下麦...", false);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (api.micAction(0L, 2, 0, 0)) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    // A throw in any step is printed and the remaining steps are
                                    // skipped, so order matters. The seat views hide before music
                                    // and mic are stopped.
                                    try {
                                        mySeatView.setVisibility(View.GONE);
                                        musicXiaoView.setVisibility(View.GONE);
                                        LiveAgoraEngine.stopMusic();
                                        speakerOn = false;
                                        setCallMic(false, true);
                                        MicController.onSeatLeft(uid);
                                        ToastUtil.show("已下麦");
                                        SeatUser info = getMySeat();
                                        if (info != null) {
                                            info.reset();
                                            updateSeatView(info);
                                        }
                                        refreshSeatStatus();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            stopSpinner();
                        } else {
                            // Restoring ready lets a later call try to leave again.
                            ready = true;
                            ToastUtil.show("下麦失败");
                            stopProgress();
                        }
                    }
                });
            } else {
                mySeatView.setVisibility(View.GONE);
                musicXiaoView.setVisibility(View.GONE);
                LiveAgoraEngine.stopMusic();
                speakerOn = false;
                setCallMic(false, true);
                MicController.onSeatLeft(uid);
                ToastUtil.show("已下麦");
                SeatUser info = getMySeat();
                if (info != null) {
                    info.reset();
                    updateSeatView(info);
                }
                refreshSeatStatus();
            }
        }
    }

    /**
     * Returns null when seats is null, when no seat belongs to the current user, or when the loop
     * throws.
     */
    public SeatUser getMySeat() {
        try {
            if (roomInfo.seats == null) return null;
            for (SeatUser micSeatInfo : roomInfo.seats) {
                if (micSeatInfo.isSelf()) return micSeatInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Heartbeat loop. Each call posts one delayed run that reschedules itself while alive is true.
     * Calling this again from outside starts a second loop beside the first. The delay is seconds
     * * 1000 ms.
     */
    @Override
    protected void onModeChanged(final int seconds) {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (alive) {
                        // With no room id yet, the loop checks again in 10 seconds without
                        // contacting the server.
                        if (api.roomId == 0L) {
                            onModeChanged(10);
                        } else {
                            // The heartbeat request runs off the handler's thread, but the next
                            // round is still scheduled through handler.
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int next = api.heartbeat(api.roomId, ChatUtils.heartbeatState);
                                        // The server's interval is floored at 10 seconds. A reply
                                        // of 3 waits 10 s; a reply of 30 waits 30 s.
                                        if (next < 10) next = 10;
                                        onModeChanged(next);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On failure the same interval is reused, so the loop
                                        // keeps its previous pace instead of stopping.
                                        onModeChanged(seconds);
                                    }
                                }
                            });
                        }
                    }
                }
            }, seconds * 1000);
            Logger.d(tag, "heartbeat " + seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * order is sent as both the first and third argument of action 14. A toast appears only when
     * the response is true; nothing is shown otherwise.
     */
    public void setMineOrder(final int order) {
        new LoadTask(activity, "设置中...") {
            @Override
            public Object load() {
                return api.seatAction((long) order, 14, (long) order);
            }

            @Override
            public void onLoaded(View view, Object response) {
                if ((Boolean) response) {
                    ToastUtil.show("操作成功");
                }
            }
        };
    }

    /**
     * A non-null seat takes priority: its state (0, 1 or 2) picks the menu, and the method returns
     * without looking at msg. With a null seat, msg.serverTime is used as the target user id.
     */
    @Override
    protected void handleUserMessage(final SeatUser seat, final ChatMessage2 msg) {
        if (seat != null) {
            if (seat.state == 0) {
                if (micOnlyMode) {
                    if (anchorMic) {
                        if (mutedFlag) {
                            // The first entry depends on mutedFlag: unlock when set, lock
                            // otherwise. Entries 1 to 3 pass their own index to setMineOrder.
                            DialogFactory.showOptions(activity, Arrays.asList("解锁麦位", "仅男生", "仅女生", "仅好友"),
                                    new ChoiceListener() {
                                        @Override
                                        public void onSelect(final int type, int index) {
                                            switch (index) {
                                                case 0:
                                                    new LoadTask(activity, "正在取消锁麦...") {
                                                        @Override
                                                        public Object load() {
                                                            return api.seatAction(0L, 6, seat.getSeatNumber());
                                                        }

                                                        @Override
                                                        public void onLoaded(View view, Object resp) {
                                                            if ((Boolean) resp) {
                                                                ToastUtil.show("操作成功");
                                                            }
                                                        }
                                                    };
                                                    break;
                                                case 1:
                                                    setMineOrder(1);
                                                    break;
                                                case 2:
                                                    setMineOrder(2);
                                                    break;
                                                case 3:
                                                    setMineOrder(3);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            DialogFactory.showOptions(activity, Arrays.asList("锁麦", "仅男生", "仅女生", "仅好友"), new ChoiceListener() {
                                @Override
                                public void onSelect(final int type, int index) {
                                    switch (index) {
                                        case 0:
                                            new LoadTask(activity, "正在锁麦...") {
                                                @Override
                                                public Object load() {
                                                    return api.seatAction(0L, 5, seat.getSeatNumber());
                                                }

                                                @Override
                                                public void onLoaded(View view, Object resp) {
                                                    if ((Boolean) resp) {
                                                        ToastUtil.show("操作成功");
                                                    }
                                                }
                                            };
                                            break;
                                        case 1:
                                            setMineOrder(1);
                                            break;
                                        case 2:
                                            setMineOrder(2);
                                            break;
                                        case 3:
                                            setMineOrder(3);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    } else {
                        // This menu has a single entry, and the index is not checked, so any
                        // selection locks the seat.
                        DialogFactory.showOptions(activity, Arrays.asList("锁麦"), new ChoiceListener() {
                            @Override
                            public void onSelect(final int type, int index) {
                                new LoadTask(activity, "正在锁麦...") {
                                    @Override
                                    public Object load() {
                                        return api.seatAction(0L, 5, seat.getSeatNumber());
                                    }

                                    @Override
                                    public void onLoaded(View view, Object resp) {
                                        if ((Boolean) resp) {
                                            ToastUtil.show("操作成功");
                                        }
                                    }
                                };
                            }
                        });
                    }
                } else if (isSpecialRoom() && !anchorMic) {
                    // This branch locks through guestSeatAction, while micOnlyMode uses
                    // seatAction.
                    DialogFactory.showOptions(activity, Arrays.asList("锁麦", "上麦"), new ChoiceListener() {
                        @Override
                        public void onSelect(int i, int index) {
                            switch (index) {
                                case 0:
                                    new LoadTask(activity, "正在锁麦...") {
                                        @Override
                                        public Object load() {
                                            return api.guestSeatAction(0L, 5, seat.getSeatNumber());
                                        }

                                        @Override
                                        public void onLoaded(View view, Object resp) {
                                            if ((Boolean) resp) {
                                                ToastUtil.show("操作成功");
                                            }
                                        }
                                    };
                                    break;
                                case 1:
                                    new LoadTask(activity, "正在上麦...") {
                                        @Override
                                        public Object load() {
                                            return api.micAction(0L, 1, 0, seat.getSeatNumber());
                                        }

                                        @Override
                                        public void onLoaded(View view, Object resp) {
                                        }
                                    };
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    // Official staff cannot take a seat. Everyone else requests it directly, with
                    // no confirmation menu.
                    if (isOfficialStaff()) {
                        ToastUtil.show("官方人员禁止上麦");
                    } else {
                        new LoadTask(activity, "正在上麦...") {
                            @Override
                            public Object load() {
                                return api.micAction(0L, 1, 0, seat.getSeatNumber());
                            }

                            @Override
                            public void onLoaded(View view, Object resp) {
                            }
                        };
                    }
                }
            } else if (seat.state == 1) {
                // On a locked seat, only micOnlyMode, or a special room without anchorMic, offers
                // actions. Everyone else just gets a toast.
                if (micOnlyMode || (isSpecialRoom() && !anchorMic)) {
                    if (anchorMic) {
                        DialogFactory.showOptions(activity, Arrays.asList("解锁麦位", "仅男生", "仅女生", "仅好友"),
                                new ChoiceListener() {
                                    @Override
                                    public void onSelect(final int type, int index) {
                                        switch (index) {
                                            case 0:
                                                new LoadTask(activity, "正在取消锁麦...") {
                                                    @Override
                                                    public Object load() {
                                                        return api.seatAction(0L, 6, seat.getSeatNumber());
                                                    }

                                                    @Override
                                                    public void onLoaded(View view, Object resp) {
                                                        if ((Boolean) resp) {
                                                            ToastUtil.show("操作成功");
                                                        }
                                                    }
                                                };
                                                break;
                                            case 1:
                                                setMineOrder(1);
                                                break;
                                            case 2:
                                                setMineOrder(2);
                                                break;
                                            case 3:
                                                setMineOrder(3);
                                                break;
                                        }
                                    }
                                });
                    } else {
                        DialogFactory.showOptions(activity, Arrays.asList("取消锁麦"), new ChoiceListener() {
                            @Override
                            public void onSelect(int i, int index) {
                                new LoadTask(activity, "正在取消锁麦...") {
                                    @Override
                                    public Object load() {
                                        // Unlocking follows the same split as locking: seatAction
                                        // in micOnlyMode, guestSeatAction otherwise.
                                        if (micOnlyMode) {
                                            return api.seatAction(0L, 6, seat.getSeatNumber());
                                        } else {
                                            return api.guestSeatAction(0L, 6, seat.getSeatNumber());
                                        }
                                    }

                                    @Override
                                    public void onLoaded(View view, Object resp) {
                                        if ((Boolean) resp) {
                                            ToastUtil.show("操作成功");
                                        }
                                    }
                                };
                            }
                        });
                    }
                } else {
                    ToastUtil.show("麦位已锁");
                }
            } else if (seat.state == 2) {
                // Tapping one's own seat offers only leaving, which goes through the progress
                // dialog.
                if (seat.uid == UserSession.getUid()) {
                    DialogFactory.showOptions(activity, Arrays.asList("下麦"), new ChoiceListener() {
                        @Override
                        public void onSelect(int i, int index) {
                            if (index == 0) {
                                leaveMic(true, seat.uid);
                            }
                        }
                    });
                } else {
                    if (isOfficialStaff()) {
                        DialogFactory.showOptions(activity, Arrays.asList("资料卡", "警告", "封号", "全平台禁言", "解除全平台禁言"),
                                new ChoiceListener() {
                                    @Override
                                    public void onSelect(int i, int index) {
                                        switch (index) {
                                            case 0:
                                                showUserDialog(seat.uid, 2, null, null);
                                                break;
                                            case 1:
                                                showSuperEditDialog(0, seat.uid, "请输入弹窗警告的内容", false, "发送", 1, false);
                                                break;
                                            case 2:
                                                showSuperEditDialog(1, seat.uid, "请输入封账号的原因", false, "封号", 2, true);
                                                break;
                                            case 3:
                                                showSuperEditDialog(5, seat.uid, "如有其它原因请填写", false, "确认", 4, false);
                                                break;
                                            case 4:
                                                // The unban request runs on a worker thread.
                                                // stopProgress is called whether or not it succeeds.
                                                ThreadPool.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        boolean result = api.manageUser(seat.uid, 5, "", -2);
                                                        if (result) {
                                                            ToastUtil.show("解除成功");
                                                        }
                                                        stopProgress();
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                    } else {
                        // True outside micOnlyMode when the room is not special or anchorMic is
                        // set. It picks dialog type 2 without a seat; otherwise type 3 is used and
                        // the seat is passed.
                        boolean self = (!micOnlyMode && (!isSpecialRoom() || anchorMic));
                        if (self) {
                            showUserDialog(seat.uid, 2, null, null);
                        } else {
                            showUserDialog(seat.uid, 3, null, seat);
                        }
                    }
                }
            }
            return;
        }

        if (msg != null) {
            // Same condition as the seated-user branch. When it fails, the message itself is
            // passed to dialog type 1.
            if (!micOnlyMode && (!isSpecialRoom() || anchorMic)) {
                if (isOfficialStaff()) {
                    DialogFactory.showOptions(activity, Arrays.asList("资料卡", "封号", "全平台禁言", "解除全平台禁言"), new ChoiceListener() {
                        @Override
                        public void onSelect(int i, int index) {
                            switch (index) {
                                case 0:
                                    showUserDialog(msg.serverTime, 2, null, null);
                                    break;
                                case 1:
                                    showSuperEditDialog(1, msg.serverTime, "请输入封账号的原因", false, "封号", 2, true);
                                    break;
                                case 2:
                                    showSuperEditDialog(5, msg.serverTime, "如有其它原因请填写", false, "确认", 4, false);
                                    break;
                                case 3:
                                    ThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean result = api.manageUser(msg.serverTime, 5, "", -2);
                                            if (result) {
                                                ToastUtil.show("解除成功");
                                            }
                                            stopProgress();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                } else {
                    showUserDialog(msg.serverTime, 2, null, null);
                }
            } else {
                showUserDialog(msg.serverTime, 1, msg, null);
            }
        }
    }

    /**
     * Opens the gift panel aimed at from. keepGiftDialogOpen is reset on every open, so grouped
     * sending starts off until onGroup turns it on.
     */
    @Override
    protected synchronized void handleEvent(long actionType, String content, long from) {
        keepGiftDialogOpen = false;
        // memberList is a shared static list. It is cleared and refilled rather than replaced, so
        // code holding the same list sees the current seatList.
        if (DialogFactory.memberList != null) {
            DialogFactory.memberList.clear();
        } else {
            DialogFactory.memberList = new ArrayList<>();
        }
        DialogFactory.memberList.addAll(seatList);
        // memberCache, by contrast, is emptied and then replaced with a new empty list.
        if (DialogFactory.memberCache != null)
            DialogFactory.memberCache.clear();
        DialogFactory.memberCache = new ArrayList<>();
        // An existing panel is shown at once with the gift list from the previous open. The list
        // loaded below only updates it.
        if (giftDialog != null) {
            giftDialog.show();
            giftDialog.selectReceiver(from);
            if (pendingCache != null && pendingCache.size() > 0) {
                giftDialog.selectGift(pendingCache.get(0));
            }
            getFreeGift();
        }
        new LoadTask(activity, false) {
            @Override
            public Object load() {
                return api.getGiftList(0);
            }

            @Override
            public void onLoaded(View view, Object response) {
                // A null result ends here and leaves pendingCache null, so the next open skips the
                // early gift selection.
                pendingCache = (ApiResultList) response;
                if (pendingCache == null) {
                    ToastUtil.show("未获取礼物列表");
                    return;
                }
                // The magic lists are requested only while giftList is still null.
                if (giftList == null) {
                    new LoadTask(activity, false) {
                        @Override
                        public Object load() {
                            return api.getMagicInfo();
                        }

                        @Override
                        public void onLoaded(View view, Object result) {
                            MagicInfo magicInfo = (MagicInfo) result;
                            giftList = magicInfo.list;
                            shellList = magicInfo.shell_list;
                        }
                    };
                }

                // The panel is built once and reused on later opens.
                if (giftDialog == null) {
                    giftDialog = new GiftPanel(activity, true, R.layout.dialog_live_giftlist, giftList, shellList, pendingCache, new GiftPanel.GiftPanelListener() {
                        @Override
                        public void onSend(GiftItem giftItem, int giftType, String squareGoodsId, int sendNum) {
                            giftDialog.cancel();
                            // Types 2 and 3 go to sendGiftByType. All others go through
                            // applyGroup, and the request's fourth argument equals
                            // keepGiftDialogOpen.
                            if (giftType == 2 || giftType == 3) {
                                sendGiftByType(new GiftSendRequest(roomInfo.anchorUid, giftItem, sendNum, true, squareGoodsId), giftType);
                            } else {
                                if (keepGiftDialogOpen) {
                                    applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, sendNum, true, squareGoodsId), giftType, false);
                                } else {
                                    applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, sendNum, false, squareGoodsId), giftType, false);
                                }
                            }
                        }

                        @Override
                        public void onGroup(boolean enabled) {
                            keepGiftDialogOpen = enabled;
                        }

                        @Override
                        public void onOpenGift() {
                            giftDialog.cancel();
                            openGiftBox();
                        }
                    });
                    giftDialog.initView();
                    giftDialog.show();
                    giftDialog.selectReceiver(from);
                    getFreeGift();
                } else if (pendingCache != null && pendingCache.size() > 0) {
                    // The panel's list is replaced only when api.giftListChanged is set.
                    if (api.giftListChanged) {
                        giftDialog.setGiftList(pendingCache);
                    }
                }
                // The first gift is preselected whenever the list is non-empty.
                if (pendingCache != null && pendingCache.size() > 0) {
                    giftDialog.selectGift(pendingCache.get(0));
                }
            }
        };
    }
}
