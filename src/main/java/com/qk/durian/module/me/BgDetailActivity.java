/*
 * Previews a profile background and lets the user apply it. parseIntent reads the three string
 * extras, and initView shows the image and description. The use button calls
 * UserDataManager.chooseBackground in a LoadTask. When that returns true, a toast is shown and the
 * screen closes.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.ImageLoader;
import unnamed.LoadTask;
import unnamed.ToastUtil;
import unnamed.UserDataManager;

/**
 * 背景详情：预览一张资料页背景，"使用"后设为自己的背景（me/choose_background）。
 * extras 均为 String：bg 图片地址，des 说明，id 背景 id。设置成功后 UserDataManager.backUrl
 * 为新背景，ProfileActivity 回到前台时使用它。
 */
public class BgDetailActivity extends MyActivity {

    private String bg;
    private String des;
    private String id;

    @Override
    protected boolean parseIntent(Intent intent) {
        bg = intent.getStringExtra("bg");
        des = intent.getStringExtra("des");
        // The id arrives as a String and is parsed to an int only when the user taps use.
        id = intent.getStringExtra("id");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bg_detail);
    }

    @Override
    protected void initView() {
        setTitleText("背景详情");
        ImageLoader.loadImage((SimpleDraweeView) findViewById(R.id.iv_bg), bg);
        ((TextView) findViewById(R.id.tv_des)).setText(des);
        findViewById(R.id.tv_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadTask(activity, "正在设置...") {
                    @Override
                    protected Object doInBackground() {
                        // Integer.parseInt throws NumberFormatException for a null or non-numeric
                        // id, and this happens inside doInBackground.
                        return UserDataManager.getInstance().chooseBackground(Integer.parseInt(id));
                    }

                    @Override
                    protected void onPostExecute(View view, Object result) {
                        // On false the screen stays open and this code shows no toast.
                        if ((boolean) result) {
                            ToastUtil.show("设置成功");
                            finish();
                        }
                    }
                };
            }
        });
    }
}
