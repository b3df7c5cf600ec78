/*
 * Chat settings screen for one other user, using uid, name and head from the intent. Four rows
 * share one click handler. Profile and report hand off to Navigator and DialogFactory, while block
 * and clear first ask through a ConfirmDialog. Block (once the server call returns true) and clear
 * both end in removeChat, which deletes the local session and tells MessageManager's listeners.
 */
package com.qk.durian.module.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.BlackListApi;
import unnamed.ChatSessionManager;
import unnamed.ConfirmDialog;
import unnamed.DialogFactory;
import unnamed.ImageLoader;
import unnamed.LoadTask;
import unnamed.MessageManager;
import unnamed.Navigator;
import unnamed.ToastUtil;

/**
 * 私聊页右上角的"更多"（extra uid、name、head）：查看资料、举报、拉黑、清空聊天记录。
 */
public class ChatMoreActivity extends MyActivity implements View.OnClickListener {

    private long uid;
    private String name;
    private String head;

    @Override
    protected boolean parseIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        // Always true, so the page opens even without extras; uid is then 0 and the strings are
        // null.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_chat_more);
    }

    @Override
    protected void initView() {
        setTitleText("聊天设置");
        ImageLoader.loadAvatar((SimpleDraweeView) findViewById(R.id.iv_chat_more_head), head);
        ((TextView) findViewById(R.id.tv_chat_more_name)).setText(name);
        findViewById(R.id.v_chat_more_profile).setOnClickListener(this);
        findViewById(R.id.v_chat_more_report).setOnClickListener(this);
        findViewById(R.id.v_chat_more_black).setOnClickListener(this);
        findViewById(R.id.v_chat_more_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_chat_more_profile:
                Navigator.openProfile(activity, uid, name);
                break;
            case R.id.v_chat_more_report:
                DialogFactory.showRequestDialog(activity, uid);
                break;
            case R.id.v_chat_more_black:
                new ConfirmDialog(activity, true, null, "确认将此人拉黑？", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // LoadTask runs setBlack(uid, true) in doInBackground under the given
                        // progress text. onPostExecute unboxes the result as a boolean, and only
                        // true clears the local chat.
                        new LoadTask(activity, "正在提交拉黑，请稍候...") {
                            @Override
                            protected Object doInBackground() {
                                return BlackListApi.getInstance().setBlack(uid, true);
                            }

                            @Override
                            protected void onPostExecute(View view, Object result) {
                                if ((boolean) result) {
                                    ToastUtil.show("已添加至黑名单");
                                    removeChat();
                                }
                            }
                        };
                    }
                }, true).show();
                break;
            case R.id.v_chat_more_clear:
                new ConfirmDialog(activity, true, null, "确认清空聊天记录？", "取消", "清空", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing makes no server call; only local data is removed.
                        removeChat();
                        ToastUtil.show("已清空");
                    }
                }, true).show();
                break;
        }
    }

    /** 删除与 uid 的会话和消息，打开着的私聊页清空显示，会话列表和红点刷新 */
    private void removeChat() {
        // The session goes first, so the refresh and callbacks that follow already see it gone.
        ChatSessionManager.getInstance().removeSession(uid);
        // An open chat page is reached through chatMessageListener; when it is null there is
        // nothing on screen to refresh.
        if (MessageManager.getInstance().chatMessageListener != null) {
            MessageManager.getInstance().chatMessageListener.refresh();
        }
        MessageManager.getInstance().notifyChatCallback();
        MessageManager.getInstance().dispatchStatus(1);
    }
}
