// Stand-in for the ID-card/face detection SDK's capture screen: the SDK detects only under a licence,
// and ModelUtil.startGetLicense never obtains one here, so this screen detects nothing and cancels.
package com.example.face.card;

import android.app.Activity;
import android.os.Bundle;

public class IDCardDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
