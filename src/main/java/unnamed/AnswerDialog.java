/*
 * Shows one quiz question with four answer options and a seconds countdown, and cancels itself
 * when the countdown reaches zero. The constructor fills the texts, wires each option to submit
 * with its answer number and starts tick when question.leftTime is positive. tick redraws the time
 * and re-posts itself on timeView once a second. submit sends the choice through
 * LiveRoomManager.answerSubject inside a LoadTask and closes the dialog only when the server
 * reports success.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

/**
 * 交友模式答题（房间消息 2006）：显示题目和四个选项，倒计时结束自动关闭。
 * 可作答时（麦上且不是房主）点选项提交答案（live/answer_subject，A 到 D 为 1 到 4）。
 */
public class AnswerDialog extends CustomDialog {

    /**
     * Kept so submit can send the question's state and subjectId with the chosen answer.
     */
    private final QuizQuestion question;
    private final TextView timeView;
    /**
     * Seconds still to show; each tick callback lowers it by one.
     */
    private int leftTime;

    public AnswerDialog(MyActivity activity, boolean cancelable, int layoutRes, QuizQuestion question, boolean canAnswer) {
        super(activity, cancelable, layoutRes);
        this.question = question;
        ((TextView) findViewById(R.id.tv_answer_title)).setText(question.subjectContent);
        int[] ids = {R.id.tv_answer_a, R.id.tv_answer_b, R.id.tv_answer_c, R.id.tv_answer_d};
        String[] labels = {"A", "B", "C", "D"};
        String[] answers = {question.answerA, question.answerB, question.answerC, question.answerD};
        for (int i = 0; i < ids.length; i++) {
            TextView option = findViewById(ids[i]);
            option.setText(labels[i] + ". " + answers[i]);
            // When canAnswer is false the options are disabled, so their click listeners never
            // reach submit.
            option.setEnabled(canAnswer);
            // The answer number is 1-based: index 0 (A) sends 1 and index 3 (D) sends 4. It is
            // copied into a final local so the listener can capture it.
            final int answer = i + 1;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit(answer);
                }
            });
        }
        findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        timeView = findViewById(R.id.tv_answer_time);
        leftTime = question.leftTime;
        // A leftTime of zero or less starts no countdown, so the dialog stays open until the close
        // button or a successful answer.
        if (leftTime > 0) {
            tick();
        }
    }

    // 每秒刷新剩余时间，到 0 关闭
    private void tick() {
        timeView.setText(leftTime + "s");
        timeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With leftTime 3 the view shows 3s, 2s and 1s, and the third decrement reaches 0
                // and closes the dialog about three seconds after it opened.
                leftTime--;
                if (leftTime <= 0) {
                    // Skips the cancel when the close button or a submit already closed the
                    // dialog.
                    if (isShowing()) {
                        cancel();
                    }
                } else {
                    tick();
                }
            }
        }, 1000);
    }

    private void submit(final int answer) {
        new LoadTask<Boolean>(context, "提交中...") {
            @Override
            protected Boolean doInBackground() {
                return LiveRoomManager.getInstance().answerSubject(question.state, question.subjectId, answer);
            }

            @Override
            protected void onPostExecute(View view, Boolean result) {
                // On a false result the dialog stays open, so the user can pick again.
                if (result) {
                    ToastUtil.show("答案已提交");
                    cancel();
                }
            }
        };
    }
}
