/*
 * Hosts one fragment in a single container and finishes once that fragment leaves the back stack.
 * parseIntent reads "type"; initView then reuses the fragment the manager restored or builds one
 * for that type. The new fragment is added to the back stack so a back-stack listener can end the
 * activity. Activity results and back clicks are passed to the hosted page: results go through
 * MessageManager's listener for chat, and back goes to the fragment itself.
 */
package com.qk.durian.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.BaseFragment;
import unnamed.ChatFragment;
import unnamed.InviteFragment;
import unnamed.MessageManager;
import unnamed.VoiceFriendFragment;

/**
 * 承载单个页面的容器。int extra "type"：1 邀请声友（任务跳转 1），2 声友团（任务跳转 6），
 * 3 私聊（Navigator.openChat，另带 uid、name、head、src）。页面出栈后本页随之关闭。
 */
public class BaseALLActivity extends MyActivity {

    public static final int TYPE_CHAT = 3;

    private int type;
    private BaseFragment fragment;

    @Override
    protected boolean parseIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
        // Only 1, 2 and TYPE_CHAT pass. A missing extra gives 0, which fails.
        return type >= 1 && type <= TYPE_CHAT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_base_all);
    }

    @Override
    protected void initView() {
        final FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the page.
        fragment = (BaseFragment) fm.findFragmentById(R.id.container);
        if (fragment == null) {
            switch (type) {
                case 1:
                    fragment = new InviteFragment();
                    break;
                case 2:
                    fragment = new VoiceFriendFragment();
                    break;
                // Any type other than 1 and 2 lands here and builds the chat page from the uid,
                // name, head and src extras. Missing extras arrive as 0 or null.
                default:
                    Intent intent = getIntent();
                    fragment = ChatFragment.newInstance(intent.getLongExtra("uid", 0), intent.getStringExtra("name"),
                            intent.getStringExtra("head"), 1, intent.getIntExtra("src", 0));
                    break;
            }
            // Putting the first page on the back stack makes the entry count 1. Popping it brings
            // the count to 0, which the listener below turns into finish().
            fm.beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
        }
        // Ties the activity's lifetime to the page: at zero entries nothing is left to show.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fm.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
    }

    /** 私聊的拍照（100）、相册（200）结果由本页收到，交给私聊页 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (type == TYPE_CHAT && MessageManager.getInstance().activityResultListener != null) {
            MessageManager.getInstance().activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 返回交给页面：私聊先收起表情面板，再关闭本页；其余页面出栈 */
    @Override
    public void onBackClick(boolean finishAll) {
        // fragment is null only before initView has run. In that case there is no page to ask, so
        // back just closes.
        if (fragment != null) {
            fragment.onBackClick(finishAll);
        } else {
            finish();
        }
    }
}
