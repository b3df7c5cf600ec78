/*
 * Lets the user pick a live-room skin from a carousel and apply it. initData fetches the owned
 * backgrounds and feeds them to the XBanner. Selecting a page updates the validity, name and
 * status labels and stores that item's id in selectedId. Tapping the status label sends selectedId
 * through useLiveBackground and closes the screen when that returns true.
 */
package com.qk.durian.module.live;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveBackGrounds;
import com.qk.durian.gson.LocalImageInfo;
import com.qk.durian.view.activity.MyActivity;
import com.qk.durian.view.livebanner.XBanner;

import java.util.List;

import unnamed.LoadTask;
import unnamed.ImageLoader;
import unnamed.LiveRoomManager;
import unnamed.ToastUtil;

public class LiveRoomBagActivity extends MyActivity {
    /**
     * This is null until a fetch returns a non-empty list. onPageSelected ignores page changes
     * before then.
     */
    public List<LocalImageInfo> bagImages;
    private XBanner bannerView;
    private TextView timeText;
    private TextView nameText;
    private TextView statusText;
    /**
     * The id that the commit tap sends. It starts at 0 and is set by page selection or by the
     * single-item case in initData.
     */
    private int selectedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_live_roombag);
    }

    @Override
    public void initView() {
        setTitleText("更换皮肤");

        bannerView = (XBanner) findViewById(R.id.v_bg_banner);
        timeText = (TextView) findViewById(R.id.tv_bg_time);
        // nameText is bound to tv_status and statusText to tv_commit. statusText shows the in-use
        // state and also works as the submit button.
        nameText = (TextView) findViewById(R.id.tv_status);
        statusText = (TextView) findViewById(R.id.tv_commit);

        bannerView.setViewBinder(new XBanner.ViewBinder() {
            @Override
            public void bindView(XBanner banner, Object model, View view, int position) {
                SimpleDraweeView centerImage = (SimpleDraweeView) view.findViewById(R.id.iv_center);
                LocalImageInfo localImageInfo = (LocalImageInfo) model;
                // The center image always loads from getXBannerUrl_2. The right-hand mark image
                // loads only when mark_pic is non-empty.
                ImageLoader.loadImage(centerImage, localImageInfo.getXBannerUrl_2());

                SimpleDraweeView rightImage = (SimpleDraweeView) view.findViewById(R.id.iv_right);
                if (!TextUtils.isEmpty(localImageInfo.mark_pic)) {
                    ImageLoader.loadImage(rightImage, localImageInfo.mark_pic);
                }
            }
        });

        bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (bagImages != null) {
                    timeText.setText("有效期: " + bagImages.get(position).active_time);
                    nameText.setText(bagImages.get(position).name);

                    if (bagImages.get(position).status == 1) {
                        statusText.setText("使用中");
                    } else {
                        statusText.setText("使用皮肤");
                    }
                    // Records the id of the page that just became current, so the commit button
                    // applies the skin being viewed.
                    selectedId = bagImages.get(position).id;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        bannerView.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // Tapping a banner item makes that position the current item.
                bannerView.setBannerCurrentItem(position);
            }
        });

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadTask(activity, "提交中..") {
                    @Override
                    public Object doInBackground() {
                        return LiveRoomManager.getInstance().useLiveBackground(selectedId);
                    }

                    @Override
                    public void onPostExecute(View loadingView, Object loadedData) {
                        // On success the screen closes and then shows "更换成功". On false it stays
                        // open with no message.
                        boolean success = (boolean) loadedData;
                        if (success) {
                            finish();
                            ToastUtil.show("更换成功");
                        }
                    }
                };
            }
        });
    }

    @Override
    public void initData() {
        new LoadTask(activity, "获取中...") {
            @Override
            public Object doInBackground() {
                return LiveRoomManager.getInstance().fetchBackgrounds();
            }

            @Override
            public void onPostExecute(View loadingView, Object loadedData) {
                LiveBackGrounds backgroundInfo = (LiveBackGrounds) loadedData;
                // A null or empty list leaves the banner and labels untouched and bagImages null.
                if (backgroundInfo.list != null && backgroundInfo.list.size() > 0) {
                    bagImages = backgroundInfo.list;
                    bannerView.setData(R.layout.layout_fresco_imageview, bagImages);
                    // With one item the labels are set directly here. If it is already in use
                    // (status 1), selectedId becomes 0, so tapping commit sends 0. Otherwise
                    // selectedId becomes that item's id.
                    if (bagImages.size() == 1) {
                        timeText.setText("有效期: " + bagImages.get(0).active_time);
                        nameText.setText(bagImages.get(0).name);
                        if (bagImages.get(0).status == 1) {
                            selectedId = 0;
                            statusText.setText("使用中");
                        } else {
                            selectedId = bagImages.get(0).id;
                            statusText.setText("使用皮肤");
                        }
                    } else {
                        // With several items the banner jumps to the first one whose status is 1,
                        // and stops there. If no item has status 1, this loop sets no label and no
                        // selectedId.
                        for (int j = 0; j < backgroundInfo.list.size(); j++) {
                            if (backgroundInfo.list.get(j).status == 1) {
                                statusText.setText("使用中");
                                bannerView.setBannerCurrentItem(j);
                                break;
                            }
                        }
                    }

                }
            }
        };
    }
}
