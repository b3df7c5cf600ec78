// Stand-in for the ID-card/face detection SDK's capture screen: there is no camera detector, so
// it returns the card image it is given ("idcardimg_bitmap", JPEG/PNG bytes) as the capture, and
// cancels when given none.
package com.example.face.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IDCardDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] image = getIntent().getByteArrayExtra("idcardimg_bitmap");
        if (image != null && image.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra("idcardimg_bitmap", image));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
