package com.qk.durian.module.home.musiccard;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;

public class VoiceJobsTest extends AppTest {
    @Test
    public void v1_voiceTest() throws Exception {
        long uid = loginAs("13700000001", "abc123", "小声");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity jian = launch(VoiceJianActivity.class);
        waitUntil(() -> text(jian, R.id.tv_title).length() > 0);
        System.out.println("JIAN " + shownTexts(jian.getWindow().getDecorView()));
        View mic = jian.findViewById(R.id.iv_voice_song);
        mic.performLongClick();
        waitUntil(() -> jian.findViewById(R.id.pb_voice).getVisibility() == View.VISIBLE);
        File clip = new File(Navigator.getBaseDir() + "/qkbutterfly/audio/record/record_music_" + uid + ".amr");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("#!AMR\n".getBytes());
            out.write(new byte[4000]);
        }
        Thread.sleep(5300);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("REC " + text(jian, R.id.tv_voice_time) + " now " + System.currentTimeMillis() + " uptime " + android.os.SystemClock.uptimeMillis());
        java.lang.reflect.Field f = VoiceJianActivity.class.getDeclaredField("recordStartTime"); f.setAccessible(true);
        java.lang.reflect.Field g = VoiceJianActivity.class.getDeclaredField("recording"); g.setAccessible(true);
        System.out.println("START " + f.get(jian) + " " + g.get(jian) + " " + Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        System.out.println("TOAST " + lastToast());
        waitUntil(() -> "试听".equals(text(jian, R.id.tv_begin_voice)));
        System.out.println("UP " + shownTexts(jian.getWindow().getDecorView()));
        click(jian, R.id.v_voice_begin);
        idle(200);
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        Activity card = next(jian);
        waitUntil(() -> text(card, R.id.tv_music_qizhi).length() > 0);
        System.out.println("CARD " + shownTexts(card.getWindow().getDecorView()));
        screenshot(card, "v1_card");
        assertEquals("5″", text(card, R.id.tv_times));
    }
}
