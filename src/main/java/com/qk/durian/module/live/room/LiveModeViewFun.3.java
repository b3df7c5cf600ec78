package com.qk.durian.module.live.room;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.MagicInfo;
import java.util.ArrayList;
import java.util.List;
import unnamed.ApiResultList;
import unnamed.UserSession;
import unnamed.LoadTask;
import unnamed.GiftItem;
import unnamed.GiftSendRequest;
import unnamed.LiveRoomInfo;
import unnamed.ChatMessage2;
import unnamed.SeatUser;
import unnamed.MicController;
import unnamed.LiveAgoraEngine;
import unnamed.NameplateManager;
import unnamed.MessageManager;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.KeyboardUtils;
import unnamed.ImageLoader;
import unnamed.GiftPanel2;

public class LiveModeViewFun extends LiveModeView {

    public TextView cpCenterText;
    public TextView cpLastText;
    public ImageView cpTwoImage;
    public ImageView cpOneImage;
    public View leftPanel;
    public View quizRightPanel;
    public View beginView;
    public View centerView;
    public View extraView;
    public SimpleDraweeView answerAvatar1;
    public SimpleDraweeView answerAvatar2;
    public SimpleDraweeView answerAvatar3;
    public SimpleDraweeView answerAvatar4;
    public SimpleDraweeView[] answerOptionViews;
    public int queueSize;
    public int curIndex;
    private SimpleDraweeView anchorHead;
    private SimpleDraweeView anchorInvite;
    private View anchorBusy;
    protected TextView enterNoticeText;
    public ImageView micIcon2;
    public TextView cpBeginText;
    private boolean isMicRequested;
    private boolean keepGiftDialogOpen;
    private TextView anchorNameText;
    private View countdownView2;
    private ImageView anchorGame1;
    private ImageView anchorGame2;
    private ImageView anchorGame3;
    private List<SeatUser> seatList;
    private boolean gameStarted;
    private SimpleDraweeView beginImage;
    private SimpleDraweeView centerImage;
    private SimpleDraweeView lastImage;
    private List<MagicInfo.MagicClass> giftList;
    private List<MagicInfo.MagicClass> shellList;
    public Integer[] bingSteps;
    private GiftPanel2 giftDialog;
    public int answerState;

    public void initViews2() {
        cpBeginText = findViewById(R.id.tv_cp_begin);
        cpCenterText = findViewById(R.id.tv_cp_center);
        cpLastText = findViewById(R.id.tv_cp_last);
        cpOneImage = findViewById(R.id.iv_cp_one);
        cpTwoImage = findViewById(R.id.iv_cp_two);
        leftPanel = findViewById(R.id.v_seat_start);
        quizRightPanel = findViewById(R.id.v_seat_bottom);
        answerAvatar1 = findViewById(R.id.iv_love_center_1);
        answerAvatar2 = findViewById(R.id.iv_love_center_2);
        answerAvatar3 = findViewById(R.id.iv_love_center_3);
        answerAvatar4 = findViewById(R.id.iv_love_center_4);
        beginView = findViewById(R.id.v_begin);
        centerView = findViewById(R.id.v_center);
        extraView = findViewById(R.id.v_last);
        beginImage = findViewById(R.id.iv_begin);
        centerImage = findViewById(R.id.iv_center);
        lastImage = findViewById(R.id.iv_last);

        micIcon2 = findViewById(R.id.iv_switch_take);
        micIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gameStarted flips only when the MicController call reports success. This keeps
                // the icon and the busy overlay matching the real mic state after a failed open or
                // close.
                if (gameStarted) {
                    if (MicController.closeMic()) {
                        gameStarted = !gameStarted;
                        micIcon2.setImageResource(R.drawable.ic_live_mai_no);
                        anchorBusy.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (MicController.openMic()) {
                        gameStarted = !gameStarted;
                        micIcon2.setImageResource(R.drawable.ic_live_mai_yes);
                        anchorBusy.setVisibility(View.GONE);
                    }
                }
            }

        });

        answerOptionViews = new SimpleDraweeView[8];
        answerOptionViews[0] = findViewById(R.id.iv_ask1);
        answerOptionViews[1] = findViewById(R.id.iv_ask2);
        answerOptionViews[2] = findViewById(R.id.iv_ask3);
        answerOptionViews[3] = findViewById(R.id.iv_ask4);
        answerOptionViews[4] = findViewById(R.id.iv_ask5);
        answerOptionViews[5] = findViewById(R.id.iv_ask6);
        answerOptionViews[6] = findViewById(R.id.iv_ask7);
        answerOptionViews[7] = findViewById(R.id.iv_ask8);

        // bingSteps must already hold at least three entries. The first step starts marked and the
        // next two start cleared.
        bingSteps[0] = 1;
        bingSteps[1] = 0;
        bingSteps[2] = 0;

        beginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user whose uid equals roomInfo.cpUid can advance the steps. Clicks from
                // anyone else are ignored.
                if (roomInfo.cpUid == UserSession.getUid()) {
                    answerState = 1;
                    setBingOper(1);
                }
            }
        });
        centerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomInfo.cpUid == UserSession.getUid()) {
                    // The order of checks matters. If the third step is already set, the user gets
                    // a toast. Otherwise, if the second step is set, the click is ignored
                    // silently.
                    if (bingSteps[2] != 0) {
                        ToastUtil.show("不可越过中间步骤");
                        return;
                    }
                    if (bingSteps[1] != 0) {
                        return;
                    }
                    setBingOper(2);
                }
            }
        });
        extraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomInfo.cpUid == UserSession.getUid()) {
                    // The last view does nothing until the second step is set. The first click
                    // runs operation 3 and relabels the view; once the third step is set, later
                    // clicks run operation 4.
                    if (bingSteps[1] == 0) {
                        ToastUtil.show("不可越过中间步骤");
                        return;
                    }
                    if (bingSteps[2] != 0) {
                        setBingOper(4);
                    } else {
                        setBingOper(3);
                        cpLastText.setText("开始答题");
                    }
                }
            }
        });
    }

    private void showStage(int stage) {
        // Exactly one of the three stage images is visible afterwards. Stages other than 1 to 3
        // leave every view unchanged.
        switch (stage) {
            case 1:
                beginImage.setVisibility(View.VISIBLE);
                centerImage.setVisibility(View.GONE);
                lastImage.setVisibility(View.GONE);
                ImageLoader.loadImage(beginImage, "https://cdn.app.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                // Stage 1 also resets all four answer avatars to the same image.
                ImageLoader.loadImage(answerAvatar1, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                ImageLoader.loadImage(answerAvatar2, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                ImageLoader.loadImage(answerAvatar3, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                ImageLoader.loadImage(answerAvatar4, "https://cdn.app.example/img/files1/2019/06/25/17/6816644001014594117.png");
                break;
            case 2:
                beginImage.setVisibility(View.GONE);
                centerImage.setVisibility(View.VISIBLE);
                lastImage.setVisibility(View.GONE);
                ImageLoader.loadImage(centerImage, "https://cdn.app.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                break;
            case 3:
                beginImage.setVisibility(View.GONE);
                centerImage.setVisibility(View.GONE);
                lastImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(lastImage, "https://cdn.app.example/img/files1/2019/03/29/10/7802491376606626343.gif");
                break;
        }
    }

    @Override
    protected void refreshHeader() {
        queueSize = 0;
        curIndex = 0;

        enterEffectQueue = new ArrayList<>();
        // pendingList is the same list object as onlineUsers, not a copy, so the notices added
        // below also land in onlineUsers. It is only replaced by a fresh list when onlineUsers is
        // null.
        pendingList = onlineUsers;
        messageList = new ArrayList<>();
        handler.sendEmptyMessageDelayed(11, 2600);


        if (pendingList == null) pendingList = new ArrayList<>();
        chatAdapter.setList(messageList);

        ChatMessage2 chatMessageAdmin = new ChatMessage2();
        // Room notices use type 100 and msgId -100 to tell them apart from user messages.
        chatMessageAdmin.type = 100;
        chatMessageAdmin.msgId = -100;
        chatMessageAdmin.content = roomNotice;
        pendingList.add(chatMessageAdmin);

        if (!TextUtils.isEmpty(serverNote)) {
            // Removes the two-character sequence of a backslash followed by n, not real line
            // breaks.
            serverNote = serverNote.replace("\\n", "");
            ChatMessage2 chatMessageAdmin1 = new ChatMessage2();
            chatMessageAdmin1.type = 100;
            chatMessageAdmin1.msgId = -100;
            chatMessageAdmin1.content = "活动通知：" + serverNote;
            pendingList.add(chatMessageAdmin1);
        }

        //不是自己的房间，进直播间进场效果
        if (!(roomInfo.roomType == 1) && !(roomId == UserSession.getUid())) {
            ChatMessage2 chatMessageEnter = new ChatMessage2();
            chatMessageEnter.type = 5;
            chatMessageEnter.uid = UserSession.getUid();
            chatMessageEnter.roomNo = roomInfo.roomNo;
            chatMessageEnter.nickname = UserSession.getUser().nickname;
            chatMessageEnter.avatar = UserSession.getUser().avatar;
            chatMessageEnter.level = UserSession.getUser().level;
            chatMessageEnter.roomTitle = roomInfo.roomTitle;
            chatMessageEnter.roomType = roomInfo.roomType;
            chatMessageEnter.roomBadge = roomInfo.roomBadge;
            chatMessageEnter.roomBadgeColor = roomInfo.roomBadgeColor;
            chatMessages.add(chatMessageEnter);
            // Handler message 10 is queued only when no mic request is pending.
            if (!isMicRequested) {
                handler.sendEmptyMessageDelayed(10, 1000);
            }

            enqueueEnterEffect(chatMessageEnter);
        }
        if (roomId == UserSession.getUid()) {//自己房间显示进场效果
            ChatMessage2 chatMessageEnter = new ChatMessage2();
            chatMessageEnter.type = 5;
            chatMessageEnter.uid = UserSession.getUid();
            chatMessageEnter.roomNo = roomInfo.roomNo;
            chatMessageEnter.nickname = UserSession.getUser().nickname;
            chatMessageEnter.avatar = UserSession.getUser().avatar;
            chatMessageEnter.level = UserSession.getUser().level;
            chatMessageEnter.roomTitle = roomInfo.roomTitle;
            chatMessageEnter.roomType = roomInfo.roomType;
            chatMessageEnter.roomBadge = roomInfo.roomBadge;
            chatMessageEnter.roomBadgeColor = roomInfo.roomBadgeColor;
            chatMessages.add(chatMessageEnter);
            if (!isMicRequested) {
                handler.sendEmptyMessageDelayed(10, 1000);
            }

            enqueueEnterEffect(chatMessageEnter);
        }
        // queueSize counts every pending entry, including the notice added above. Message 1000
        // starts draining them.
        if (pendingList != null && pendingList.size() > 0) {
            queueSize = pendingList.size();
            handler.sendEmptyMessage(1000);
        }

        scrollToBottom(0);

        pendingMessages = new ArrayList<>();

        onLiveStateChanged(false);

        // Registers this view as the receiver of room events before the handler messages that
        // depend on it are sent.
        MessageManager.getInstance().currentRoomUid = roomId;
        MessageManager.getInstance().roomEventListener = this;
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(4);

        onModeChanged(10);
        // The long-press on the anchor avatar is bound only for anchors outside mic-only mode.
        if (UserSession.isAnchor() && !micOnlyMode) {
            NameplateManager.getInstance().bindUserInfoLongClick(activity, anchorHead, roomInfo.anchorUid, roomInfo.anchorName);
        }

        //获得礼物list
        new LoadTask(activity, false) {

            @Override
            public Object loadData() {
                return api.getGiftList(0);
            }

            @Override
            public void onLoaded(View view, Object result) {

                // The magic info is requested only after the gift list arrives. A null gift list
                // shows a toast and skips the panel entirely.
                pendingCache = (ApiResultList) result;
                if (pendingCache == null) {
                    ToastUtil.show("未获取礼物列表");
                    return;
                }

                new LoadTask(activity, false) {
                    @Override
                    public Object loadData() {
                        return api.getMagicInfo();
                    }

                    @Override
                    public void onLoaded(View view, Object result) {
                        MagicInfo magicResult = (MagicInfo) result;
                        giftList = magicResult.list;
                        shellList = magicResult.shell_list;

                        // The panel is built once. Later loads only rebuild its pages, and only
                        // when the API reports a gift change and the list is non-empty.
                        if (giftDialog == null) {
                            giftDialog = new GiftPanel2(activity, true, R.layout.dialog_live_giftlist, giftList, shellList, pendingCache, new GiftPanel2.GiftPanelListener() {
                                @Override
                                public void onSendGift(GiftItem giftItem, int type, String giftName, int count) {
                                    // The dialog is closed before the gift request is built.
                                    giftDialog.cancel();

                                    // Types 2 and 3 always send with the flag set to true. For
                                    // other types, the flag follows the last onSelectAll value.
                                    if (type == 2 || type == 3) {
                                        sendGiftByType(new GiftSendRequest(roomInfo.anchorUid, giftItem, count, true, giftName), type);
                                    } else {
                                        if (keepGiftDialogOpen) {
                                            applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, count, true, giftName), type, false);
                                        } else {
                                            applyGroup(new GiftSendRequest(roomInfo.anchorUid, giftItem, count, false, giftName), type, false);
                                        }
                                    }
                                }

                                @Override
                                public void onSelectAll(boolean isAllSelected) {
                                    keepGiftDialogOpen = isAllSelected;
                                }

                                @Override
                                public void onMoreClick() {
                                    giftDialog.cancel();
                                    openGiftBox();
                                }
                            });
                            giftDialog.setupPanel();

                        } else if (pendingCache != null && pendingCache.size() > 0 && api.giftChanged) {
                            giftDialog.setupGiftPages(pendingCache);
                        }
                    }
                };
            }
        };
    }

    @Override
    protected void applyRoomInfo(LiveRoomInfo roomInfo) {
        try {
            // The incoming roomInfo is patched with the current user's uid at their seat index
            // before it replaces the field, so the user keeps their seat. Any exception here is
            // printed and the assignment below still runs.
            if (getMySeat() != null) {
                roomInfo.seats[getMySeat().seat].uid = UserSession.getUid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.roomInfo = roomInfo;

        // The UI refresh runs on the UI thread because this method can be reached from a
        // background load.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                onLiveStateChanged(true);
                Logger.log(tag, "onRecoverLive sucess");

            }
        });
    }

    @Override
    protected void onLiveStateChanged(boolean refreshRank) {
        refreshSeats();
        onResumeHook();
        postEmpty();

        pushGiftMessage(null);

        // Only the initial call, with false, reads speakerOn back from the user's own seat. Calls
        // from applyRoomInfo leave it unchanged.
        if (!refreshRank) {
            SeatUser speakerChecking = getMySeat();
            if (speakerChecking != null) speakerOn = speakerChecking.speakerOn;
        }

        // A seat with index -1 is added ahead of the numbered seats. In live mode 4 with a cp set,
        // it holds the cp; otherwise it holds the anchor.
        if (KeyboardUtils.liveMode == 4) {
            if (roomInfo.cpUid != 0) {
                SeatUser seats = new SeatUser(-1);
                seats.avatar = roomInfo.cpAvatar;
                seats.name = roomInfo.cpName;
                seats.frame = roomInfo.cpFrame;
                seats.uid = roomInfo.cpUid;
                seats.muted = false;
                seats.isCp = true;
                seatList.add(seats);

            } else {
                SeatUser seats = new SeatUser(-1);
                seats.avatar = roomInfo.anchorAvatar;
                seats.name = roomInfo.anchorName;
                seats.frame = roomInfo.anchorFrame;
                seats.uid = roomInfo.anchorUid;
                seats.muted = false;
                seats.isCp = false;
                seatList.add(seats);
            }
        } else {
            SeatUser seats = new SeatUser(-1);
            seats.avatar = roomInfo.anchorAvatar;
            seats.name = roomInfo.anchorName;
            seats.frame = roomInfo.anchorFrame;
            seats.uid = roomInfo.anchorUid;
            seats.muted = false;
            seatList.add(seats);
        }

        if (roomInfo.seats != null) {
            for (SeatUser s : roomInfo.seats) {
                seatList.add(s);
                handleSeatState(s);
                updateSeatView(s);

                LiveAgoraEngine.addMessageUser(s);
            }
        }

        refreshSeatStatus();
        refreshGiftPanel();

        loadRanking();

        // The mic is restored only for the room's anchor, and only when a restore is pending.
        if (api.anchorUid == UserSession.getUid() && MicController.needRestore) {
            MicController.restore();
        }

    }

    public void loadRanking() {
        new LoadTask(activity, false) {
            @Override
            public Object loadData() {
                return api.getRankList();
            }

            @Override
            public void onLoaded(View view, Object result) {
                // Seat state is refreshed only when the room has a non-empty rank list.
                if (roomInfo.rankList != null && roomInfo.rankList.size() > 0) {
                    refreshSeatState(null);
                }
            }
        };
    }

    @Override
    protected void refreshSeats() {
        api.updateRoom(roomId, roomInfo.anchorAvatar, roomInfo.liveStatus);
        ImageLoader.loadAvatar(anchorHead, roomInfo.anchorAvatar);
        // The invite image is hidden when no invite URL is set.
        if (TextUtils.isEmpty(roomInfo.inviteUrl)) {
            anchorInvite.setVisibility(View.GONE);
        } else {
            anchorInvite.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(anchorInvite, roomInfo.inviteUrl);
        }
        if (!TextUtils.isEmpty(roomInfo.anchorName)) {
            anchorNameText.setText(roomInfo.anchorName);
        }
        postEmptyTask();
        // micOnlyMode follows isSelf. Leaving it turns the mic off. Entering it also clears ready
        // and speakerOn before the mic is enabled.
        if (micOnlyMode && !isSelf(UserSession.getUid())) {
            micOnlyMode = false;
            setAnchorMic(false);
            MicController.setMicEnabled(false);
        } else if (!micOnlyMode && isSelf(UserSession.getUid())) {
            micOnlyMode = true;
            showMicTip();
            ready = false;
            speakerOn = false;
            setAnchorMic(true);
            MicController.setMicEnabled(true);
        }

        if (roomInfo.roomMode == 6 && roomInfo.countdown >= 100) {
            countdownView2.setVisibility(View.VISIBLE);
            if (roomInfo.anchorUid == UserSession.getUid()) {
                // Splits countdown into three digit images, e.g. 257 gives 2, 5, 7. The hundreds
                // digit is countdown / 100, so values of 1000 or more do not fit one image.
                // Non-anchors always see 000.
                api.setDigit(roomInfo.countdown / 100, anchorGame1);
                api.setDigit(roomInfo.countdown % 100 / 10, anchorGame2);
                api.setDigit(roomInfo.countdown % 10, anchorGame3);
            } else {
                api.setDigit(0, anchorGame1);
                api.setDigit(0, anchorGame2);
                api.setDigit(0, anchorGame3);
            }
        }

    }

}
