// Stand-in for the face-liveness SDK's capture screen (Navigator.startAuth): there is no camera
// detector, so it returns the capture it is given ("delta" text, "image_best" and "image_env" JPEG
// bytes) as its result, and cancels when given no "image_best".
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent given = getIntent();
        byte[] best = given.getByteArrayExtra("image_best");
        if (best != null && best.length > 0) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("delta", given.getStringExtra("delta"))
                    .putExtra("image_best", best)
                    .putExtra("image_env", given.getByteArrayExtra("image_env")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
