/*
 * Checks the conditions around voice recording and voice cards, reusing VoiceJobsTest's helpers
 * and the same shared local server. It covers takes that are too short or cancelled by sliding up,
 * a refused permission, recording while inside a room, a staff member deleting a card with an
 * operation code as seen by staff, other users and the owner, and a find page with no match.
 * Stored cards are cleared before each test so that leftover cards cannot become matches.
 */
package com.qk.durian.module.home.musiccard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.qk.durian.AppTest;
import com.qk.durian.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import localserver.Store;
import unnamed.AccountApi;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the voice jobs: what a take must be to be kept, when recording is refused, staff removal, no match. */
public class VoiceRulesTest extends AppTest {

    @Before
    public void noCards() {
        VoiceJobsTest.noCards();
    }

    private Activity voiceTest() {
        // Opens the voice-test screen directly and waits for its title, which shows the screen has
        // loaded.
        Activity jian = launch(VoiceJianActivity.class);
        waitUntil(() -> text(jian, R.id.tv_title).length() > 0);
        return jian;
    }

    @Test
    public void takesUnder5sOrSlidUpAreDropped() throws Exception {
        long uid = loginAs("13710000001", "abc123", "短短");
        VoiceJobsTest.allowMicrophone();
        Activity jian = voiceTest();
        // Counts the stored files so the test can show afterwards that a dropped take uploaded
        // nothing.
        int files = server.store.files.size();
        File clip = new File(Navigator.getBaseDir() + "/qkbutterfly/audio/record/record_music_" + uid + ".amr");

        // Three seconds is under the 5 s minimum, so the take is refused with a toast and its file
        // is deleted.
        VoiceJobsTest.record(jian, uid, 3, 10);
        assertEquals("录制时间太短", lastToast());
        assertFalse(clip.exists());

        // Six seconds is long enough, but lifting at y -40, above the button, cancels the take:
        // the file goes, the button reads 录制 again, and no file is uploaded.
        VoiceJobsTest.record(jian, uid, 6, -40);
        assertFalse(clip.exists());
        idle(300);
        assertEquals("录制", text(jian, R.id.tv_begin_voice));
        assertEquals(View.GONE, jian.findViewById(R.id.v_voice_ok).getVisibility());
        assertEquals(files, server.store.files.size());
    }

    @Test
    public void refusedMicrophoneMeansNoRecording() throws Exception {
        // No permissions are granted in this test, so the long press asks for them instead of
        // recording.
        loginAs("13710000006", "abc123", "无麦");
        Activity jian = voiceTest();
        jian.findViewById(R.id.iv_voice_song).performLongClick();
        idle(300);
        assertEquals(View.GONE, jian.findViewById(R.id.pb_voice).getVisibility());
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(jian).getLastRequestedPermission();
        // Answers the screen's own request with a denial for both requested permissions.
        jian.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请在设置中开启录音和存储权限", lastToast());
    }

    @Test
    public void noRecordingInsideARoom() throws Exception {
        long uid = loginAs("13710000002", "abc123", "在房");
        synchronized (server.store) {
            // The user gets a room keyed by their uid and joins it, under the store lock, so the
            // screen finds them inside a room.
            server.store.rooms.put(uid, new org.json.JSONObject().put("uid", uid).put("title", "房间"));
            server.store.joinRoom(uid, uid);
        }
        VoiceJobsTest.allowMicrophone();
        Activity jian = voiceTest();
        jian.findViewById(R.id.iv_voice_song).performLongClick();
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing());
        assertTrue(shownTexts(lastDialog().getWindow().getDecorView()).contains("当前正在房间内，需要先退出房间再进行声音录制哦"));
        assertEquals(View.GONE, jian.findViewById(R.id.pb_voice).getVisibility());
    }

    /** Staff removes a card with the operation code: a wrong code changes nothing; then the card is gone for all. */
    @Test
    public void staffRemovesACardWithTheCode() throws Exception {
        long owner = VoiceJobsTest.userWithCard("13710000003", "被删", 2);
        Store.User staff = server.addUser("13710000004", "abc123", "超管");
        // Staff rights and the code are set on the server's user record before staff logs in.
        staff.isSuper = true;
        staff.superCode = "2468";
        // loginByType gives 1 when the login succeeds.
        assertEquals(1, AccountApi.getInstance().loginByType(5, "13710000004", "abc123", null));
        Activity card = cardOf(owner);

        // A wrong code leaves the card's status at 1 and the screen open.
        removeWithCode(card, "1357");
        waitUntil(() -> "操作码错误".equals(lastToast()));
        assertEquals(1, server.store.voiceCards.get(owner).getInt("status"));
        assertFalse(card.isFinishing());

        removeWithCode(card, "2468");
        waitUntil(() -> "该音频已删除".equals(lastToast()));
        assertTrue(card.isFinishing());

        // Once the card is deleted, opening it again shows the deleted toast and closes the screen
        // at once.
        Activity again = cardOf(owner);
        waitUntil(() -> "该用户音频已被删除".equals(lastToast()));
        assertTrue(again.isFinishing());

        // The owner logs in and opens their own card, which reports the deletion; confirming sends
        // them to the voice-test screen to record again.
        assertEquals(1, AccountApi.getInstance().loginByType(5, "13710000003", "abc123", null));
        Activity mine = launch(MusicCardActivity.class);
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing() && shownTexts(lastDialog().getWindow().getDecorView())
                .contains("因涉及【违规】内容，系统已将您的音频删除，请重新录入"));
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        assertEquals(VoiceJianActivity.class.getName(),
                Shadows.shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity cardOf(long uid) {
        // Builds the card screen for from_uid, runs it through setup, then idles 300 ms so it can
        // load.
        Activity card = Robolectric.buildActivity(UserMusicCardActivity.class,
                new Intent().putExtra("from_uid", uid)).setup().get();
        idle(300);
        return card;
    }

    private static void removeWithCode(Activity card, String code) {
        click(card, R.id.v_card_more);
        Dialog more = lastDialog();
        // For staff, the menu entry in the tv_to_teal spot reads 删除 instead of a report entry.
        assertEquals("删除", ((android.widget.TextView) more.findViewById(R.id.tv_to_teal)).getText().toString());
        click(more.getWindow().getDecorView(), R.id.tv_to_teal);
        ((EditText) lastDialog().findViewById(R.id.et_content)).setText(code);
        // The first tv_ok sends the code from the input dialog; the second is clicked on whichever
        // dialog is newest at that moment.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
    }

    @Test
    public void noMatchKeepsTheRadarOn() throws Exception {
        // The only card belongs to the logged-in user, so there is no one to match. After 3 s the
        // page has started nothing and is still open.
        VoiceJobsTest.userWithCard("13710000005", "独自", 1);
        Activity find = launch(MusicFindActivity.class);
        waitUntil(() -> "暂时没有匹配到合适的声音，稍后再试".equals(lastToast()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(find).getNextStartedActivity());
        assertFalse(find.isFinishing());
    }
}
