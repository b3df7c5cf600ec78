// Stand-in for the Agora RTC SDK: the constants LiveAgoraEngine passes to the engine.
package io.agora.rtc;

public class Constants {

    public static final int ERR_OK = 0;

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    public static final int AUDIO_PROFILE_MUSIC_STANDARD_STEREO = 3;

    public static final int AUDIO_SCENARIO_GAME_STREAMING = 3;
}
