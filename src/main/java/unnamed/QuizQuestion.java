/*
 * Holds one quiz question parsed in its constructor: the question text, four answer strings, time,
 * type and state values, and an optional nested ScoreOptions built from score_info.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目
 */
public class QuizQuestion {

    public int leftTime;
    public int subjectId;
    public String subjectContent;
    public int answerType;
    public int state;
    public boolean isLast;

    public String answerA;
    public String answerB;
    public String answerC;
    public String answerD;

    public ScoreOptions scoreInfo;

    /**
     * Every top-level read uses an opt getter, so a JSONException can only come from the
     * ScoreOptions constructor.
     */
    public QuizQuestion(JSONObject jsonObject) throws JSONException {
        leftTime = jsonObject.optInt("left_time");
        subjectId = jsonObject.optInt("subject_id");
        subjectContent = jsonObject.optString("subject_content");
        answerType = jsonObject.optInt("answer_type");
        answerA = jsonObject.optString("answer_a");
        answerB = jsonObject.optString("answer_b");
        answerC = jsonObject.optString("answer_c");
        answerD = jsonObject.optString("answer_d");
        state = jsonObject.optInt("state");
        isLast = jsonObject.optBoolean("is_last");

        // When score_info is absent, scoreInfo stays null.
        if (jsonObject.has("score_info")) {
            scoreInfo = new ScoreOptions(jsonObject.optJSONObject("score_info"));
        }


    }

}
