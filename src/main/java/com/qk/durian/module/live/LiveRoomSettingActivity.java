/*
 * Room settings screen: it loads the current room info, lets the user change the title, password,
 * tag, text-message shield and mic mode, and saves them all in one modifyRoomInfo request from the
 * top-right button. Launch extras give the room type, a tag id and the starting mode. The tag id
 * decides whether the mode row is shown and what its two options say. The chosen tag id and
 * micMode are shared fields written by the click handlers and read on save. Other rows open
 * sub-screens, and the notice editor's result comes back through onActivityResult into notice.
 */
package com.qk.durian.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

import unnamed.ApiClient;
import unnamed.AppConfig2;
import unnamed.BaseRecyclerAdapter;
import unnamed.ConfirmDialog;
import unnamed.LiveRoomManager;
import unnamed.LoadTask;
import unnamed.RecyclerViewConfigurer;
import unnamed.RoomInfo;
import unnamed.RoomTagAdapter;
import unnamed.ServerApi;
import unnamed.ToastUtil;
import unnamed.TopicTag;
import unnamed.UserSession;

public class LiveRoomSettingActivity extends MyActivity implements View.OnClickListener {

    /**
     * 标签列表
     */
    private XRecyclerView tagList;
    private EditText titleInput;
    /**
     * 密码
     */
    private EditText pwdInput;
    /**
     * 密码小×
     */
    private View pwdClearView;
    /**
     * 标题内容清理
     */
    private View titleClearView;
    /**
     * 房间公告视图
     */
    private View noticeView;
    /**
     * 房间管理
     */
    private View manageView;
    /**
     * 踢出房间管理
     */
    private View kickView;
    private View takeView;
    private String roomType;
    private TextView managerNameView;
    /**
     * The shared manager instance; its roomId identifies the room in the save request.
     */
    private LiveRoomManager roomApi = LiveRoomManager.getInstance();
    /**
     * 文本消息开关
     */
    private ImageView messageCheckView;
    private TextView plainModeView;
    private TextView bearModeView;
    private RoomTagAdapter tagAdapter;
    /**
     * The tag list from the loaded room info. Selection flags are changed in place on this same
     * list, which is also the adapter's data. It stays null when the room info has no tags.
     */
    private List<TopicTag> seatList;
    /**
     * Filled from the loaded room info and from the notice editor's result, and passed back to the
     * editor when it opens again; the save request does not send it.
     */
    private String notice;
    /**
     * Starting mode from the "mode" extra; only the value 1 changes the initial selection.
     */
    private int micModeArg;
    /**
     * 房间类型
     */
    private View typeView;
    /**
     * Despite its name, this holds the id of the selected tag, or 0 when no tag is selected. The
     * save request sends it as the tag.
     */
    private long selectedUserId;
    /**
     * 0 selects the first mode option and 1 the second; it starts at 0 and is sent as is on save.
     */
    private int micMode;
    private int tagId;
    private final int defaultMode = 1;
    private boolean isEightMicTag = false;
    private boolean isSpecialTag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent, roomType stays null and tagId and micModeArg stay 0, so the mode row
        // is hidden.
        if (getIntent() != null) {
            roomType = getIntent().getStringExtra("type");
            tagId = getIntent().getIntExtra("tagId", 0);
            micModeArg = getIntent().getIntExtra("mode", 0);
        }

        setContentLayout(R.layout.activity_live_room_setting);
    }


    @Override
    public void initView() {
        setTitleWithRight("房间设置", "保存");
        // Tag ids are grouped by range. 5 or 500..599 means eight-mic, and 9 or 900..999 means
        // special. For example, 512 is eight-mic and 600 is neither. The ranges do not overlap, so
        // at most one flag is true.
        if (tagId == 5 || (tagId >= 500 && tagId < 600)) {
            isEightMicTag = true;
        }
        if (tagId == 9 || (tagId >= 900 && tagId < 1000)) {
            isSpecialTag = true;
        }
        tagList = findViewById(R.id.rcv_room_tag);
        titleInput = findViewById(R.id.et_room_title);
        pwdInput = findViewById(R.id.et_room_pwd);

        tagList.setLoadingMoreEnabled(false);
        tagList.setPullRefreshEnabled(false);
        RecyclerViewConfigurer.setup(this.activity, tagList, false, 7);
        tagAdapter = new RoomTagAdapter(this.activity);
        tagList.setAdapter(tagAdapter);

        pwdClearView = findViewById(R.id.iv_pwd_clear);
        titleClearView = findViewById(R.id.iv_title_clear);
        noticeView = findViewById(R.id.v_room_notice);
        manageView = findViewById(R.id.v_room_manage);
        kickView = findViewById(R.id.v_out_room_manage);
        takeView = findViewById(R.id.v_room_take);
        managerNameView = findViewById(R.id.tv_manage_name);
        plainModeView = findViewById(R.id.tv_plain);
        bearModeView = findViewById(R.id.tv_bear);
        messageCheckView = findViewById(R.id.iv_message_check);
        typeView = findViewById(R.id.v_room_type);

        // The mode row appears only for these two tag groups. If the starting mode is 1, the
        // second option is highlighted and micMode is set to 1; otherwise micMode stays 0 and the
        // layout's default highlight stands.
        if (isSpecialTag || isEightMicTag) {
            typeView.setVisibility(View.VISIBLE);
            if (isEightMicTag) {
                plainModeView.setText("8麦");
                bearModeView.setText("4麦");
                if (micModeArg == 1) {
                    micMode = 1;
                    bearModeView.setBackgroundResource(R.drawable.shape_purple_round5);
                    plainModeView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                }
            }
            if (isSpecialTag) {
                if (micModeArg == 1) {
                    micMode = 1;
                    bearModeView.setBackgroundResource(R.drawable.shape_purple_round5);
                    plainModeView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                }
            }

        } else {
            typeView.setVisibility(View.GONE);
        }

        // Any roomType other than "1", including null, keeps the layout's label.
        if ("1".equals(roomType)) {
            managerNameView.setText("主持人");
        }

        titleClearView.setOnClickListener(this);
        pwdClearView.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        manageView.setOnClickListener(this);
        kickView.setOnClickListener(this);
        takeView.setOnClickListener(this);
        bearModeView.setOnClickListener(this);
        plainModeView.setOnClickListener(this);
        messageCheckView.setOnClickListener(this);

        tagAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object entity, int position) {

                // Single selection: the tapped tag's flag is flipped and every other flag is
                // cleared, so at most one tag is selected. Tapping the selected tag again clears
                // it and sets the id back to 0.
                for (int i = 0; i < seatList.size(); i++) {
                    if (i == position) {
                        if (seatList.get(i).selected) {
                            seatList.get(i).selected = false;
                            selectedUserId = 0;
                        } else {
                            seatList.get(i).selected = true;
                            selectedUserId = seatList.get(i).id;
                        }
                    } else {
                        seatList.get(i).selected = false;
                    }
                }
                tagAdapter.notifyDataChanged();
            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the password field has text.
                String pwd = pwdInput.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    pwdClearView.setVisibility(View.GONE);
                } else {
                    pwdClearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void loadData() {
        new LoadTask(activity, false) {
            @Override
            public Object doInBackground() {
                return roomApi.getRoomInfo();
            }

            @Override
            public void onPostExecute(View v, Object res) {
                RoomInfo teamInfo = (RoomInfo) res;
                titleInput.setText(teamInfo.title);
                pwdInput.setText(teamInfo.pwd);
                if (TextUtils.isEmpty(teamInfo.pwd)) {
                    pwdClearView.setVisibility(View.GONE);
                } else {
                    pwdClearView.setVisibility(View.VISIBLE);
                }
                // The tag whose id matches the room's tagId is marked selected and becomes the
                // save value. If no tag matches, the save value stays as it was, initially 0. If
                // tags is null or empty, seatList stays null and the adapter gets no data.
                if (teamInfo.tags != null && teamInfo.tags.size() > 0) {
                    for (int i = 0; i < teamInfo.tags.size(); i++) {
                        if (teamInfo.tagId == teamInfo.tags.get(i).id) {
                            selectedUserId = teamInfo.tagId;
                            teamInfo.tags.get(i).selected = true;
                        } else {
                            teamInfo.tags.get(i).selected = false;
                        }
                    }

                    seatList = (List<TopicTag>) teamInfo.tags;
                    tagAdapter.setData(seatList);
                }
                notice = teamInfo.notice;
                // The switch is on only when shield is 1; on save, the selected state is sent back
                // as 1 or 0.
                messageCheckView.setSelected(teamInfo.shield == 1);
            }
        };
    }

    @Override
    public void onClickTopRight(View view) {
        // Only an empty title blocks saving; a title of spaces passes, because the text is not
        // trimmed.
        if (TextUtils.isEmpty(titleInput.getText().toString())) {
            ToastUtil.show("标题不能为空");
        } else {
            new LoadTask(activity, "正在设置...") {
                @Override
                public Object doInBackground() {
                    return ApiClient.checkRcText(ServerApi.modifyRoomInfo(roomApi.roomId, UserSession.getUid(), titleInput.getText().toString(), selectedUserId, pwdInput.getText().toString(), messageCheckView.isSelected() ? 1 : 0, micMode), true);
                }

                @Override
                public void onPostExecute(View v, Object res) {
                    // The screen closes only on success; a failed save keeps it open with the
                    // user's edits.
                    boolean isSuccess = (boolean) res;
                    if (isSuccess) {
                        ToastUtil.show("设置成功");
                        finish();
                    }
                }
            };
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pwd_clear:
                pwdInput.setText("");
                break;
            case R.id.iv_title_clear:
                titleInput.setText("");
                break;
            case R.id.iv_message_check:
                messageCheckView.setSelected(!messageCheckView.isSelected());
                break;
            case R.id.v_room_take:
                openActivity(LiveTakeFansActivity.class);
                break;
            case R.id.v_out_room_manage:
                openActivity(LiveKickRoomActivity.class);
                break;
            case R.id.v_room_notice:
                // Request code 1 is the one onActivityResult checks. The editor gets the current
                // notice and the title as typed, even if it is not saved yet.
                startActivityForResult(new Intent(activity, LiveEditRoomNoticeActivity.class).putExtra("content", notice).putExtra("title", titleInput.getText().toString()), 1);
                break;
            case R.id.v_room_manage:
                // Only the room owner may open manager settings. roomType is passed as the int
                // extra the manager screen reads.
                if (LiveRoomManager.getInstance().isSelfRoom()) {
                    activity.startActivity(new Intent(activity, LiveRoomManageActivity.class).putExtra("type", TextUtils.isEmpty(roomType) ? 0 : Integer.parseInt(roomType)));
                } else {
                    ToastUtil.show("只有房主才可以设置管理员");
                }
                break;
            case R.id.tv_plain:
                // Choosing the first option needs no permission check and shows no tip.
                micMode = 0;
                plainModeView.setBackgroundResource(R.drawable.shape_purple_round5);
                bearModeView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                break;
            case R.id.tv_bear:

                // For a special tag, only the owner may pick the second option; for any other tag,
                // the owner or a manager may. Each branch keeps its own once-only tip flag. The
                // mode switches right after the dialog is shown and does not wait for the user to
                // close it.
                if (isSpecialTag) {
                    if (!LiveRoomManager.getInstance().isSelfRoom()) {
                        ToastUtil.show("只有房主可选择该模式");
                        return;
                    }
                    if (!AppConfig2.hasShownBearTip()) {
                        AppConfig2.markBearTipShown();
                        new ConfirmDialog(activity, true, "提示", "切换房间模式会将已在麦上的用户下麦", "我知道了").show();
                    }

                } else {
                    if (!LiveRoomManager.getInstance().isSelfRoom() && !LiveRoomManager.getInstance().isManager()) {
                        ToastUtil.show("只有房主或管理员可选择该模式");
                        return;
                    }
                    if (!AppConfig2.hasShownPlainTip()) {
                        AppConfig2.markPlainTipShown();
                        new ConfirmDialog(activity, true, "提示", "切换房间模式会将已在麦上的用户下麦", "我知道了").show();
                    }
                }
                micMode = 1;
                plainModeView.setBackgroundResource(R.drawable.shape_cccccc_round5);
                bearModeView.setBackgroundResource(R.drawable.shape_purple_round5);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves notice unchanged; for request code 1, data is read as soon as
        // the result is OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            notice = data.getStringExtra("content");
        }
    }
}
