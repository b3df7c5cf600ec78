/*
 * Wraps one Agora RtcEngine in static state for a live audio room. init creates the engine once
 * and installs an event handler. enterRoom joins the channel as audience, callIn and callOut
 * switch the client role, and startPush and stopPush add and remove CDN publish URLs. Join, leave
 * and role changes keep transcodingUsers in step, and that list is pushed into the shared
 * LiveTranscoding config once startPush or getTranscodingConfig has created it. Volume callbacks
 * record per-user timestamps for isUserSpeaking, and the mixing-finished callback drives looping
 * or advancing through VoiceState.musicList. init must succeed before enterRoom, which uses the
 * engine without a null check.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qk.durian.R;

import io.agora.rtc.Constants;
import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 直播间房间引擎
 */
public class LiveAgoraEngine {

    // App ID
    public static String appId;
    // 音频配置
    public static int audioProfile;
    // 用户token令牌
    public static String token;
    // 本地用户id
    public static int localUid;
    // 频道名称
    public static String channelName;
    // 推流地址
    public static List<String> pushUrls;
    // 转码用户
    public static ArrayList<LiveTranscoding.TranscodingUser> transcodingUsers;

    /**
     * 混音播放结束API回调
     */
    public static MixingFinishedListener mixingListener;

    /**
     * 回调
     */
    public interface MixingFinishedListener {
        /**
         * Called from onAudioMixingFinished when set, replacing both the replay of the current
         * track and the advance to the next one.
         */
        void onFinished();
    }

    // 上下文
    private static Context appContext;
    // 声网接口
    private static RtcEngine rtcEngine;
    // 直播回调
    private static LiveEngineListener engineListener;
    // 音频特效管理器
    private static IAudioEffectManager audioEffectManager;
    // 引擎是否初始化
    private static boolean initialized;
    // 转码配置
    private static LiveTranscoding transcodingConfig;
    // 声网获取说话人状态
    private static Map<Integer, Long> volumeTimestamps;
    // 是否已加入频道
    private static boolean inRoom;

    /**
     * 调用权限
     *
     * @param activity 当前上下文
     * @return 判断结果
     */
    public static boolean checkPermissions(Activity activity) {
        // 判断当前版本号
        if (Build.VERSION.SDK_INT >= 23) {
            // Only permissions not yet granted are collected; below API 23 they are granted at
            // install time, so the method returns true at once.
            List<String> permissions = new ArrayList<>();
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.WAKE_LOCK)) {
                permissions.add(Manifest.permission.WAKE_LOCK);
            }
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            // Only missing permissions are requested, with request code 7, and false tells the
            // caller to wait for the activity's permission result. True means all five are already
            // granted.
            if (permissions.size() > 0) {
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 7);
                return false;
            }
        }
        return true;
    }

    private static void logResult(String key, int result) {
        // A result of 0 is logged as "success"; any other code is appended to "error", so -2
        // becomes "error-2".
        String str = result == 0 ? "success" : "error" + result;
        Logger.log("LiveAgora", key + " : " + str);
    }

    /**
     * 引擎初始化
     *
     * @param context 上下文
     * @param msgCall 后期消息回调
     */
    public synchronized static void init(Context context, LiveEngineListener msgCall) {
        // Safe to call repeatedly: music state, mixingListener and transcodingUsers are reset on
        // every call, even when the engine already exists, so earlier mix entries are dropped.
        Logger.log("LiveAgora", "init start");
        VoiceState.singleLoop = false;
        // Uses the same reset value as stopMusic, so a fresh init and a stopped player look alike.
        VoiceState.currentIndex = -10;
        VoiceState.currentMusic = null;
        VoiceState.volume = 20;
        VoiceState.playing = false;
        VoiceState.musicList = null;
        mixingListener = null;
        // The application context is kept so that this static field does not hold on to the
        // calling activity.
        appContext = context.getApplicationContext();
        transcodingUsers = new ArrayList<LiveTranscoding.TranscodingUser>(1);
        // A null listener keeps whichever listener was set before.
        if (msgCall != null) LiveAgoraEngine.engineListener = msgCall;
        // The engine is created only once; later calls just log and report the current initialized
        // flag.
        if (initialized) {
            Logger.log("LiveAgora", "init angin");
        } else {
            try {
                // A preset appId wins; otherwise ApiClient.devMode picks between the two built-in
                // IDs.
                if (TextUtils.isEmpty(appId)) {
                    appId = ApiClient.devMode ? "YOUR_AGORA_DEV_APP_ID" : "YOUR_AGORA_APP_ID";
                }
                Logger.log("LiveAgora", "init start appId " + appId);
                rtcEngine = RtcEngine.create(appContext, appId, new IRtcEngineEventHandler() {

                    @Override
                    public void onConnectionLost() {
                        Logger.log("LiveAgora", "onConnectionLost");
                        // Recovery after a lost connection is handed to MicController.
                        MicController.reconnect();
                    }

                    @Override
                    public void onConnectionInterrupted() {
                        Logger.log("LiveAgora", "onConnectionInterrupted");
                    }

                    @Override
                    public void onConnectionBanned() {
                        Logger.log("LiveAgora", "onConnectionBanned");
                    }

                    @Override
                    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                        Logger.log("LiveAgora", "===onJoinChannelSuccess 加入频道回调: " + uid + " " + elapsed);
                        // The local uid goes into transcodingUsers here, but the config is not
                        // resent; startPush sends the list when pushing begins.
                        addUser(uid);
                    }

                    @Override
                    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                        Logger.log("LiveAgora", "onRejoinChannelSuccess : " + uid + " " + elapsed);
                    }

                    @Override
                    public void onWarning(int warn) {
                        Logger.log("LiveAgora", "onWarning : " + warn);
                    }

                    @Override
                    public void onError(int err) {
                        Logger.log("LiveAgora", "onError : " + err);
                    }

                    @Override
                    public void onLeaveChannel(RtcStats stats) {
                        Logger.log("LiveAgora", "onLeaveChannel : " + stats.users);
                    }

                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        Logger.log("LiveAgora", "====onUserJoined 远端用户/主播加入当前频道回调: " + uid + " " + elapsed);
                        // Remote joins change the mix only once a transcoding config exists; the
                        // whole user list is then resent with setLiveTranscoding.
                        if (transcodingConfig != null) {
                            addUser(uid);
                            transcodingConfig.setUsers(transcodingUsers);
                            rtcEngine.setLiveTranscoding(transcodingConfig);
                        }
                    }

                    @Override
                    public void onUserOffline(int uid, int reason) {
                        Logger.log("LiveAgora", "====onUserOffline 远端用户/主播离开当前频道回调: " + uid + " " + reason);
                        if (transcodingConfig != null) {
                            // removeUser drops every entry with this uid, and the reduced list is
                            // resent the same way.
                            removeUser(uid);
                            transcodingConfig.setUsers(transcodingUsers);
                            rtcEngine.setLiveTranscoding(transcodingConfig);
                        }
                    }

                    @Override
                    public void onUserMuteAudio(int uid, boolean muted) {
                        Logger.log("LiveAgora", "onUserMuteAudio : " + uid + " " + muted);
                    }

                    @Override
                    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                        // Arrives about every 300 ms (see enableAudioVolumeIndication). Only
                        // speakers with volume above 0 are stamped, and uid 0 is stored under
                        // localUid. Nothing is recorded until enterRoom has created the map and
                        // while a listener is set.
                        if (speakers == null) return;
                        if (engineListener != null && volumeTimestamps != null) {
                            for (AudioVolumeInfo info : speakers) {
                                if (info != null && info.volume > 0)
                                    volumeTimestamps.put(info.uid == 0 ? localUid : info.uid, System.currentTimeMillis());
                            }
                        }
                    }

                    @Override
                    public void onActiveSpeaker(int uid) {
                        Logger.log("LiveAgora", "onActiveSpeaker : " + uid);
                    }

                    @Override
                    public void onClientRoleChanged(int oldRole, int newRole) {
                        Logger.log("LiveAgora", "onClientRoleChanged : " + oldRole + " " + newRole);
                    }

                    @Override
                    public void onStreamPublished(String url, int error) {
                        super.onStreamPublished(url, error);
                        Logger.log("LiveAgora", "onStreamPublished : " + url + " " + error);
                    }

                    @Override
                    public void onStreamUnpublished(String url) {
                        Logger.log("LiveAgora", "onStreamUnpublished : " + url);
                    }

                    @Override
                    public void onAudioMixingFinished() {
                        System.out.println("======播放结束");
                        // When a track ends, a set mixingListener always takes over. Otherwise
                        // single-loop mode replays the current path and normal mode moves to the
                        // next track.
                        if (VoiceState.singleLoop) {
                            if (mixingListener != null) {
                                mixingListener.onFinished();
                            } else {
                                playMusic(VoiceState.currentMusic.getPath());
                            }
                        } else {
                            if (mixingListener != null) {
                                mixingListener.onFinished();
                            } else {
                                nextMusic();
                            }
                        }
                    }
                });
                // Volume reports come every 300 ms with a smoothing factor of 3; isUserSpeaking's
                // 500 ms window is tuned to this interval.
                rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                rtcEngine.enableAudioVolumeIndication(300, 3);
                // initialized becomes true only if creation and setup throw nothing; on an
                // exception rtcEngine is nulled and onInit reports false.
                initialized = true;
                audioEffectManager = rtcEngine.getAudioEffectManager();
            } catch (Exception e) {
                e.printStackTrace();
                rtcEngine = null;
            }
            Logger.log("LiveAgora", "init end");
        }
        // The listener hears the result on every call, including repeat calls for an engine that
        // already exists.
        if (engineListener != null) engineListener.onInit(initialized);
    }

    /**
     * 开启推流
     */
    public static void startPush() {
        // Pushing needs an engine and at least one URL from MicController. pushUrls records what
        // was added so stopPush can remove exactly those URLs.
        if (rtcEngine != null && MicController.pushUrls != null && MicController.pushUrls.size() > 0) {
            if (pushUrls == null) pushUrls = new ArrayList<>();
            // Creating the config here also turns on the mix updates in the join, leave and call
            // callbacks, which check it for null.
            getTranscodingConfig();
            transcodingConfig.setUsers(transcodingUsers);
            rtcEngine.setLiveTranscoding(transcodingConfig);
            for (String pushUrl : MicController.pushUrls) {
                // The true argument asks the engine to publish the transcoded stream to this URL.
                int res = rtcEngine.addPublishStreamUrl(pushUrl, true);
                logResult("startPush addPublishStreamUrl " + pushUrl + " ", res);
                // The contains check keeps pushUrls free of duplicates when startPush runs more
                // than once in a room.
                if (!pushUrls.contains(pushUrl)) pushUrls.add(pushUrl);
            }
        }
    }

    /**
     * 播放音效
     *
     * @param soundID       音效ID
     * @param filePath      音效文件路径
     */
    public static void playSoundEffect(int soundID, String filePath) {
        if (audioEffectManager != null) {
            // Plays once (loop count 0) at pitch 1.0, centre pan 0.0 and gain 50.0, and publishes
            // the effect to the channel. Nothing happens before init has obtained the manager.
            audioEffectManager.playEffect(soundID, filePath, 0, 1.0d, 0.0d, 50.0d, true);
        }
    }

    /**
     * 加入房间
     */
    public static void enterRoom() {
        // Requires a successful init, because rtcEngine is used here without a null check.
        Logger.log("LiveAgora", "enterRoom start");
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        // An audioProfile of 0 or less falls back to the music-standard stereo profile.
        rtcEngine.setAudioProfile(audioProfile > 0 ? audioProfile : Constants.AUDIO_PROFILE_MUSIC_STANDARD_STEREO, Constants.AUDIO_SCENARIO_GAME_STREAMING);
        rtcEngine.setParameters("{\"che.audio.specify.codec\":\"HEAAC_2ch\"}");
        // The timestamp map is reused across rooms but cleared, so speakers from the last room
        // don't show as speaking. pushUrls is emptied for the same reason.
        if (volumeTimestamps == null) {
            volumeTimestamps = new ConcurrentHashMap<>();
        } else {
            volumeTimestamps.clear();
        }
        if (pushUrls != null) pushUrls.clear();
        // Joins with the static token, channelName and localUid, and passes an empty optional-info
        // string.
        int res = rtcEngine.joinChannel(token, channelName, "", localUid);
        Logger.log("LiveAgora", "joinChannel : " + channelName + " " + localUid);
        logResult("enterRoom", res);
        // inRoom is set whatever res is, so exitRoom will still call leaveChannel. With no
        // listener, the join is left again straight away.
        if (engineListener != null) {
            inRoom = true;
            engineListener.onEnterRoom(isSuccess(res), null);
        } else {
            rtcEngine.leaveChannel();
        }
    }

    /**
     * 音乐播放
     *
     * @param url url
     */
    public static void playMusic(String url) {
        if (rtcEngine != null) {
            // Plays the file once (cycle 1) with loopback and replace both false, so music is
            // mixed with the microphone and published. The end of playback fires
            // onAudioMixingFinished.
            rtcEngine.startAudioMixing(url, false, false, 1);
        }
    }

    /**
     * 设置音效音量
     *
     * @param volume volume 音量(0~100)
     */
    public static void setMusicVolume(int volume) {
        if (rtcEngine != null) {
            // Expects 0 to 100; the value goes to the engine unchanged.
            rtcEngine.adjustAudioMixingVolume(volume);
        }
    }

    /**
     * 暂停播放伴音
     */
    public static void pauseMusic() {
        if (rtcEngine != null) {
            rtcEngine.pauseAudioMixing();
        }
    }

    /**
     * 恢复播放伴音
     */
    public static void resumeMusic() {
        if (rtcEngine != null) {
            rtcEngine.resumeAudioMixing();
        }
    }

    /**
     * 关闭播放音乐
     */
    public static void stopMusic() {
        // Acts only while a track is current; it clears the same VoiceState fields as init, except
        // volume and musicList.
        if (rtcEngine != null && VoiceState.currentMusic != null) {
            VoiceState.singleLoop = false;
            VoiceState.currentIndex = -10;
            VoiceState.currentMusic = null;
            VoiceState.playing = false;
            rtcEngine.stopAudioMixing();
        }
    }

    /**
     * 获取当前播放位置
     */
    public static int getMusicPosition() {
        if (rtcEngine != null) {
            // Returns the engine's playback position, or 0 when there is no engine.
            return rtcEngine.getAudioMixingCurrentPosition();
        }
        return 0;
    }

    /**
     * 下一首
     */
    public static void nextMusic() {
        // Does nothing until a track is current. The index wraps forward: with 3 tracks, index 2
        // becomes 3 and then 0.
        if (VoiceState.musicList == null || VoiceState.musicList.size() <= 0 || VoiceState.currentMusic == null) {
            return;
        }
        VoiceState.currentIndex++;
        int size = VoiceState.musicList.size();
        if (VoiceState.currentIndex >= size) {
            VoiceState.currentIndex = 0;
        }
        VoiceState.currentMusic = VoiceState.musicList.get(VoiceState.currentIndex);
        playMusic(VoiceState.currentMusic.getPath());
    }

    /**
     * 上一首
     */
    public static void prevMusic() {
        if (VoiceState.musicList == null || VoiceState.musicList.size() <= 0 || VoiceState.currentMusic == null) {
            return;
        }
        // Wraps backward: with 3 tracks, index 0 becomes -1 and then size - 1 = 2.
        VoiceState.currentIndex--;
        int size = VoiceState.musicList.size();
        if (VoiceState.currentIndex < 0) {
            VoiceState.currentIndex = size - 1;
        }
        VoiceState.currentMusic = VoiceState.musicList.get(VoiceState.currentIndex);
        playMusic(VoiceState.currentMusic.getPath());
    }

    /**
     * 是否静音远端音频
     *
     * @param mute mute
     * @param muteView muteView
     */
    public static void setRemoteAudioMuted(boolean mute, ImageView muteView) {
        if (rtcEngine != null) {
            // All remote audio is muted or unmuted together, and the icon is swapped to match.
            // muteView is dereferenced, so it must not be null.
            rtcEngine.muteAllRemoteAudioStreams(mute);
            if (mute) muteView.setImageResource(R.drawable.ic_silent_s);
            else muteView.setImageResource(R.drawable.ic_silent_n);
        }
    }

    /**
     * 判断说话人
     *
     * @param uid 用户声网id
     * @return 判断结果
     */
    public static int isUserSpeaking(int uid) {
        try {
            // Returns 1 when the uid had a non-zero volume within the last 500 ms, and 0
            // otherwise. For example, a stamp at t gives 1 at t+400 and 0 at t+600. An unknown uid
            // or any exception also gives 0.
            if (volumeTimestamps == null || !volumeTimestamps.containsKey(uid)) return 0;
            long ts = volumeTimestamps.get(uid);
            if (System.currentTimeMillis() - ts < 500) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 开启麦克风
     */
    public static boolean openMic() {
        if (rtcEngine != null) {
            // The microphone is opened by setting recording volume to 100 and closed by setting it
            // to 0; the publish state is not changed. True means the engine returned 0.
            int res = rtcEngine.adjustRecordingSignalVolume(100);
            logResult("openMic", res);
            return res == 0;
        }
        return false;
    }

    /**
     * 关闭麦克风
     */
    public static boolean closeMic() {
        if (rtcEngine != null) {
            int res = rtcEngine.adjustRecordingSignalVolume(0);
            logResult("closeMic", res);
            return res == 0;
        }
        return false;
    }

    /**
     * 呼入
     *
     * @param uid "用户ID"
     */
    public static void callIn(long uid) {
        if (rtcEngine != null) {
            // On success as broadcaster, the uid joins the mix if a config exists. The listener is
            // told only about failure, with an empty message.
            int res = rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            logResult("callIn", res);
            if (isSuccess(res) && transcodingConfig != null) {
                addUser((int) uid);
                transcodingConfig.setUsers(transcodingUsers);
                rtcEngine.setLiveTranscoding(transcodingConfig);
            }
            if (engineListener != null && !isSuccess(res)) {
                engineListener.onCallIn(false, "");
            }
        }
    }

    /**
     * 呼出
     *
     * @param uid "用户ID"
     */
    public static void callOut(long uid) {
        if (rtcEngine != null) {
            // Returns to audience role; on success the uid is removed from the mix and the config
            // is resent. The listener hears only about failure.
            int res = rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            logResult("callOut", res);
            if (isSuccess(res) && transcodingConfig != null) {
                removeUser((int) uid);
                transcodingConfig.setUsers(transcodingUsers);
                rtcEngine.setLiveTranscoding(transcodingConfig);
            }
            if (engineListener != null && !isSuccess(res)) {
                engineListener.onCallOut(false, "");
            }
        }
    }

    public static void addMessageUser(SeatUser eusUser) {
        // Only seat users of state 2 (a user on the seat) join the mix.
        if (eusUser.state != 2) return;
        // The long uid is narrowed to int to match the transcoding user's uid field.
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = (int) eusUser.uid;
        user.alpha = 1.0F;
        user.zOrder = 0;
        user.audioChannel = 0;
        user.x = 0;
        user.y = 0;
        // The 16x16 region matches the 16x16 canvas built in getTranscodingConfig.
        user.width = 16;
        user.height = 16;
        transcodingUsers.add(user);
    }
    public static void addUser(int id) {
        // Makes an entry identical to addMessageUser's. There is no duplicate check, so the same
        // uid can appear twice, for example after onJoinChannelSuccess and callIn.
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = id;
        user.alpha = 1.0F;
        user.zOrder = 0;
        user.audioChannel = 0;
        user.x = 0;
        user.y = 0;
        user.width = 16;
        user.height = 16;
        transcodingUsers.add(user);
    }

    public static void removeUser(int id) {
        // The i-- after a removal re-checks the element shifted into index i. Removing 5 from [5,
        // 5, 7] therefore drops both 5s and leaves [7].
        for (int i = 0; i < transcodingUsers.size(); i++) {
            if (transcodingUsers.get(i).uid == id) {
                transcodingUsers.remove(i);
                i--;
            }
        }
    }

    /**
     * 获取转码配置
     */
    public static LiveTranscoding getTranscodingConfig() {
        // Created lazily once and then kept for the life of the process: 44.1 kHz mono audio with
        // a 16x16 canvas and video bitrate 1.
        if (transcodingConfig == null) {
            transcodingConfig = new LiveTranscoding();
            transcodingConfig.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
            transcodingConfig.width = 16;
            transcodingConfig.height = 16;
            transcodingConfig.videoBitrate = 1;
            transcodingConfig.audioChannels = 1;
        }
        return transcodingConfig;
    }

    /**
     * 停止推流
     */
    public static void stopPush() {
        // Removes every URL that startPush recorded. The list itself is emptied only by the next
        // enterRoom.
        if (rtcEngine != null && pushUrls != null && pushUrls.size() > 0) {
            for (String pushUrl : pushUrls) {
                int res = rtcEngine.removePublishStreamUrl(pushUrl);
                logResult("stopPush removePublishStreamUrl " + pushUrl + " ", res);
            }
        }
    }

    /**
     * 退出房间
     */
    public static void exitRoom() {
        Logger.log("LiveAgora", "exitRoom");
        // Clearing the listener first stops volume stamping in onAudioVolumeIndication and stops
        // later init and enter notifications.
        engineListener = null;
        // The inRoom flag makes repeat calls leave the channel only once.
        if (inRoom) {
            inRoom = false;
            if (rtcEngine != null) {
                int res = rtcEngine.leaveChannel();
                logResult("exitRoom", res);
            }
        }
    }

    /**
     * 销毁引擎
     */
    public static void destroy() {
        // Only logs; the engine and the initialized flag stay as they are, so a later init reuses
        // the engine.
        Logger.log("LiveAgora", "destory");
    }

    private static boolean isSuccess(int result) {
        // ERR_OK is 0, the same success value logResult checks.
        return result == Constants.ERR_OK;
    }
}
