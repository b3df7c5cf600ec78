/*
 * Runs anonymous LoadTask subclasses inside a created MyActivity and records the order of their
 * callbacks. A null result and a thrown exception must both give onError and then onFinish, while
 * a value must give onPostExecute and then onFinish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadTaskTest {

    /**
     * Returns the callback names recorded before finish, or whatever had been recorded when the
     * wait ran out.
     */
    private static List<String> run(final Object value) throws InterruptedException {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).create().get();
        final List<String> calls = new ArrayList<>();
        // An anonymous task: its captured values are set before LoadTask's constructor starts the work.
        new LoadTask<Object>(activity, false) {
            @Override
            protected Object doInBackground() {
                // A RuntimeException passed in is thrown from the background work instead of
                // returned, which drives the exception path with the same task body.
                if (value instanceof RuntimeException) {
                    throw (RuntimeException) value;
                }
                return value;
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                calls.add("result " + result);
            }

            @Override
            protected void onError(View view) {
                calls.add("error");
            }

            @Override
            protected void onFinish(View view) {
                calls.add("finish");
            }
        };
        // The work runs on ThreadPool and comes back through the main looper.
        for (int i = 0; i < 1000 && !calls.contains("finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    @Test
    public void nullResultTakesTheFailurePath() throws Exception {
        List<String> calls = run(null);
        assertEquals("[error, finish]", calls.toString());
    }

    @Test
    public void exceptionInBackgroundTakesTheFailurePath() throws Exception {
        List<String> calls = run(new IllegalStateException("boom"));
        assertEquals("[error, finish]", calls.toString());
    }

    @Test
    public void valueReachesOnPostExecute() throws Exception {
        List<String> calls = run("ok");
        assertEquals("[result ok, finish]", calls.toString());
    }
}
