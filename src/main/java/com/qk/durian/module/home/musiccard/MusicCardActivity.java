/*
 * Loads the current user's voice card on a background task, then fills the screen with its texts,
 * counting-up numbers, a row of speaker icons and three animated ratio bars. Tapping the avatar
 * plays the card's voice clip through one MediaPlayer, and the isPlaying and prepared flags are
 * shared by the click handler, the player callbacks and the once-a-second tick in handleMessage
 * that shows elapsed seconds. The share buttons send the card link with an avatar bitmap fetched
 * on a pool thread. The upload button renders the whole scroll content into a cached bitmap and
 * shows it in a preview that can be saved. voiceUrl, headUrl and shareText stay null until the
 * card data arrives.
 */
package com.qk.durian.module.home.musiccard;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.VoiceCardInfo;
import com.qk.durian.view.ProgressView;
import com.qk.durian.view.activity.MyActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Scanner;

import unnamed.ThreadPool;
import unnamed.DensityUtil;
import unnamed.ServerApi;
import unnamed.UserSession;
import unnamed.LoadTask;
import unnamed.NameplateManager;
import unnamed.QqShare;
import unnamed.WeiboShare;
import unnamed.ToastUtil;
import unnamed.ImageLoader;
import unnamed.UiUtils;
import unnamed.ConfirmDialog;
import unnamed.ShareUtils;

public class MusicCardActivity extends MyActivity implements View.OnClickListener{
    private View shareUploadView,cardBgView;
    private ImageView uploadButton,againButton,findFriendButton,musicImage,qrLogo,wxButton,whatButton,qqButton,wbButton,backButton,uploadShowImage;
    private TextView nameText,timeText,tuneText,feedbackText1,feedbackText2,feedbackText3,sellText1,sellText2,sellText3,colorText,thingText,userAboutText
            ,charmText,heatText,friendText,friendNameText,friendNuanText;
    private View uploadLayout;
    private ScrollView scrollView;
    private LinearLayout barLayout;
    private ProgressView fanProgress1,fanProgress2,fanProgress3;
    private SimpleDraweeView headView;
    /**
     * Both are built on first use in the upload flow and kept for later taps, so a second upload
     * shows the same capture and the same QR code.
     */
    public Bitmap screenshot,qrBitmap;
    /**
     * Filled from the avatar URL by a pool thread in showCardInfo; share clicks pass whatever it
     * holds at that moment, which is null before the download completes.
     */
    private Bitmap shareBitmap;
    private String from,voiceUrl,headUrl;
    private MediaPlayer player;
    private AnimationDrawable playingAnim;
    /**
     * Set when the user asks for playback, before the clip is prepared; onPrepared reads it to
     * decide whether to start, and the completion listener clears it.
     */
    private boolean isPlaying;
    /**
     * Becomes true in onPrepared and is cleared only when playMusic's error path drops the player;
     * it gates start, pause and stop, which MediaPlayer rejects before preparation.
     */
    private boolean prepared;
    /**
     * Clip length in whole seconds, shown whenever playback is not running.
     */
    private int seconds;
    /**
     * Message code for the playback tick; handleMessage ignores any other code.
     */
    private final int tickWhat=1000;

    private String shareUrl,shareTitle,shareText;
    @Override
    public void handleMessage(Message msg) {
        // Each tick shows the position in whole seconds and re-posts itself one second later while
        // isPlaying holds; at 3450 ms the label reads 3″. Once isPlaying is false the chain stops
        // and the label falls back to the clip length.
        if(msg.what==tickWhat){
            if(player!=null){
                if(isPlaying){
                    timeText.setText(player.getCurrentPosition()/1000+"″");
                    handler.sendEmptyMessageDelayed(tickWhat,1000);
                } else {
                    timeText.setText(seconds+"″");
                }
            }
        }
    }

    @Override
    public boolean parseIntent(Intent intent) {
        from = intent.getStringExtra("from");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_music_card);
        UiUtils.setTransparentStatusBar(this);
    }

    @Override
    public void initView() {
        // The share link is the card's H5 page with the user's uid appended; the QR code and every
        // share button use it.
        shareUrl = ServerApi.buildH5Url("soundcard/index.html")+"?uid="+UserSession.getUid();
        shareTitle = "声鉴卡分享";

        scrollView = (ScrollView) findViewById(R.id.v_scroll);
        shareUploadView = findViewById(R.id.v_share_upload);

        uploadButton = (ImageView) findViewById(R.id.iv_upload);
        nameText = (TextView) findViewById(R.id.tv_name);
        fanProgress1 = (ProgressView) findViewById(R.id.pv_fan_one);
        fanProgress2 = (ProgressView) findViewById(R.id.pv_fan_two);
        fanProgress3 = (ProgressView) findViewById(R.id.pv_fan_three);

        findFriendButton = (ImageView) findViewById(R.id.iv_find_friend);
        againButton = (ImageView) findViewById(R.id.iv_agin);
        barLayout = (LinearLayout) findViewById(R.id.v_bar);
        headView = (SimpleDraweeView) findViewById(R.id.iv_head);
        timeText = (TextView) findViewById(R.id.tv_times);
        tuneText = (TextView) findViewById(R.id.tv_music_qizhi);
        feedbackText1 = (TextView) findViewById(R.id.tv_kui1);
        feedbackText2 = (TextView) findViewById(R.id.tv_kui2);
        feedbackText3 = (TextView) findViewById(R.id.tv_kui3);
        sellText1 = (TextView) findViewById(R.id.tv_sell1);
        sellText2 = (TextView) findViewById(R.id.tv_sell2);
        sellText3 = (TextView) findViewById(R.id.tv_sell3);
        colorText = (TextView) findViewById(R.id.tv_sound_color);
        thingText = (TextView) findViewById(R.id.tv_sound_wu);
        userAboutText = (TextView) findViewById(R.id.tv_about_user);
        charmText = (TextView) findViewById(R.id.tv_user_charm);
        heatText = (TextView) findViewById(R.id.tv_user_heat);
        friendText = (TextView) findViewById(R.id.tv_user_friend);
        friendNameText = (TextView) findViewById(R.id.tv_friend_name);
        friendNuanText = (TextView) findViewById(R.id.tv_friend_nuan);

        musicImage = (ImageView) findViewById(R.id.iv_music);
        qrLogo = (ImageView) findViewById(R.id.iv_ma_loge);

        uploadLayout = findViewById(R.id.v_upload);
        uploadShowImage = (ImageView) findViewById(R.id.iv_upload_show);
        // The iv_music image must be an AnimationDrawable in the layout, or this cast fails; its
        // frames run only while the clip plays.
        playingAnim = (AnimationDrawable) musicImage.getDrawable();

        cardBgView = findViewById(R.id.v_bg_card);
        wxButton = (ImageView) findViewById(R.id.iv_wx);
        whatButton = (ImageView) findViewById(R.id.iv_what);
        qqButton = (ImageView) findViewById(R.id.iv_qq);
        wbButton = (ImageView) findViewById(R.id.iv_wb);
        backButton = (ImageView) findViewById(R.id.iv_back);

        uploadButton.setOnClickListener(this);
        findFriendButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        musicImage.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        whatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wbButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        headView.setOnClickListener(this);

        findViewById(R.id.v_load_dismis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLayout.setVisibility(View.GONE);
            }
        });


        findViewById(R.id.v_load_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs on the UI thread between showing and hiding the loading dialog;
                // screenshot is set by the upload flow, which is also what makes this overlay
                // visible.
                showLoading("","图片保存中..",false);
                ImageLoader.saveImage(activity,screenshot);
                ToastUtil.show("保存成功");
                hideLoading();
                uploadLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        isPlaying = false;

        // The card is fetched off the UI thread. onPostExecute stores the clip and avatar URLs, which
        // playback and QQ sharing use, before filling the views.
        new LoadTask(activity,true) {
            @Override
            public Object doInBackground() {
                return NameplateManager.getInstance().getVoiceCardInfo(UserSession.getUid());
            }

            @Override
            public void onPostExecute(View v, Object s) {
                VoiceCardInfo info = (VoiceCardInfo) s;
                MusicCardActivity.this.voiceUrl = info.url;
                MusicCardActivity.this.headUrl = info.head;
                MusicCardActivity.this.showCardInfo(info);
            }
        };
    }

    /**
     * One decimal with at least one integer digit, so 7.26 shows as 7.3 and 0.04 as 0.0.
     */
    DecimalFormat percentFormat = new DecimalFormat("##0.0");

    /**
     * Counts the label from 0 up to value over two seconds as whole percents, e.g. 0%, 1%, up to
     * 42%.
     */
    private void animatePercent(final TextView textView,int value) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(animation.getAnimatedValue().toString()+"%");
            }
        });
        animator.start();
    }

    /**
     * Counts a label from 0 to value over one second; the animated Float is turned back into a
     * float through its string and formatted with percentFormat.
     */
    private void animateValue(final TextView textView,float value) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, value);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(percentFormat.format(Float.parseFloat(animation.getAnimatedValue().toString()))+"");
            }
        });
        animator.start();
    }

    public void showCardInfo(VoiceCardInfo info) {

        // For status 2 a dialog quoting info.reason replaces the card, and its button opens the
        // recording screen and closes this one. Returning here leaves every card view, shareText
        // and the avatar bitmap unset.
        if(info.status==2){
            ConfirmDialog confirmDialog = new ConfirmDialog(activity,false, "提示", "因涉及【" + info.reason + "】内容，系统已将您的音频删除，请重新录入", "我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(VoiceJianActivity.class);
                    finish();
                }
            }, false);
            confirmDialog.show();
            return;
        }

        // The cast binds to info.time before the division, so a 15300 ms clip gives 15 seconds;
        // the time label uses the same whole-second value.
        seconds = (int) info.time / 1000;
        shareText = "我是" + info.tone+"你呐?";
        ImageLoader.loadImage(headView, info.head);
        nameText.setText(info.name);
        timeText.setText(info.time / 1000 + "″");
        tuneText.setText(info.tone);
        feedbackText1.setText(info.feed_back);
        feedbackText2.setText(info.feed_back1);
        feedbackText3.setText(info.feed_back2);
        animatePercent(sellText1,info.feed_back_ratio);
        animatePercent(sellText2,info.feed_back_ratio1);
        animatePercent(sellText3,info.feed_back_ratio2);
        colorText.setText(info.color);
        thingText.setText(info.thing);
        userAboutText.setText("性格关键词: " + info.nature);
        // charm, heart and friend arrive as strings and must parse as floats, or parseFloat
        // throws.
        animateValue(charmText,Float.parseFloat(info.charm));
        animateValue(heatText,Float.parseFloat(info.heart));
        animateValue(friendText,Float.parseFloat(info.friend));

        // Only src_gender 1 gets the first label pair; every other value, 0 included, gets the
        // second.
        if (info.src_gender == 1) {
            friendNameText.setText("男友力: ");
            friendNuanText.setText("暖心值: ");
        } else {
            friendNameText.setText("女友力: ");
            friendNuanText.setText("香气值: ");
        }

        //初始化小喇叭
        double bar = 0;
        double yesBar = 0;
        // voice_value is read as a number in US format, so a dot is the decimal separator. Its
        // whole part gives that many ic_bar_yes icons and any fraction adds one ic_bar_no icon:
        // 3.5 yields three plus one, 2 yields just two. BigDecimal over Double.toString gives
        // exact fractions, so 3.1 minus 3 is 0.1. An empty value adds no icons.
        if (!TextUtils.isEmpty(info.voice_value)) {
            Scanner scanner = new Scanner(info.voice_value).useLocale(Locale.US);
            bar = scanner.nextDouble();
            BigDecimal bd1 = new BigDecimal(Double.toString(bar));
            BigDecimal bd2 = new BigDecimal(Double.toString((long) bar));

            yesBar = bd1.subtract(bd2).doubleValue();

            if ((long) bar > 0) {
                for (int i = 0; i < (long) bar; i++) {
                    ImageView barImage = new ImageView(activity);
                    barImage.setImageResource(R.drawable.ic_bar_yes);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp(25), DensityUtil.dp(25));
                    layoutParams.rightMargin = DensityUtil.dp(5);
                    barImage.setLayoutParams(layoutParams);
                    barLayout.addView(barImage);
                }
            }
            if (yesBar > 0) {
                ImageView barImage = new ImageView(activity);
                barImage.setImageResource(R.drawable.ic_bar_no);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp(25), DensityUtil.dp(25));
                layoutParams.rightMargin = DensityUtil.dp(5);
                barImage.setLayoutParams(layoutParams);
                barLayout.addView(barImage);
            }
        }
        // The avatar bitmap for sharing is downloaded on a pool thread so the UI thread is not
        // held up by the fetch.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                shareBitmap = ImageLoader.loadBitmap(info.head);
            }
        });

        // Each feedback ratio is a percent scaled onto a 0 to 75 range before DensityUtil.dp
        // converts it for the bar; 40 gives 0.4 × 75 = 30, and the int cast drops fractions, so 33
        // gives 24.
        double progress1 = (double) info.feed_back_ratio / 100;
        double progress2 = (double) info.feed_back_ratio1 / 100;
        double progress3 = (double) info.feed_back_ratio2 / 100;
        double maxPause1 = (double) 75;
        double maxPause2 = (double) 75;
        double maxPause3 = (double) 75;
        int f1 = (int) (progress1 * maxPause1);
        int f2 = (int) (progress2 * maxPause2);
        int f3 = (int) (progress3 * maxPause3);

        //初始化反馈比例进度条
        fanProgress1.setColors(new int[]{Color.parseColor("#b5f5ddff"), Color.parseColor("#b5c8a5fb"), Color.parseColor("#b59a6df7")});
        fanProgress1.setRadius(DensityUtil.dp(3));
        fanProgress1.setProgress(DensityUtil.dp(f1));
        fanProgress1.setDuration(2000);
        fanProgress1.startProgress();

        fanProgress2.setColors(new int[]{Color.parseColor("#b5fff0ce"), Color.parseColor("#b5ffcbda"), Color.parseColor("#b5ffa6e5")});
        fanProgress2.setRadius(DensityUtil.dp(3));
        fanProgress2.setProgress(DensityUtil.dp(f2));
        fanProgress2.setDuration(2000);
        fanProgress2.startProgress();

        fanProgress3.setColors(new int[]{Color.parseColor("#b5b5ffe8"), Color.parseColor("#b55bd8de"), Color.parseColor("#b500b0d3")});
        fanProgress3.setRadius(DensityUtil.dp(3));
        fanProgress3.setProgress(DensityUtil.dp(f3));
        fanProgress3.setDuration(2000);
        fanProgress3.startProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each of the three share buttons shows a loading dialog and makes the share call on a
            // worker thread; hideLoading may be called from that thread.
            case R.id.iv_wx: {
                showLoading(null, "请稍候...", false);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ShareUtils.share(activity, 3, UserSession.getUid(), null, shareUrl, shareBitmap, shareTitle, shareText, false);
                    }
                });
            }
            break;
            case R.id.iv_wb:{
                showLoading(null, "请稍候...", false);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The Weibo text joins title and shareText with a full-width comma and
                        // appends a topic tag.
                        WeiboShare.share(activity, 3, null, shareUrl, shareBitmap, shareTitle + "，" + shareText + "#蓝鲸电台#");
                    }
                });
            }
            break;
            case R.id.iv_what:{
                showLoading(null, "请稍候...", false);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Unlike iv_wx, the joined title and text go in the title slot, the text
                        // slot is empty and the last flag is true.
                        ShareUtils.share(activity, 3, UserSession.getUid(), null, shareUrl, shareBitmap, shareTitle + "，" + shareText,"", true);
                    }
                });
            }
            break;
            case R.id.iv_qq: {
                // Called directly on the UI thread, passing headUrl rather than shareBitmap.
                QqShare.share(3, UserSession.getUid(), null, activity, shareUrl, shareTitle, shareText, headUrl, null);
            }
            break;
            case R.id.iv_back:{
                finish();
            }
            break;
            case R.id.iv_upload:{
                showLoading("", "获取图片中...", false);
                // The share strip is shown and the navigation buttons hidden so the capture holds
                // the QR code but no buttons; the same views are switched back once the capture is
                // done.
                shareUploadView.setVisibility(View.VISIBLE);
                againButton.setVisibility(View.GONE);
                findFriendButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                if(qrBitmap == null) {
                    // Made once at 480 by 480 with the center logo decoded from resources, then
                    // reused.
                    qrBitmap = ImageLoader.createQrCode(shareUrl, 480, 480, BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_center_logo));
                }
                qrLogo.setImageBitmap(qrBitmap);
                // Going to a pool thread and straight back to the UI thread runs the capture in a
                // later UI message rather than inside this click, after the visibility changes
                // above.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first capture is kept; later taps show it again even if
                                // the card has changed since.
                                if(screenshot == null) {
                                    screenshot = captureScrollView(scrollView);
                                }

                                uploadLayout.setVisibility(View.VISIBLE);
                                uploadShowImage.setImageBitmap(screenshot);

                                hideLoading();
                                shareUploadView.setVisibility(View.GONE);
                                againButton.setVisibility(View.VISIBLE);
                                findFriendButton.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.VISIBLE);

                            }
                        });
                    }
                });
            }
            break;
            case R.id.iv_agin:{
                activity.openActivity(VoiceJianActivity.class);
            }
            break;
            case R.id.iv_find_friend:{
                activity.openActivity(MusicFindActivity.class);
            }
            break;
            case R.id.iv_head:{
                // Pausing leaves the player prepared so the next tap resumes it, and the label
                // goes back to the clip length; the tick chain ends by itself because isPlaying is
                // now false.
                if (isPlaying) {
                    isPlaying = false;
                    pauseMusic();
                    playingAnim.stop();
                    timeText.setText(seconds+"″");
                } else {
                    // isPlaying is set before playMusic so onPrepared knows to start the clip;
                    // playMusic's error path clears it, which is why the animation start checks it
                    // again.
                    isPlaying = true;
                    playMusic(voiceUrl);
                    handler.sendEmptyMessage(tickWhat);
                    if (isPlaying) playingAnim.start();
                }

            }
            break;
        }
    }

    /**
     * Sums the heights of the scroll view's children to get the full content height rather than
     * the visible height, then draws the view into a bitmap of that size. RGB_565 uses two bytes
     * per pixel, so a 1080 × 3000 capture takes about 6.5 MB. The view must already be laid out: a
     * width or summed height of 0 makes createBitmap throw.
     */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        Bitmap bitmap = null;
        int h=0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h+=scrollView.getChildAt(i).getHeight();
        }
        // 创建对应大小的bitmap
        bitmap=Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }


    @Override
    public void onBackClick(boolean doubleBack) {
        // Only the double-back case acts: an open preview overlay is closed first, and a later
        // back with no overlay finishes the activity.
        if(doubleBack){
            System.out.println("hfhhfhfhf"+uploadLayout.getVisibility());
            if(uploadLayout.getVisibility()==View.VISIBLE){
                uploadLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // stop is only valid on a prepared player, so it is skipped otherwise; reset and release
        // then free the player in any state, and clearing the field keeps later calls off the
        // released object.
        if (player != null) {
            if (prepared) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public void playMusic(String url) {
        try {
            // A new player is built only when none exists: it gets its listeners and the clip URL
            // at half volume, and prepareAsync means the start happens later in onPrepared. The
            // url is read only here. With an existing prepared player the call just resumes it, or
            // restarts it after completion; with an unprepared one it leaves starting to
            // onPrepared.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        isPlaying = false;
                        if(playingAnim != null){
                            playingAnim.stop();
                        }
                        // A source that failed to load ends here too; the next tap loads it again.
                        if (!prepared) {
                            player.release();
                            player = null;
                        }
                    }
                });
                // The clip is prepared off the UI thread and starts once ready, unless paused
                // meanwhile.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        prepared = true;
                        if (isPlaying) {
                            mediaPlayer.start();
                        }
                    }
                });
                if (player.isPlaying()) {
                    player.stop();
                }
                    player.reset();
                    player.setDataSource(url);
                    player.setVolume(0.5f, 0.5f);
                    player.prepareAsync();
            }
            if (prepared) player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
            prepared = false;
            isPlaying = false;
        }
    }

    public void pauseMusic() {
        // Before preparation there is nothing to pause; the caller has set isPlaying to false,
        // which keeps onPrepared from starting the clip.
        if (prepared) {
            player.pause();
        }
    }
}
