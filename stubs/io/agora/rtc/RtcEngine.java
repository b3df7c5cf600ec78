// Stand-in for the Agora RTC SDK: a voice engine without audio. It keeps the channel, role, push
// URLs and music-mixing state the app sets, answers Constants.ERR_OK, and fires the events that
// follow each call on one background thread, in call order. While in a channel it reports the
// volumes of the users it was told are speaking (setSpeaking), every enableAudioVolumeIndication
// interval; the local user (reported as uid 0) only while it is a broadcaster with its mic up.
// loseConnection() reports a lost connection (onConnectionLost).
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "rtc-events");
            t.setDaemon(true);
            return t;
        }
    });
    private final IAudioEffectManager effectManager = new IAudioEffectManager() {
        @Override
        public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
            // Plays nothing and checks no file, unlike the SDK, which plays the effect file.
            return Constants.ERR_OK;
        }
    };

    // Who speaks how loud (0-255) in any channel, as the host's audio would tell the engine.
    private static final Map<Integer, Integer> speaking = new ConcurrentHashMap<Integer, Integer>();
    private ScheduledExecutorService volumeReports;
    private int volumeInterval;
    private int recordingVolume = 100;
    private int localUid;

    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private String channel;
    private final Set<String> publishUrls = new LinkedHashSet<String>();

    // Music mixing: the track, when it started (ms, uptime) and the time already played before a pause.
    private String mixingPath;
    private long mixingStartedAt;
    private long mixingPlayedMs;
    private boolean mixingPaused;

    // The engine made last (the app makes one per process).
    private static RtcEngine current;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** The network to the channel is gone for good, as the host tells the engine: onConnectionLost. */
    public static void loseConnection() {
        final RtcEngine engine = current;
        if (engine != null) {
            engine.post(new Runnable() {
                @Override
                public void run() {
                    engine.handler.onConnectionLost();
                }
            });
        }
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.length() == 0 || handler == null) {
            throw new IllegalArgumentException("context, appId and handler are required");
        }
        current = new RtcEngine(handler);
        return current;
    }

    private void post(Runnable event) {
        events.execute(event);
    }

    public int setChannelProfile(int profile) {
        return Constants.ERR_OK;
    }

    /** The user uid speaks at volume (0 stops). */
    public static void setSpeaking(int uid, int volume) {
        if (volume > 0) {
            speaking.put(uid, volume);
        } else {
            speaking.remove(uid);
        }
    }

    public synchronized int enableAudioVolumeIndication(int interval, int smooth) {
        // Takes effect only at the next joinChannel, and once started the reports keep their first
        // interval and never stop; the SDK applies a new interval, or turns reports off for 0 or
        // less, right away.
        volumeInterval = interval;
        return Constants.ERR_OK;
    }

    private synchronized void reportVolumes() {
        if (channel == null) {
            return;
        }
        final List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<IRtcEngineEventHandler.AudioVolumeInfo>();
        int total = 0;
        for (Map.Entry<Integer, Integer> e : speaking.entrySet()) {
            boolean local = e.getKey() == localUid;
            if (local && (clientRole != Constants.CLIENT_ROLE_BROADCASTER || recordingVolume == 0)) {
                continue;
            }
            IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
            info.uid = local ? 0 : e.getKey();
            info.volume = e.getValue();
            speakers.add(info);
            // The SDK reports the mixed total volume and sends local and remote speakers in
            // separate callbacks; here totalVolume is the loudest speaker's volume and one
            // callback carries both.
            total = Math.max(total, info.volume);
        }
        final int totalVolume = total;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), totalVolume);
            }
        });
    }

    public IAudioEffectManager getAudioEffectManager() {
        return effectManager;
    }

    public synchronized int setClientRole(final int role) {
        final int oldRole = clientRole;
        clientRole = role;
        if (channel != null && oldRole != role) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onClientRoleChanged(oldRole, role);
                }
            });
        }
        return Constants.ERR_OK;
    }

    public int setAudioProfile(int profile, int scenario) {
        return Constants.ERR_OK;
    }

    public int setParameters(String parameters) {
        return Constants.ERR_OK;
    }

    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) {
            // Already in a channel: leaveChannel first (ERR_JOIN_CHANNEL_REJECTED).
            return -17;
        }
        channel = channelName;
        // uid 0 asks the engine to pick one.
        final int joinedUid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        localUid = joinedUid;
        if (volumeInterval > 0 && volumeReports == null) {
            volumeReports = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "rtc-volumes");
                    t.setDaemon(true);
                    return t;
                }
            });
            volumeReports.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    reportVolumes();
                }
            }, volumeInterval, volumeInterval, TimeUnit.MILLISECONDS);
        }
        post(new Runnable() {
            @Override
            public void run() {
                // elapsed is always 0 here; the SDK passes the milliseconds since joinChannel.
                handler.onJoinChannelSuccess(channelName, joinedUid, 0);
            }
        });
        return Constants.ERR_OK;
    }

    public synchronized int leaveChannel() {
        if (channel != null) {
            channel = null;
            stopAudioMixing();
            publishUrls.clear();
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            // Only the local user was ever in the channel.
            stats.users = 1;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onLeaveChannel(stats);
                }
            });
        }
        return Constants.ERR_OK;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return Constants.ERR_OK;
    }

    public synchronized int addPublishStreamUrl(final String url, boolean transcodingEnabled) {
        if (publishUrls.add(url)) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStreamPublished(url, Constants.ERR_OK);
                }
            });
        }
        return Constants.ERR_OK;
    }

    public synchronized int removePublishStreamUrl(final String url) {
        if (publishUrls.remove(url)) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStreamUnpublished(url);
                }
            });
        }
        return Constants.ERR_OK;
    }

    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // The file is never opened, and loopback, replace and cycle are ignored: unlike the SDK,
        // the track never ends, so onAudioMixingFinished never fires and the position keeps
        // growing.
        mixingPath = filePath;
        mixingStartedAt = SystemClock.uptimeMillis();
        mixingPlayedMs = 0;
        mixingPaused = false;
        return Constants.ERR_OK;
    }

    public int adjustAudioMixingVolume(int volume) {
        return Constants.ERR_OK;
    }

    public synchronized int pauseAudioMixing() {
        if (mixingPath != null && !mixingPaused) {
            mixingPlayedMs += SystemClock.uptimeMillis() - mixingStartedAt;
            mixingPaused = true;
        }
        return Constants.ERR_OK;
    }

    public synchronized int resumeAudioMixing() {
        if (mixingPath != null && mixingPaused) {
            mixingStartedAt = SystemClock.uptimeMillis();
            mixingPaused = false;
        }
        return Constants.ERR_OK;
    }

    public synchronized int stopAudioMixing() {
        mixingPath = null;
        mixingPlayedMs = 0;
        mixingPaused = false;
        return Constants.ERR_OK;
    }

    /**
     * Milliseconds played of the current track, 0 when none is mixed.
     */
    public synchronized int getAudioMixingCurrentPosition() {
        if (mixingPath == null) return 0;
        long played = mixingPlayedMs + (mixingPaused ? 0 : SystemClock.uptimeMillis() - mixingStartedAt);
        return (int) played;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return Constants.ERR_OK;
    }

    public synchronized int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return Constants.ERR_OK;
    }
}
