/*
 * Shows a matching screen: three note icons animate around the user's avatar while a radar view
 * scans, the third icon half a second after the others. In the background it asks NameplateManager
 * for a ThawTipInfo, and three seconds after the answer it opens a chat with the returned user and
 * closes itself. ChatUtils.inFindPage is raised in initData and lowered in onRelease, which also
 * stops the radar scan.
 */
package com.qk.durian.module.home.musiccard;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.ThawTipInfo;
import com.qk.durian.view.RadarView;
import com.qk.durian.view.activity.MyActivity;

import unnamed.UserSession;
import unnamed.Navigator;
import unnamed.LoadTask;
import unnamed.NameplateManager;
import unnamed.ChatUtils;
import unnamed.ImageLoader;
import unnamed.UiUtils;

public class MusicFindActivity extends MyActivity {

    private ImageView musicIcon1,musicIcon2,musicIcon3;
    private SimpleDraweeView avatarView;
    private RadarView radarView;
    private Animation anim1,anim2,anim3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setTransparentStatusBar(this);
        setContentLayout(R.layout.activity_music_find);
    }

    @Override
    public void initView() {
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_head);
        musicIcon1 = (ImageView) findViewById(R.id.iv_m1);
        musicIcon2 = (ImageView) findViewById(R.id.iv_m2);
        musicIcon3 = (ImageView) findViewById(R.id.iv_m3);
        anim1 = AnimationUtils.loadAnimation(activity, R.anim.anim_find_music);
        anim2 = AnimationUtils.loadAnimation(activity, R.anim.anim_find_music1);
        // The third icon loads its own Animation from the same resource as the first, so the two
        // can run on different timings.
        anim3 = AnimationUtils.loadAnimation(activity, R.anim.anim_find_music);
        musicIcon1.startAnimation(anim1);
        musicIcon2.startAnimation(anim2);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                musicIcon3.startAnimation(anim3);
            }
        },500);

        ImageLoader.loadImage(avatarView, UserSession.getUser().head);
        radarView = (RadarView) findViewById(R.id.v_round);
        radarView.startScan();
    }

    @Override
    public void initData() {
        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new LoadTask(activity,false) {
            @Override
            public Object doInBackground() {
                return NameplateManager.getInstance().getThawTipInfo(0L,1);
            }

            @Override
            public void onPostExecute(View v, Object s) {
                final ThawTipInfo info = (ThawTipInfo) s;
                // The three-second delay keeps the scanning screen up before the chat opens; a
                // null result leaves the user on this screen with the radar still running.
                MusicFindActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(info != null){
                            Navigator.openChat(MusicFindActivity.this.activity,info.des_uid,info.des_name,info.des_head, 2);
                            MusicFindActivity.this.finish();
                        }
                    }
                },3000);
            }
        };
        ChatUtils.inFindPage = true;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        ChatUtils.inFindPage = false;
        if(radarView != null){
            radarView.stopScan();
        }
    }
}
