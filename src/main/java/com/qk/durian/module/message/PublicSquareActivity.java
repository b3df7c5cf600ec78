/*
 * Hosts a single PublicSquareFragment, created with argument 1, in a layout shown under a
 * transparent status bar.
 */
package com.qk.durian.module.message;

import android.app.Activity;
import android.os.Bundle;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.UiUtils;
import unnamed.PublicSquareFragment;

public class PublicSquareActivity extends MyActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_public_square);
                UiUtils.setTransparentStatusBar((Activity) this);
        // The fragment is added only on a fresh start, because after recreation the system
        // restores the old one and a second copy would be stacked on it.
        if(null==savedInstanceState){
            getSupportFragmentManager().beginTransaction().add(R.id.v_square_fragment,PublicSquareFragment.newInstance(1)).commit();
        }

    }

}
