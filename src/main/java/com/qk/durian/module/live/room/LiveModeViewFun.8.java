package com.qk.durian.module.live.room;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import java.util.Arrays;

import unnamed.ThreadPool;
import unnamed.DensityUtil;
import unnamed.UserSession;
import unnamed.ChoiceListener;
import unnamed.Navigator;
import unnamed.BlackListApi;
import unnamed.ChatMessage2;
import unnamed.SeatUser;
import unnamed.BaseUserInfo2;
import unnamed.LiveAgoraEngine;
import unnamed.NameplateManager;
import unnamed.MessageManager;
import unnamed.VoiceState;
import unnamed.ToastUtil;
import unnamed.ImageLoader;
import unnamed.UiUtils;
import unnamed.DialogFactory;
import unnamed.CustomDialog;

/**
 * Live room view that adds the user card dialog, the owner management menu, and reset of the
 * pairing round stages.
 */
public class LiveModeViewFun extends LiveModeView {

    public TextView centerTab;
    public TextView cpCenterText;
    public TextView cpLastText;
    public ImageView cpOneImage;
    public ImageView cpTwoImage;
    public SimpleDraweeView[] answerOptionViews;
    public Integer[] bingSteps;
    public int answerState;

    /**
     * Overridden with an empty body, so none of the base refresh runs for this view.
     */
    @Override
    protected void refreshGiftPanel() {
    }

    public void showUserDialog(long uid, int fromType, ChatMessage2 msg, SeatUser seatInfo) {

        // A uid of 0 or below is rejected with a toast before any background work starts.
        if (uid <= 0) {
            ToastUtil.show("榴莲号错误");
            return;
        }

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // The profile is fetched on a pool thread. If it is null, or belongs to a
                // different uid than asked for, nothing is shown and nothing is reported.
                final BaseUserInfo2 userInfo = NameplateManager.getInstance().getProfile(roomId, uid);
                if (userInfo == null || userInfo.uid != uid) {
                    return;
                }
                // All view work is posted to the handler, because views may only be touched there
                // and not from the pool thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built once and reused across calls. Every listener that
                        // captures uid or userInfo is set again below on each call, so clicks act
                        // on the newest user. v_out only cancels, so it is bound once.
                        if (liveDialog == null) {
                            liveDialog = new CustomDialog(activity, true, R.layout.dialog_live_user);
                            liveDialog.initContent();
                            liveDialog.findViewById(R.id.v_out).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LiveModeViewFun.this.liveDialog.cancel();
                                }
                            });
                        }
                        synchronized (LiveModeViewFun.this.liveDialog) {
                            final SimpleDraweeView headView = (SimpleDraweeView) liveDialog.findViewById(R.id.iv_head);
                            TextView nameView = (TextView) liveDialog.findViewById(R.id.tv_name);
                            final TextView followView = (TextView) liveDialog.findViewById(R.id.tv_follow);
                            final TextView atView = (TextView) liveDialog.findViewById(R.id.tv_at);
                            final TextView profileView = (TextView) liveDialog.findViewById(R.id.tv_profile);
                            final TextView giveView = (TextView) liveDialog.findViewById(R.id.tv_give);
                            final View giveLineView = liveDialog.findViewById(R.id.v_line_give);
                            TextView userIdView = (TextView) liveDialog.findViewById(R.id.tv_user_id);
                            // A showId of 0 means none is set, so the raw uid is shown instead.
                            if (userInfo.showId != 0) {
                                userIdView.setText("ID: " + userInfo.showId);
                            } else {
                                userIdView.setText("ID: " + uid);
                            }
                            // The follow button is hidden when viewing one's own profile.
                            if (uid == UserSession.getUid()) {
                                followView.setVisibility(View.GONE);
                            } else {
                                followView.setVisibility(View.VISIBLE);
                            }
                            ImageLoader.loadAvatar(headView, Navigator.toAvatarUrl(userInfo.avatar), DensityUtil.dp(8), 1);
                            // 发私信. 需要打开对方的会话页面
                            liveDialog.findViewById(R.id.tv_message).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opening a chat with oneself is refused. The message button
                                    // is still shown for one's own profile.
                                    if (uid == UserSession.getUid()) {
                                        ToastUtil.show("不能和自己聊天");
                                        return;
                                    }
                                    // 打开会话页面
                                    Navigator.openChat(activity, userInfo.uid, userInfo.nickname, userInfo.avatar, 0);
                                }
                            });
                            NameplateManager.getInstance().bindUserInfoLongClick(activity, headView, uid, userInfo.nickname);
                            nameView.setText(userInfo.nickname);
                            View sexView = liveDialog.findViewById(R.id.v_sex);
                            UiUtils.setOnlineBackground(userInfo.gender, sexView);
                            View sexbgView = liveDialog.findViewById(R.id.v_bg_sex);
                            // A gender of 1 gets the blue badge, and every other value gets red.
                            if (userInfo.gender == 1) {
                                sexbgView.setBackgroundResource(R.drawable.shape_blue_round5);
                            } else {
                                sexbgView.setBackgroundResource(R.drawable.shape_red_round5);
                            }
                            TextView ageView = (TextView) liveDialog.findViewById(R.id.tv_age);
                            ageView.setText("" + Navigator.getAge(userInfo.birthday));
                            View view1 = liveDialog.findViewById(R.id.v_wealth_level);
                            UiUtils.setWealthLevel(userInfo.wealthLevel, view1);
                            View view2 = liveDialog.findViewById(R.id.v_charm_level);
                            UiUtils.setCharmLevel(userInfo.charmLevel, view2);
                            UiUtils.hideView(userInfo.wealthLevel, userInfo.gender, liveDialog.findViewById(R.id.v_level_title));

                            // 关注用户
                            if (userInfo.relation <= 1) {
                                followView.setText("关注TA");
                                followView.setEnabled(true);
                                followView.setBackgroundResource(R.drawable.shape_ef508e_bian_round50);
                                followView.setTextColor(Color.parseColor("#ffffff"));
                                followView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Navigator.followUser(activity, uid, true, new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // 关注成功后，更新UI
                                                    userInfo.relation = BlackListApi.getInstance().isMutual ? 3 : 2;
                                                    followView.setText("已关注");
                                                    followView.setEnabled(false);
                                                    followView.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                                                    followView.setTextColor(Color.parseColor("#999999"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, null, true);
                                    }
                                });
                            } else {
                                followView.setText("已关注");
                                followView.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                                followView.setTextColor(Color.parseColor("#999999"));
                                followView.setEnabled(false);
                            }
                            // @对方
                            atView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both dialogs are closed before the staff check, so they
                                    // close even when the mention is refused.
                                    if (dialog != null) {
                                        dialog.cancel();
                                    }
                                    liveDialog.cancel();

                                    if (isOfficialStaff()) {
                                        ToastUtil.show("官方人员禁止发送文字聊天");
                                        return;
                                    }

                                    if (api.confirmListener != null) {
                                        api.confirmListener.onConfirm();
                                    }
                                    if (api.inputListener != null) {
                                        api.inputListener.onInput(userInfo.nickname);
                                    }
                                    sendChatPrompt();
                                }
                            });
                            // 个人资料
                            profileView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openProfile(uid, userInfo.nickname);
                                }
                            });
                            // 举报
                            liveDialog.findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Maps the room type to a report menu type. Room type 2 gives
                                    // 1, 3 gives 2, and any other value, including 1, gives 4.
                                    int type = roomInfo.roomType == 2 ? 1 :
                                            roomInfo.roomType == 3 ? 2 : 4;
                                    DialogFactory.showMemberMenu(activity, type, uid, roomId, userInfo.userType == 1, userInfo.nickname, userInfo.remark);
                                }
                            });
                            // 赠送礼物
                            if (isSelf(uid) || isOnMic(uid)) {
                                if (uid == UserSession.getUid()) {
                                    giveLineView.setVisibility(View.GONE);
                                    giveView.setVisibility(View.GONE);
                                } else {
                                    giveLineView.setVisibility(View.VISIBLE);
                                    giveView.setVisibility(View.VISIBLE);
                                    giveView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialog != null) {
                                                dialog.cancel();
                                            }
                                            liveDialog.cancel();
                                            handleEvent(uid, userInfo.nickname, uid);
                                        }
                                    });
                                }
                            } else {
                                giveLineView.setVisibility(View.GONE);
                                giveView.setVisibility(View.GONE);
                            }
                            // The dialog is shown only after every view and listener has been
                            // bound for this user.
                            liveDialog.show();
                        }
                    }
                });
            }
        });
    }

    protected void showManageMenu() {
        //麦控制，开启关闭
        if (micOnlyMode) {
            // Turning the anchor mic off also pauses any playing music and clears isPlaying.
            // Turning it back on does not resume the music.
            if (micEnabled) {
                setAnchorMic(false);
                if (VoiceState.currentMusic != null && VoiceState.isPlaying) {
                    VoiceState.isPlaying = !VoiceState.isPlaying;
                    LiveAgoraEngine.pauseMusic();
                }
            } else {
                setAnchorMic(true);
            }
        } else {
            final String[] items;
            //房间弹窗管理选项
            if (isOfficialStaff()) {
                // The order of these labels fixes the indices in the switch below. Reordering or
                // inserting one requires renumbering the cases.
                items = new String[]{"资料", "警告", "封房间", "封号", "全平台禁言", "解除全平台禁言"};
                DialogFactory.showSelectListDialog(activity, Arrays.asList(items),
                        new ChoiceListener() {
                            @Override
                            public void onChoice(int tag, int which) {
                                switch (which) {
                                    case 0://资料
                                        showUserDialog(roomInfo.ownerUid, 2, null, null);
                                        break;
                                    case 1://警告
                                        showSuperEditDialog(0, roomInfo.ownerUid, "请输入弹窗警告的内容", false, "发送", 1, false);
                                        break;
                                    case 2://封房间
                                        // Unlike the other actions, this one passes 0L instead of
                                        // the owner uid.
                                        showSuperEditDialog(2, 0L, "请输入封房间的原因", false, "封房间", 3, false);
                                        break;
                                    case 3://封号
                                        showSuperEditDialog(1, roomInfo.ownerUid, "请输入封账号的原因", false, "封号", 2, true);
                                        break;
                                    case 4://全平台禁言
                                        showSuperEditDialog(5, roomInfo.ownerUid, "如有其它原因请填写", false, "确认", 4, false);
                                        break;
                                    case 5://解除全平台禁言
                                        // The network call runs off the handler thread. The toast
                                        // appears only on success, but stopProgress runs either
                                        // way.
                                        ThreadPool.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (api.updateRoomMember(roomInfo.ownerUid, 5, "", -2)) {
                                                    ToastUtil.show("解除成功");
                                                }
                                                LiveModeViewFun.this.stopProgress();
                                            }
                                        });
                                        break;
                                }
                            }
                        });
            } else {
                // Users who are not staff get the owner's profile card instead of the management
                // list.
                showUserDialog(roomInfo.ownerUid, 2, null, null);
            }
        }
    }

    /**
     * Puts the round back at its first stage: answerState 1 and bingSteps [1, 0, 0]. bingSteps
     * needs at least 3 slots and answerOptionViews at least 8, or this throws
     * ArrayIndexOutOfBoundsException. bingSteps is Integer[], so the ints are boxed.
     */
    private void resetState() {
        answerState = 1;
        bingSteps[0] = 1;
        bingSteps[1] = 0;
        bingSteps[2] = 0;
        centerTab.setBackgroundResource(R.drawable.bg_live_jiaoyou_center);
        cpCenterText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
        cpLastText.setBackgroundResource(R.drawable.bg_live_jiaoyou_center_w);
        cpOneImage.setImageResource(R.drawable.ic_live_start_n);
        cpTwoImage.setImageResource(R.drawable.ic_live_start_n);
        cpLastText.setText("默契考验");
        for (int i = 0; i < 8; i++) {
            answerOptionViews[i].setVisibility(View.GONE);
        }
        showStage(1);
    }

    @Override
    protected void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // super always runs first, even for results that are not OK. Only RESULT_OK is handled
        // past this point.
        super.onActivityResultHandle(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Requests 100 and 200 are both forwarded unchanged to the message manager's listener,
            // if one is set.
            case 100:
                if (MessageManager.getInstance().activityResultListener != null) {
                    MessageManager.getInstance().activityResultListener.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1:
                //更新公告
                roomInfo.notice = data.getStringExtra("content");
                refreshNotice();
                break;
            case 200: {
                if (MessageManager.getInstance().activityResultListener != null) {
                    MessageManager.getInstance().activityResultListener.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case 2: {
                // 打开选歌面板
                DialogFactory.createMusicDialog(activity).show();
                break;
            }
        }
    }
}
