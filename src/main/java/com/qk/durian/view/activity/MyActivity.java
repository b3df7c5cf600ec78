package com.qk.durian.view.activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import unnamed.BackClickListener;
public class MyActivity extends FragmentActivity implements BackClickListener {
public void onBackClick(boolean finishAll) {}
public void onClickTopRight(View v) {}
}
