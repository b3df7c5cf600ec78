// Stand-in for the Agora RTC SDK: the mix layout sent with setLiveTranscoding (plain data).
package io.agora.rtc.live;

import java.util.ArrayList;

public class LiveTranscoding {

    public enum AudioSampleRateType {
        TYPE_44100
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha;
        public int audioChannel;
    }

    /**
     * The SDK's class also has frame rate, codec and watermark settings.
     */
    public int width;
    public int height;
    public int videoBitrate;
    public AudioSampleRateType audioSampleRate;
    public int audioChannels;

    private ArrayList<TranscodingUser> users = new ArrayList<TranscodingUser>();

    public void setUsers(ArrayList<TranscodingUser> users) {
        this.users = users == null ? new ArrayList<TranscodingUser>() : new ArrayList<TranscodingUser>(users);
    }
}
