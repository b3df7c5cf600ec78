package unnamed;

import java.io.File;
import java.util.List;

/**
 * Background music of the live room (played by LiveAgoraEngine).
 */
public class VoiceState {
    public static List<File> musicList;
    public static File currentMusic;
    public static int currentIndex = -10;
    public static boolean playing;
    public static boolean singleLoop;
    public static int volume = 20;

    /** value of total as a percentage, e.g. 90 of 180.0 gives 50. */
    public static int toPercent(int value, double total) {
        return (int) (value * 100 / total);
    }
}
