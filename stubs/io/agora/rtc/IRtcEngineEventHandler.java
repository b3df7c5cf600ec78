// Stand-in for the Agora RTC SDK: the engine's event callbacks, each empty until overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /**
     * The SDK's RtcStats also has duration, byte, bitrate and CPU figures; here it holds only
     * users.
     */
    public static class RtcStats {
        public int users;
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionBanned() {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onActiveSpeaker(int uid) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onStreamPublished(String url, int error) {
    }

    public void onStreamUnpublished(String url) {
    }

    public void onAudioMixingFinished() {
    }
}
