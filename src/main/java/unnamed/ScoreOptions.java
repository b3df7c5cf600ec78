/*
 * Holds the scores and picture strings for options A to D, an answer type and an optional list of
 * answer strings, all read in the constructor with opt getters that turn missing keys into 0 or an
 * empty string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目题库选项
 */
public class ScoreOptions {

    public int scoreA;
    public int scoreB;
    public int scoreC;
    public int scoreD;

    public String scoreAPic;
    public String scoreBPic;
    public String scoreCPic;
    public String scoreDPic;

    public int answerType;
    public List<String> answers;

    public ScoreOptions(JSONObject jsonObject) throws JSONException {
        scoreA = jsonObject.optInt("score_a");
        scoreB = jsonObject.optInt("score_b");
        scoreC = jsonObject.optInt("score_c");
        scoreD = jsonObject.optInt("score_d");
        scoreAPic = jsonObject.optString("score_a_pic");
        scoreBPic = jsonObject.optString("score_b_pic");
        scoreCPic = jsonObject.optString("score_c_pic");
        scoreDPic = jsonObject.optString("score_d_pic");

        answerType = jsonObject.optInt("answer_type");
        // answers stays null when the answer key is absent; any JSONException from getString on an
        // element propagates out of the constructor.
        if (jsonObject.has("answer")) {
            JSONArray array = jsonObject.optJSONArray("answer");
            answers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String string = array.getString(i);
                answers.add(string);
            }
        }

    }

}
