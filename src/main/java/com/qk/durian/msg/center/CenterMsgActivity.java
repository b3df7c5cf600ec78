/*
 * Lists one kind of notice and opens what each notice points to. initData passes the ListView and
 * type to showNotices. showNotices picks the stored message list, sets a NoticeAdapter over it and
 * wires clicks to jump. It then clears that session's unread count and dispatches a status update.
 * jump turns a notice into the JSON shape of JumpGsonInfo and lets JumpManager act on it.
 */
package com.qk.durian.msg.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qk.durian.R;
import com.qk.durian.gson.JumpGsonInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

import org.json.JSONObject;

import unnamed.BaseListAdapter;
import unnamed.ChatSessionManager;
import unnamed.JumpManager;
import unnamed.JumpMessage;
import unnamed.MessageManager;
import unnamed.MessageStore;
import unnamed.TimeUtils;

/**
 * 通知列表：extra type 1 为系统消息（会话 10000），2 为榴莲消息（会话 10001）。打开即清除其未读数，点一条按其跳转。
 */
public class CenterMsgActivity extends MyActivity {

    private int type;
    private ListView listView;

    @Override
    protected boolean parseIntent(Intent intent) {
        // Without the extra, type defaults to 1, the system messages. Any other value is treated
        // as the second kind for the title, the list and the session id.
        type = intent.getIntExtra("type", 1);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_center_msg);
    }

    @Override
    protected void initView() {
        setTitleText(type == 1 ? "系统消息" : "榴莲消息");
        listView = (ListView) findViewById(R.id.lv_center_msg);
    }

    @Override
    protected void initData() {
        showNotices(activity, listView, type);
    }

    /** 在 listView 中列出 type 的通知并清除其未读数（MessageSettingDialog 也用） */
    public static void showNotices(final MyActivity activity, ListView listView, int type) {
        // The click listener reads the same list instance the adapter shows, so a clicked position
        // matches the notice on screen.
        final List<JumpMessage> notices = type == 1 ? MessageStore.getCenterMessages() : MessageStore.getDieMessages();
        listView.setAdapter(new NoticeAdapter(activity, notices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jump(activity, notices.get(position));
            }
        });
        // The unread count is cleared as soon as the list is shown, whether or not any notice is
        // tapped.
        ChatSessionManager.getInstance().clearUnread(type == 1 ? 10000L : 10001L);
        MessageManager.getInstance().dispatchStatus(1);
    }

    /** jumpType 3 网页（jumpValue 为 url），5 个人资料、6 直播间（jumpValue 为 uid），7 签到，交给 JumpManager */
    private static void jump(MyActivity activity, JumpMessage notice) {
        try {
            // Only jump types 3, 5 and 6 get a nested object; any other type, such as 7, is sent
            // with just its type. For example, type 5 with jumpValue v becomes {type:5,
            // user:{uid:v}}.
            JSONObject json = new JSONObject().put("type", notice.jumpType);
            if (notice.jumpType == 3) {
                json.put("web", new JSONObject().put("url", notice.jumpValue));
            } else if (notice.jumpType == 5) {
                json.put("user", new JSONObject().put("uid", notice.jumpValue));
            } else if (notice.jumpType == 6) {
                json.put("live", new JSONObject().put("uid", notice.jumpValue));
            }
            JumpManager.getInstance().handleJump(activity, new Gson().fromJson(json.toString(), JumpGsonInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class NoticeAdapter extends BaseListAdapter {
        private final List<JumpMessage> notices;

        NoticeAdapter(MyActivity activity, List<JumpMessage> notices) {
            // activity is inherited from BaseListAdapter and is used below to inflate the rows.
            this.activity = activity;
            this.notices = notices;
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just the list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. All three text fields are set again below, so no stale
            // text remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_center_msg, parent, false);
            }
            JumpMessage notice = notices.get(position);
            ((TextView) convertView.findViewById(R.id.tv_notice_time)).setText(TimeUtils.formatTime(notice.time));
            ((TextView) convertView.findViewById(R.id.tv_notice_text)).setText(notice.text);
            ((TextView) convertView.findViewById(R.id.tv_notice_tail)).setText(notice.tail);
            return convertView;
        }
    }
}
