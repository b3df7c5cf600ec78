/*
 * Maps numeric ids to Android drawable resource ids through static tables of animation frames and
 * one lookup method. getResourceId reads only the liveGame1 through liveGame5 tables, picking one
 * frame by index, and for ids 1001 to 1024 it returns a single ic_expression drawable. The
 * remaining tables are public for other code to read directly. Nothing is computed beyond array
 * indexing, so the tables and the switch must be edited together when a frame or an id is added.
 */
package unnamed;

import com.qk.durian.R;

public class LiveResources {
    /**
     * Holds six frames; getResourceId(1, n) accepts n from 1 to 6, so (1, 1) returns
     * ic_live_game_1_1 and (1, 0) or (1, 7) throws ArrayIndexOutOfBoundsException. final fixes
     * only the array reference: any code can still assign an element, and every reader,
     * getResourceId included, sees the change.
     */
    public static final int[] liveGame1Frames = {
            R.drawable.ic_live_game_1_1, R.drawable.ic_live_game_1_2, R.drawable.ic_live_game_1_3,
            R.drawable.ic_live_game_1_4, R.drawable.ic_live_game_1_5, R.drawable.ic_live_game_1_6
    };
    /**
     * Holds three frames, read by getResourceId(2, n) for n from 1 to 3.
     */
    public static final int[] liveGame2Frames = {
            R.drawable.ic_live_game_2_1, R.drawable.ic_live_game_2_2, R.drawable.ic_live_game_2_3
    };
    /**
     * Holds only two frames, so getResourceId(3, 3) reaches index 2 and throws; the valid n values
     * are 1 and 2.
     */
    public static final int[] liveGame3Frames = {
            R.drawable.ic_live_game_3_1, R.drawable.ic_live_game_3_2
    };
    /**
     * Holds three frames for getResourceId(4, n), with n from 1 to 3 under the same 1-based rule
     * as games 1 to 3.
     */
    public static final int[] liveGame4Frames = {
            R.drawable.ic_live_game_4_1, R.drawable.ic_live_game_4_2, R.drawable.ic_live_game_4_3
    };
    /**
     * Holds nine frames whose names start at _0, and getResourceId(5, n) indexes without
     * subtracting 1, so n runs from 0 to 8: (5, 0) gives ic_live_game_5_0 and (5, 9) throws.
     */
    public static final int[] liveGame5Frames = {
            R.drawable.ic_live_game_5_0, R.drawable.ic_live_game_5_1, R.drawable.ic_live_game_5_2, R.drawable.ic_live_game_5_3,
            R.drawable.ic_live_game_5_4, R.drawable.ic_live_game_5_5, R.drawable.ic_live_game_5_6, R.drawable.ic_live_game_5_7,
            R.drawable.ic_live_game_5_8
    };

    /**
     * Has the same length as liveGame1Frames (6) but is not read by getResourceId, so code that
     * uses it indexes it directly from 0 to 5.
     */
    public static final int[] liveGame1AltFrames = {
            R.drawable.ic_live_game_1_a, R.drawable.ic_live_game_1_b, R.drawable.ic_live_game_1_c,
            R.drawable.ic_live_game_1_d, R.drawable.ic_live_game_1_e, R.drawable.ic_live_game_1_f
    };
    /**
     * Holds five frames, more than the two in liveGame3Frames, so an index that is valid here can
     * be out of range there; getResourceId never reads this table.
     */
    public static final int[] liveGame3AltFrames = {
            R.drawable.ic_live_game_3_a, R.drawable.ic_live_game_3_b, R.drawable.ic_live_game_3_c,
            R.drawable.ic_live_game_3_d, R.drawable.ic_live_game_3_e
    };
    /**
     * Holds eight frames against nine in liveGame5Frames and has no _0 entry, so index 8 is valid
     * only in the other table.
     */
    public static final int[] liveGame5AltFrames = {
            R.drawable.ic_live_game_5_a, R.drawable.ic_live_game_5_b, R.drawable.ic_live_game_5_c,
            R.drawable.ic_live_game_5_d, R.drawable.ic_live_game_5_e, R.drawable.ic_live_game_5_f,
            R.drawable.ic_live_game_5_g, R.drawable.ic_live_game_5_h
    };
    /**
     * Holds ten frames. getResourceId has no case 6, so getResourceId(6, n) returns 0 whatever n
     * is, and this table is reached only by direct reads.
     */
    public static final int[] liveGame6Frames = {
            R.drawable.ic_live_game_6_a, R.drawable.ic_live_game_6_b, R.drawable.ic_live_game_6_c,
            R.drawable.ic_live_game_6_d, R.drawable.ic_live_game_6_e, R.drawable.ic_live_game_6_f,
            R.drawable.ic_live_game_6_g, R.drawable.ic_live_game_6_h, R.drawable.ic_live_game_6_i,
            R.drawable.ic_live_game_6_j
    };

    /**
     * Holds nineteen frames. getResourceId(1001, n) returns ic_expression_1001 rather than an
     * element here, so frame playback has to index this array itself, from 0 to 18.
     */
    public static final int[] expression1001Frames = {
            R.drawable.ic_expression_1001_1, R.drawable.ic_expression_1001_2, R.drawable.ic_expression_1001_3,
            R.drawable.ic_expression_1001_4, R.drawable.ic_expression_1001_5, R.drawable.ic_expression_1001_6,
            R.drawable.ic_expression_1001_7, R.drawable.ic_expression_1001_8, R.drawable.ic_expression_1001_9,
            R.drawable.ic_expression_1001_10, R.drawable.ic_expression_1001_11, R.drawable.ic_expression_1001_12,
            R.drawable.ic_expression_1001_13, R.drawable.ic_expression_1001_14, R.drawable.ic_expression_1001_15,
            R.drawable.ic_expression_1001_16, R.drawable.ic_expression_1001_17, R.drawable.ic_expression_1001_18,
            R.drawable.ic_expression_1001_19
    };
    /**
     * Holds seventeen frames, valid indices 0 to 16; case 1002 of getResourceId does not read it.
     */
    public static final int[] expression1002Frames = {
            R.drawable.ic_expression_1002_1, R.drawable.ic_expression_1002_2, R.drawable.ic_expression_1002_3,
            R.drawable.ic_expression_1002_4, R.drawable.ic_expression_1002_5, R.drawable.ic_expression_1002_6,
            R.drawable.ic_expression_1002_7, R.drawable.ic_expression_1002_8, R.drawable.ic_expression_1002_9,
            R.drawable.ic_expression_1002_10, R.drawable.ic_expression_1002_11, R.drawable.ic_expression_1002_12,
            R.drawable.ic_expression_1002_13, R.drawable.ic_expression_1002_14, R.drawable.ic_expression_1002_15,
            R.drawable.ic_expression_1002_16, R.drawable.ic_expression_1002_17
    };
    /**
     * Holds four frames, indices 0 to 3, separate from the single drawable returned for 1003.
     */
    public static final int[] expression1003Frames = {
            R.drawable.ic_expression_1003_1, R.drawable.ic_expression_1003_2, R.drawable.ic_expression_1003_3,
            R.drawable.ic_expression_1003_4
    };
    /**
     * Holds ten frames, indices 0 to 9.
     */
    public static final int[] expression1004Frames = {
            R.drawable.ic_expression_1004_1, R.drawable.ic_expression_1004_2, R.drawable.ic_expression_1004_3,
            R.drawable.ic_expression_1004_4, R.drawable.ic_expression_1004_5, R.drawable.ic_expression_1004_6,
            R.drawable.ic_expression_1004_7, R.drawable.ic_expression_1004_8, R.drawable.ic_expression_1004_9,
            R.drawable.ic_expression_1004_10
    };
    /**
     * Holds fifteen frames, indices 0 to 14.
     */
    public static final int[] expression1005Frames = {
            R.drawable.ic_expression_1005_1, R.drawable.ic_expression_1005_2, R.drawable.ic_expression_1005_3,
            R.drawable.ic_expression_1005_4, R.drawable.ic_expression_1005_5, R.drawable.ic_expression_1005_6,
            R.drawable.ic_expression_1005_7, R.drawable.ic_expression_1005_8, R.drawable.ic_expression_1005_9,
            R.drawable.ic_expression_1005_10, R.drawable.ic_expression_1005_11, R.drawable.ic_expression_1005_12,
            R.drawable.ic_expression_1005_13, R.drawable.ic_expression_1005_14, R.drawable.ic_expression_1005_15
    };
    /**
     * Frames 1 to 4 appear twice, so the length is 8, and anything stepping through it once shows
     * the four-frame cycle two times.
     */
    public static final int[] expression1006Frames = {
            R.drawable.ic_expression_1006_1, R.drawable.ic_expression_1006_2, R.drawable.ic_expression_1006_3,
            R.drawable.ic_expression_1006_4,
            R.drawable.ic_expression_1006_1, R.drawable.ic_expression_1006_2, R.drawable.ic_expression_1006_3,
            R.drawable.ic_expression_1006_4
    };
    /**
     * Uses the same doubled layout as expression1006Frames: four distinct frames, length 8, and
     * index 4 is frame 1 again.
     */
    public static final int[] expression1007Frames = {
            R.drawable.ic_expression_1007_1, R.drawable.ic_expression_1007_2, R.drawable.ic_expression_1007_3,
            R.drawable.ic_expression_1007_4,
            R.drawable.ic_expression_1007_1, R.drawable.ic_expression_1007_2, R.drawable.ic_expression_1007_3,
            R.drawable.ic_expression_1007_4
    };
    /**
     * Lists six distinct frames twice, length 12; indices i and i + 6 hold the same drawable, e.g.
     * 0 and 6 both give frame 1.
     */
    public static final int[] expression1008Frames = {
            R.drawable.ic_expression_1008_1, R.drawable.ic_expression_1008_2, R.drawable.ic_expression_1008_3,
            R.drawable.ic_expression_1008_4, R.drawable.ic_expression_1008_5, R.drawable.ic_expression_1008_6,
            R.drawable.ic_expression_1008_1, R.drawable.ic_expression_1008_2, R.drawable.ic_expression_1008_3,
            R.drawable.ic_expression_1008_4, R.drawable.ic_expression_1008_5, R.drawable.ic_expression_1008_6
    };
    /**
     * Holds fifteen frames, indices 0 to 14.
     */
    public static final int[] expression1009Frames = {
            R.drawable.ic_expression_1009_1, R.drawable.ic_expression_1009_2, R.drawable.ic_expression_1009_3,
            R.drawable.ic_expression_1009_4, R.drawable.ic_expression_1009_5, R.drawable.ic_expression_1009_6,
            R.drawable.ic_expression_1009_7, R.drawable.ic_expression_1009_8, R.drawable.ic_expression_1009_9,
            R.drawable.ic_expression_1009_10, R.drawable.ic_expression_1009_11, R.drawable.ic_expression_1009_12,
            R.drawable.ic_expression_1009_13, R.drawable.ic_expression_1009_14, R.drawable.ic_expression_1009_15
    };
    /**
     * Holds eleven frames, indices 0 to 10.
     */
    public static final int[] expression1010Frames = {
            R.drawable.ic_expression_1010_1, R.drawable.ic_expression_1010_2, R.drawable.ic_expression_1010_3,
            R.drawable.ic_expression_1010_4, R.drawable.ic_expression_1010_5, R.drawable.ic_expression_1010_6,
            R.drawable.ic_expression_1010_7, R.drawable.ic_expression_1010_8, R.drawable.ic_expression_1010_9,
            R.drawable.ic_expression_1010_10, R.drawable.ic_expression_1010_11
    };
    /**
     * Holds ten frames, indices 0 to 9.
     */
    public static final int[] expression1011Frames = {
            R.drawable.ic_expression_1011_1, R.drawable.ic_expression_1011_2, R.drawable.ic_expression_1011_3,
            R.drawable.ic_expression_1011_4, R.drawable.ic_expression_1011_5, R.drawable.ic_expression_1011_6,
            R.drawable.ic_expression_1011_7, R.drawable.ic_expression_1011_8, R.drawable.ic_expression_1011_9,
            R.drawable.ic_expression_1011_10
    };
    /**
     * Alternates two frames four times, length 8: even indices give frame 1 and odd indices give
     * frame 2.
     */
    public static final int[] expression1012Frames = {
            R.drawable.ic_expression_1012_1, R.drawable.ic_expression_1012_2,
            R.drawable.ic_expression_1012_1, R.drawable.ic_expression_1012_2,
            R.drawable.ic_expression_1012_1, R.drawable.ic_expression_1012_2,
            R.drawable.ic_expression_1012_1, R.drawable.ic_expression_1012_2
    };
    /**
     * Holds nine frames, indices 0 to 8.
     */
    public static final int[] expression1013Frames = {
            R.drawable.ic_expression_1013_1, R.drawable.ic_expression_1013_2, R.drawable.ic_expression_1013_3,
            R.drawable.ic_expression_1013_4, R.drawable.ic_expression_1013_5, R.drawable.ic_expression_1013_6,
            R.drawable.ic_expression_1013_7, R.drawable.ic_expression_1013_8, R.drawable.ic_expression_1013_9
    };
    /**
     * Holds twenty frames, the longest table here, with indices 0 to 19.
     */
    public static final int[] expression1014Frames = {
            R.drawable.ic_expression_1014_1, R.drawable.ic_expression_1014_2, R.drawable.ic_expression_1014_3,
            R.drawable.ic_expression_1014_4, R.drawable.ic_expression_1014_5, R.drawable.ic_expression_1014_6,
            R.drawable.ic_expression_1014_7, R.drawable.ic_expression_1014_8, R.drawable.ic_expression_1014_9,
            R.drawable.ic_expression_1014_10, R.drawable.ic_expression_1014_11, R.drawable.ic_expression_1014_12,
            R.drawable.ic_expression_1014_13, R.drawable.ic_expression_1014_14, R.drawable.ic_expression_1014_15,
            R.drawable.ic_expression_1014_16, R.drawable.ic_expression_1014_17, R.drawable.ic_expression_1014_18,
            R.drawable.ic_expression_1014_19, R.drawable.ic_expression_1014_20
    };
    /**
     * Holds fifteen frames, indices 0 to 14.
     */
    public static final int[] expression1015Frames = {
            R.drawable.ic_expression_1015_1, R.drawable.ic_expression_1015_2, R.drawable.ic_expression_1015_3,
            R.drawable.ic_expression_1015_4, R.drawable.ic_expression_1015_5, R.drawable.ic_expression_1015_6,
            R.drawable.ic_expression_1015_7, R.drawable.ic_expression_1015_8, R.drawable.ic_expression_1015_9,
            R.drawable.ic_expression_1015_10, R.drawable.ic_expression_1015_11, R.drawable.ic_expression_1015_12,
            R.drawable.ic_expression_1015_13, R.drawable.ic_expression_1015_14, R.drawable.ic_expression_1015_15
    };
    /**
     * Holds eight frames, indices 0 to 7.
     */
    public static final int[] expression1016Frames = {
            R.drawable.ic_expression_1016_1, R.drawable.ic_expression_1016_2, R.drawable.ic_expression_1016_3,
            R.drawable.ic_expression_1016_4, R.drawable.ic_expression_1016_5, R.drawable.ic_expression_1016_6,
            R.drawable.ic_expression_1016_7, R.drawable.ic_expression_1016_8
    };
    /**
     * Holds fifteen frames, indices 0 to 14.
     */
    public static final int[] expression1017Frames = {
            R.drawable.ic_expression_1017_1, R.drawable.ic_expression_1017_2, R.drawable.ic_expression_1017_3,
            R.drawable.ic_expression_1017_4, R.drawable.ic_expression_1017_5, R.drawable.ic_expression_1017_6,
            R.drawable.ic_expression_1017_7, R.drawable.ic_expression_1017_8, R.drawable.ic_expression_1017_9,
            R.drawable.ic_expression_1017_10, R.drawable.ic_expression_1017_11, R.drawable.ic_expression_1017_12,
            R.drawable.ic_expression_1017_13, R.drawable.ic_expression_1017_14, R.drawable.ic_expression_1017_15
    };
    /**
     * Holds eight frames, indices 0 to 7.
     */
    public static final int[] expression1018Frames = {
            R.drawable.ic_expression_1018_1, R.drawable.ic_expression_1018_2, R.drawable.ic_expression_1018_3,
            R.drawable.ic_expression_1018_4, R.drawable.ic_expression_1018_5, R.drawable.ic_expression_1018_6,
            R.drawable.ic_expression_1018_7, R.drawable.ic_expression_1018_8
    };
    /**
     * Holds four frames, indices 0 to 3.
     */
    public static final int[] expression1019Frames = {
            R.drawable.ic_expression_1019_1, R.drawable.ic_expression_1019_2, R.drawable.ic_expression_1019_3,
            R.drawable.ic_expression_1019_4
    };
    /**
     * Holds eight frames, indices 0 to 7.
     */
    public static final int[] expression1020Frames = {
            R.drawable.ic_expression_1020_1, R.drawable.ic_expression_1020_2, R.drawable.ic_expression_1020_3,
            R.drawable.ic_expression_1020_4, R.drawable.ic_expression_1020_5, R.drawable.ic_expression_1020_6,
            R.drawable.ic_expression_1020_7, R.drawable.ic_expression_1020_8
    };
    /**
     * Holds fifteen frames. Case 1021 of getResourceId returns the single ic_expression_1021
     * instead.
     */
    public static final int[] expression1021Frames = {
            R.drawable.ic_expression_1021_1, R.drawable.ic_expression_1021_2, R.drawable.ic_expression_1021_3,
            R.drawable.ic_expression_1021_4, R.drawable.ic_expression_1021_5, R.drawable.ic_expression_1021_6,
            R.drawable.ic_expression_1021_7, R.drawable.ic_expression_1021_8, R.drawable.ic_expression_1021_9,
            R.drawable.ic_expression_1021_10, R.drawable.ic_expression_1021_11, R.drawable.ic_expression_1021_12,
            R.drawable.ic_expression_1021_13, R.drawable.ic_expression_1021_14, R.drawable.ic_expression_1021_15
    };
    /**
     * Holds fifteen frames, indices 0 to 14.
     */
    public static final int[] expression1022Frames = {
            R.drawable.ic_expression_1022_1, R.drawable.ic_expression_1022_2, R.drawable.ic_expression_1022_3,
            R.drawable.ic_expression_1022_4, R.drawable.ic_expression_1022_5, R.drawable.ic_expression_1022_6,
            R.drawable.ic_expression_1022_7, R.drawable.ic_expression_1022_8, R.drawable.ic_expression_1022_9,
            R.drawable.ic_expression_1022_10, R.drawable.ic_expression_1022_11, R.drawable.ic_expression_1022_12,
            R.drawable.ic_expression_1022_13, R.drawable.ic_expression_1022_14, R.drawable.ic_expression_1022_15
    };
    /**
     * Holds five frames, indices 0 to 4.
     */
    public static final int[] expression1023Frames = {
            R.drawable.ic_expression_1023_1, R.drawable.ic_expression_1023_2, R.drawable.ic_expression_1023_3,
            R.drawable.ic_expression_1023_4, R.drawable.ic_expression_1023_5
    };
    /**
     * Holds six frames for the highest id that getResourceId handles, 1024.
     */
    public static final int[] expression1024Frames = {
            R.drawable.ic_expression_1024_1, R.drawable.ic_expression_1024_2, R.drawable.ic_expression_1024_3,
            R.drawable.ic_expression_1024_4, R.drawable.ic_expression_1024_5, R.drawable.ic_expression_1024_6
    };

    /**
     * Holds four frames that no getResourceId case reads.
     */
    public static final int[] liveTongFrames = {
            R.drawable.ic_live_tong1, R.drawable.ic_live_tong2, R.drawable.ic_live_tong3, R.drawable.ic_live_tong4
    };
    /**
     * Holds six frames that are likewise read only directly.
     */
    public static final int[] liveNoSayFrames = {
            R.drawable.ic_live_no_say1, R.drawable.ic_live_no_say2, R.drawable.ic_live_no_say3,
            R.drawable.ic_live_no_say4, R.drawable.ic_live_no_say5, R.drawable.ic_live_no_say6
    };

    /**
     * Returns a drawable id for a table id and a frame number, with two index conventions: games 1
     * to 4 take a 1-based resIndex, game 5 takes a 0-based one, and the expression cases ignore
     * resIndex. Out-of-range indices for games 1 to 5 throw ArrayIndexOutOfBoundsException rather
     * than returning 0, so callers range-check first. Any resId without a case, including 0 and 6,
     * returns 0, which Android treats as no resource.
     */
    public static int getResourceId(int resId, int resIndex) {
        switch (resId) {
            case 1:
                // resIndex - 1 maps 1-based frame numbers onto the array, e.g. resIndex 3 reads
                // index 2, which is ic_live_game_1_3.
                return liveGame1Frames[resIndex - 1];
            case 2:
                return liveGame2Frames[resIndex - 1];
            case 3:
                return liveGame3Frames[resIndex - 1];
            case 4:
                return liveGame4Frames[resIndex - 1];
            case 5:
                // There is no subtraction here because this table's first entry is frame _0.
                return liveGame5Frames[resIndex];
            case 1001:
                // From here on, each expression case returns the one drawable named after its id,
                // and resIndex has no effect.
                return R.drawable.ic_expression_1001;
            case 1002:
                return R.drawable.ic_expression_1002;
            case 1003:
                return R.drawable.ic_expression_1003;
            case 1004:
                return R.drawable.ic_expression_1004;
            case 1005:
                return R.drawable.ic_expression_1005;
            case 1006:
                return R.drawable.ic_expression_1006;
            case 1007:
                return R.drawable.ic_expression_1007;
            case 1008:
                return R.drawable.ic_expression_1008;
            case 1009:
                return R.drawable.ic_expression_1009;
            case 1010:
                return R.drawable.ic_expression_1010;
            case 1011:
                return R.drawable.ic_expression_1011;
            case 1012:
                return R.drawable.ic_expression_1012;
            case 1013:
                return R.drawable.ic_expression_1013;
            case 1014:
                return R.drawable.ic_expression_1014;
            case 1015:
                return R.drawable.ic_expression_1015;
            case 1016:
                return R.drawable.ic_expression_1016;
            case 1017:
                return R.drawable.ic_expression_1017;
            case 1018:
                return R.drawable.ic_expression_1018;
            case 1019:
                return R.drawable.ic_expression_1019;
            case 1020:
                return R.drawable.ic_expression_1020;
            case 1021:
                return R.drawable.ic_expression_1021;
            case 1022:
                return R.drawable.ic_expression_1022;
            case 1023:
                return R.drawable.ic_expression_1023;
            case 1024:
                return R.drawable.ic_expression_1024;
            default:
                // 0 is returned for every unmatched resId, so callers tell a miss from a hit by
                // comparing the result with 0.
                return 0;
        }
    }
}
