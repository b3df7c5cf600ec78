/*
 * Runs the four voice-card flows end to end against the shared local server: recording a voice
 * test, playing, sharing and saving one's own card, matching by voice, and acting on a matched
 * user's card. Before every test, permissions are granted and stored cards are cleared; each test
 * then logs in, moves through the screens with the shared helpers and checks both the visible text
 * and the server store. VoiceRulesTest also calls the static helpers here (noCards,
 * allowMicrophone, record, userWithCard), so their setup and timing hold for both classes. The
 * test locks the store with synchronized where app threads may be writing to it.
 */
package com.qk.durian.module.home.musiccard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.Result;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.BaseALLActivity;
import com.qk.durian.main.LauncherActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ApiClient;
import unnamed.NameplateManager;
import unnamed.Navigator;
import unnamed.PrivacyState;
import unnamed.UserSession;
import unnamed.ServerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** V1–V4: the voice test, one's own voice card, find by voice, another user's card. */
public class VoiceJobsTest extends AppTest {

    @Before
    public void microphoneAllowed() {
        // Permissions are granted before any screen opens, so a long press starts recording
        // instead of asking for them.
        allowMicrophone();
        // In v3 and v4 any card left in the store could be picked as the match, so the asserted
        // uid would be wrong.
        noCards();
    }

    /** Cards of earlier tests (same server) would be matches too: each test starts with none. */
    static void noCards() {
        synchronized (server.store) {
            server.store.voiceCards.clear();
        }
    }

    /** The user allowed the microphone and storage (the permission prompt answered yes). */
    static void allowMicrophone() {
        // Both permissions are granted together, because a denial test in VoiceRulesTest answers
        // for two of them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** From the launcher (saved login) through the 我的 tab to one's own profile. */
    static Activity myProfile() throws Exception {
        synchronized (server.store) {   // with an avatar the main screen asks for none first
            server.store.user(UserSession.getUid()).profile.put("head", server.apiUrl() + "files/banner1.png");
        }
        PrivacyState.setAgreed();
        Activity main = next(launch(LauncherActivity.class));
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // Tab index 3 is the profile tab. The click goes to the inner v_main_tab view, and the
        // short idle lets the tab's content appear before v_me_detail is looked up.
        tabs.getChildTabViewAt(3).findViewById(R.id.v_main_tab).performClick();
        idle(100);
        click(main, R.id.v_me_detail);
        return next(main);
    }

    /** One's own card from the profile's voice row (the user has a card). */
    static Activity myCard() throws Exception {
        Activity profile = myProfile();
        // The voice row only becomes visible once the profile has loaded the user's card, so
        // clicking earlier would find it hidden.
        waitUntil(() -> profile.findViewById(R.id.tv_user_sound).getVisibility() == View.VISIBLE);
        click(profile, R.id.tv_user_sound);
        Activity card = next(profile);
        // Non-empty text in tv_music_qizhi is taken as the sign that the card data has loaded.
        waitUntil(() -> text(card, R.id.tv_music_qizhi).length() > 0);
        return card;
    }

    /** A voice card for the logged-in user, made through the app's own upload and update_voice calls. */
    static void recordCard(long uid, int ms) throws Exception {
        // The clip is 4000 zero bytes; the tests check nothing about its content.
        File clip = File.createTempFile("clip", ".amr");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4000]);
        }
        // Uploads through the app's own server call and takes the returned url from the parsed
        // data. updateVoice then makes that url, with a duration of ms milliseconds, the user's
        // card.
        String url = ApiClient.parseData(ServerApi.uploadFile(7, clip, "musics.amr", uid)).getString("url");
        assertTrue(NameplateManager.getInstance().updateVoice(url, ms));
    }

    /** A user with a voice card (logged in as it for a moment) and the given gender. */
    static long userWithCard(String phone, String name, int gender) throws Exception {
        // Each call logs in as the new user, so after several calls the last user made is the one
        // logged in.
        long uid = loginAs(phone, "abc123", name);
        // Gender is stored on the server profile; v3 gives 2 to the expected match and 1 to the
        // others.
        server.store.user(uid).profile.put("gender", gender);
        recordCard(uid, 8000);
        return uid;
    }

    /** Holds the record button, the microphone fills the clip, and after `seconds` the finger lifts at y. */
    static void record(Activity jian, long uid, int seconds, float y) throws Exception {
        View mic = jian.findViewById(R.id.iv_voice_song);
        // A long press starts recording; pb_voice becoming visible is the sign that it has begun.
        mic.performLongClick();
        waitUntil(() -> jian.findViewById(R.id.pb_voice).getVisibility() == View.VISIBLE);
        long start = System.currentTimeMillis();
        // Writes the take file at the path the screen uses for this uid, so a file exists when the
        // screen decides whether to keep the take.
        try (FileOutputStream out = new FileOutputStream(new File(Navigator.getBaseDir()
                + "/qkbutterfly/audio/record/record_music_" + uid + ".amr"))) {
            out.write(new byte[4000]);
        }
        // The screen's clock ticks each second and counts whole seconds of real time: the clock (and its frames,
        // however slow) runs first, then the real time reaches seconds + 0.3 s, then the last tick counts it.
        ShadowLooper.idleMainLooper(seconds * 1000L - 500, TimeUnit.MILLISECONDS);
        Thread.sleep(Math.max(0, start + seconds * 1000L + 300 - System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // For takes of 30 s or more no lift is sent.
        if (seconds < 30) {
            // The lift lands at x 10 and the given y: 10 is on the button, while a negative y such
            // as -40 in VoiceRulesTest is above it, which the screen treats as sliding up.
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        }
        idle(50);
    }

    /** The find page opens the chat with the match 3 s (its clock) after the match arrives, however long that takes. */
    static Activity matchChat(Activity find) {
        // Each poll advances the looper by 100 ms, so the page's 3 s clock keeps running however
        // late the match arrives. Polling stops once any activity start is queued.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return peekStarted(find) != null;
        });
        return next(find);
    }

    static int icon(Activity a, int id) {
        // Gives the resource id the ImageView's drawable was made from, so it can be compared with
        // R.drawable constants.
        return Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String shown(Activity a) {
        // Collects every text shown in the window into one string for contains checks.
        return shownTexts(a.getWindow().getDecorView()).toString();
    }

    @Test
    public void v1_voiceTest() throws Exception {
        long uid = loginAs("13700000001", "abc123", "小声");
        Activity profile = myProfile();
        // A new user has no card, so the profile shows the v_sound_no row, which leads to the
        // voice test.
        waitUntil(() -> profile.findViewById(R.id.v_sound_no).getVisibility() == View.VISIBLE);
        click(profile, R.id.v_sound_no);
        Activity jian = next(profile);
        waitUntil(() -> text(jian, R.id.tv_title).length() > 0);
        // A 5 s take lifted at y 10, on the button, is long enough to be kept.
        record(jian, uid, 5, 10);
        waitUntil(() -> "试听".equals(text(jian, R.id.tv_begin_voice)));
        assertEquals("5″", text(jian, R.id.tv_all_voice_time));
        click(jian, R.id.v_voice_begin);
        waitUntil(() -> {   // the card is saved within the 8 s the screen waits
            synchronized (server.store) {
                return server.store.voiceCards.containsKey(uid);
            }
        });
        // The screen waits 8 s after saving before it moves on to the card, so the looper is
        // advanced by that much.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        Activity card = next(jian);
        waitUntil(() -> text(card, R.id.tv_music_qizhi).length() > 0);
        screenshot(card, "v1_card");
        assertEquals("5″", text(card, R.id.tv_times));
        // The 5 s take is stored as 5000 ms.
        assertEquals(5000, server.store.voiceCards.get(uid).getLong("time"));
    }

    @Test
    public void v2_myVoiceCard() throws Exception {
        long uid = loginAs("13700000002", "abc123", "小卡");
        recordCard(uid, 6000);
        // Every media source reports 6000 ms, the same length recordCard gave the card.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        Activity card = myCard();
        String shareUrl = server.apiUrl() + "soundcard/index.html?uid=" + uid;

        // Clicking the head starts playback: after 2 s the timer shows 2″, and after 5 more
        // seconds, 7 s in all, it stops at the clip's 6″.
        click(card, R.id.iv_head);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("2″", text(card, R.id.tv_times));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("6″", text(card, R.id.tv_times));

        // Clearing the log means shared counts only the lines from these four clicks.
        ShadowLog.clear();
        click(card, R.id.iv_wx);
        click(card, R.id.iv_what);
        click(card, R.id.iv_qq);
        click(card, R.id.iv_wb);
        waitUntil(() -> shared(shareUrl).size() == 4);
        List<String> ways = shared(shareUrl);
        Collections.sort(ways);
        // After sorting, the tags show that two share buttons log through ShareUtils, one through
        // QqShare and one through WeiboShare.
        assertEquals(Arrays.asList("QqShare", "ShareUtils", "ShareUtils", "WeiboShare"), ways);

        click(card, R.id.iv_upload);
        waitUntil(() -> card.findViewById(R.id.v_upload).getVisibility() == View.VISIBLE);
        screenshot(card, "v2_save");
        // The saved image is decoded back to pixels so the QR code in it can be read.
        Bitmap image = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_upload_show)).getDrawable()).getBitmap();
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getPixels(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // zxing's one-code detector misses ~0.5% of valid codes (data that looks like a finder pattern): the multi detector not.
        Result[] codes = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        assertEquals(1, codes.length);
        // Exactly one code is found, and it holds the card's share link.
        assertEquals(shareUrl, codes[0].getText());
        click(card, R.id.v_load_ok);
        assertEquals("保存成功", lastToast());
        // Saving inserts the image into the external MediaStore image collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Shadows.shadowOf(card.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /** The share stand-ins each log the link they were asked to share. */
    private static List<String> shared(String url) {
        // Keeps the tag of every log line ending with the url, in log order, which is why the
        // caller sorts them.
        List<String> tags = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.endsWith(url)) {
                tags.add(item.tag);
            }
        }
        return tags;
    }

    @Test
    public void v3_findByVoice() throws Exception {
        // The logged-in user is the last one made (gender 1); of the two other users only b has
        // gender 2, and b is asserted as the match.
        long b = userWithCard("13700000031", "阿贝", 2);
        userWithCard("13700000033", "阿成", 1);
        userWithCard("13700000032", "阿安", 1);
        Activity card = myCard();
        click(card, R.id.iv_find_friend);
        Activity chat = matchChat(next(card));
        assertTrue(chat instanceof BaseALLActivity);
        assertEquals(b, chat.getIntent().getLongExtra("uid", 0));
        // src is 2 for a chat opened by a voice match; the card's message button in v4 passes 0.
        assertEquals(2, chat.getIntent().getIntExtra("src", 0));
        waitUntil(() -> shown(chat).contains("匹配度"));
        screenshot(chat, "v3_chat");
        // The chat shows the tone stored on the matched user's card.
        assertTrue(shown(chat).contains(server.store.voiceCards.get(b).getString("tone")));
    }

    @Test
    public void v4_otherUsersCard() throws Exception {
        long b = userWithCard("13700000041", "阿贝", 2);
        // a is made last and stays logged in, so a is the viewer and b holds the only other card.
        long a = userWithCard("13700000042", "阿安", 1);
        Activity card = myCard();
        click(card, R.id.iv_find_friend);
        Activity chat = matchChat(next(card));
        waitUntil(() -> shown(chat).contains("匹配度"));
        // iv_left on the match chat opens the matched user's card.
        click(chat, R.id.iv_left);
        Activity other = next(chat);
        waitUntil(() -> text(other, R.id.tv_all_pei).length() > 0);
        JSONObject match = server.store.voiceCards.get(b);
        assertEquals("阿贝", text(other, R.id.tv_user_name));
        assertEquals(match.getString("tone"), text(other, R.id.tv_sound));
        // The three partial scores lose every non-digit and are summed; for example 30%, 25% and
        // 20% give 75, so the total must read 75%.
        int cp = 0;
        for (int id : new int[]{R.id.tv_pei1, R.id.tv_pei2, R.id.tv_pei3}) {
            cp += Integer.parseInt(text(other, id).replaceAll("\\D", ""));
        }
        assertEquals(cp + "%", text(other, R.id.tv_all_pei));

        click(other, R.id.v_user_flower);
        waitUntil(() -> "1".equals(text(other, R.id.tv_flow_num)));
        click(other, R.id.v_user_xie);
        waitUntil(() -> "1".equals(text(other, R.id.tv_xie_num)));
        // match is the store object fetched before the clicks; these reads check its counters
        // after one rose and one slipper.
        assertEquals(1, match.getInt("rose_num"));
        assertEquals(1, match.getInt("slipper_num"));

        // The follow icon switches between its two drawables with each click, and the store's
        // follow relation changes with it.
        assertEquals(R.drawable.ic_card_follow, icon(other, R.id.iv_card_follow));
        click(other, R.id.iv_card_follow);
        waitUntil(() -> icon(other, R.id.iv_card_follow) == R.drawable.ic_card_have_follow);
        assertTrue(server.store.follows(a, b));
        click(other, R.id.iv_card_follow);
        waitUntil(() -> icon(other, R.id.iv_card_follow) == R.drawable.ic_card_follow);
        assertFalse(server.store.follows(a, b));
        screenshot(other, "v4_card");

        click(other, R.id.iv_to_message);
        Activity talk = next(other);
        assertEquals(b, talk.getIntent().getLongExtra("uid", 0));
        assertEquals(0, talk.getIntent().getIntExtra("src", -1));

        click(other, R.id.v_card_more);
        // In the more menu tv_to_teal opens the report reasons. Clicking position 2 picks the
        // third reason, which must add one report aimed at b.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_to_teal);
        ListView reasons = lastDialog().findViewById(R.id.rcv_dialog);
        reasons.performItemClick(null, 2, 2);
        waitUntil(() -> server.store.reports.size() == 1);
        assertEquals(b, server.store.reports.get(0).getLong("des_uid"));

        click(other, R.id.v_card_more);
        // Blocking takes two clicks, the menu entry and then tv_ok in the confirm dialog, after
        // which the store records that a blocks b.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_to_black);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> server.store.blocked(a, b));
        waitUntil(() -> "已添加至黑名单".equals(lastToast()));

    }
}
