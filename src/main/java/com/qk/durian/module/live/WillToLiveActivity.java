/*
 * Flow of the prepare-live screen: loadData clears the static tag choice, fetches the live info
 * and then opens the live room, leaves for the auth or protocol screens, or fills the form through
 * showInfo. Choosing a cover runs as a chain of activity results: the picker returns under
 * requestCamera, the image is copied into coverFile on a pool thread and cropped into croppedFile,
 * and the crop returns under requestUpload. There both files are compressed and size-checked, the
 * crop is uploaded, and the returned url goes into coverUrl. coverFile and croppedFile are written
 * from both the UI thread and ThreadPool threads. The go-live button reads title, tagId and
 * coverUrl only after all three pass their checks.
 */
package com.qk.durian.module.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveGetInfo;
import com.qk.durian.module.me.AuthActivity;
import com.qk.durian.view.activity.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppConfig2;
import unnamed.CameraUtil;
import unnamed.ConfirmDialog;
import unnamed.DensityUtil;
import unnamed.FileUtil;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.LiveRoomManager;
import unnamed.LiveStartState;
import unnamed.LoadTask;
import unnamed.Navigator;
import unnamed.PermissionUtil;
import unnamed.ServerApi;
import unnamed.TagSelectDialog;
import unnamed.TextUtil;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Prepare-live screen. It loads the last live settings, collects a title, a tag and a cover, then
 * opens the user's own live room. The tag choice travels through static fields on KeyboardUtils,
 * the live parameters through LiveStartState.
 */
public class WillToLiveActivity extends MyActivity {

    /**
     * Request code for the camera-capture result; its handler then starts the crop.
     */
    private final int requestCrop = 10;
    /**
     * Stays null until showInfo runs; until then the tag button does nothing.
     */
    public List<LiveGetInfo.LiveTagClass> tags;

    /**
     * Request code for the gallery-pick result, whose "url" extra holds the chosen file path.
     */
    private final int requestCamera = 11;
    /**
     * Request code for the crop result, which leads to compression and upload.
     */
    private final int requestUpload = 12;
    private SimpleDraweeView coverView;
    private EditText titleEdit;
    private TextView tagsHint;
    private TextView tagsText;
    private View baseView;
    private WillToLiveActivity activity;
    /**
     * Full-size copy of the chosen image; croppedFile is the crop output that is actually
     * uploaded.
     */
    private File coverFile;
    private File croppedFile;
    /**
     * Cover URL sent when going live; it starts as the last cover from the server and is replaced
     * only by a successful upload.
     */
    private String coverUrl;
    public int authState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_willto);
    }

    @Override
    public void initView() {
        setTitleText("准备直播");
        activity = this;
        coverView = (SimpleDraweeView) findViewById(R.id.iv_cover);
        titleEdit = (EditText) findViewById(R.id.ed_title);
        tagsHint = (TextView) findViewById(R.id.tv_change_tags);
        tagsText = (TextView) findViewById(R.id.tv_tags);
        baseView = findViewById(R.id.v_base);
    }

    @Override
    public void loadData() {
        // Clears the tag choice left in the static fields by an earlier visit, so tagId 0 means no
        // tag has been chosen yet, which the go-live check rejects.
        KeyboardUtils.tagColor = "";
        KeyboardUtils.tagName = "";
        KeyboardUtils.tagId = 0;

        new LoadTask(mActivity, false) {

            @Override
            public Object doInBackground() {
                return LiveRoomManager.getInstance().fetchLiveInfo();
            }

            @Override
            public void onPostExecute(View view, Object obj) {
                LiveGetInfo info = (LiveGetInfo) obj;
                if (info == null) {
                    return;
                }
                // An anchor who is already live goes straight into their own room with mode 1;
                // this screen is not finished in that branch.
                if (info.is_online) {
                    Navigator.openLiveRoom(WillToLiveActivity.this.mActivity, UserSession.getUid(), 1);
                } else {

                    // Any auth_state other than 1 redirects to AuthActivity and closes this
                    // screen; a user who has not agreed to the anchor protocol goes to
                    // AnchorAttestActivity, which comes back here after live/agree_protocal.
                    authState = info.auth_state;
                    if (authState != 1)//当前用户没有实名认证
                    {
                        WillToLiveActivity.this.mActivity.openActivity(AuthActivity.class);
                        WillToLiveActivity.this.finish();
                    } else if (!info.if_agree) {
                        WillToLiveActivity.this.mActivity.openActivity(AnchorAttestActivity.class);
                        WillToLiveActivity.this.finish();
                    } else {
                        showInfo(info);
                    }
                }
            }
        };

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only shows the cover-requirements dialog and marks it shown; the
                // picker opens on the next tap.
                if (!AppConfig2.isCoverTipShown()) {
                    AppConfig2.markCoverTipShown();

                    ConfirmDialog dialog = new ConfirmDialog(mActivity, false, "直播封面要求",
                            "1、内容大方干净，风格积极健康。详细示例见【直播封面使用规范】\n" +
                                    "2、上传封面时注意封面尺寸，避免出现由于图片拉伸变形、压缩失真，大小不符合边缘线等情况，图片大小在[50kb-4M]最佳。",
                            "我知道了");
                    dialog.show();
                    return;
                }
                onClickCamera();
            }
        });

        findViewById(R.id.v_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tags == null) {
                    return;
                }
                TagSelectDialog dialog = new TagSelectDialog(mActivity, true, R.layout.dialog_live_tag, tags, new TagSelectDialog.OnTagConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The dialog leaves its choice in the KeyboardUtils static fields; an
                        // empty tagName leaves the current tag display unchanged.
                        if (!TextUtils.isEmpty(KeyboardUtils.tagName)) {
                            tagsHint.setVisibility(View.GONE);
                            tagsText.setVisibility(View.VISIBLE);
                            tagsText.setText(KeyboardUtils.tagName);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            // tagColor must be a string Color.parseColor accepts, such as
                            // "#RRGGBB", or parsing throws.
                            gradientDrawable.setColor(Color.parseColor(KeyboardUtils.tagColor));
                            // A 50dp corner radius on a short label gives a rounded pill
                            // background.
                            gradientDrawable.setCornerRadius(DensityUtil.dp(50));
                            tagsText.setBackground(gradientDrawable);
                            tagsText.setTextColor(Color.WHITE);
                        }
                    }
                });
                dialog.setWindowFlags(false, true);
                dialog.show();
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strTitle = titleEdit.getText().toString();
                // When the title contains an emoji, the just-inserted characters are removed and
                // the cursor stays at the insertion point. setText fires this watcher again, so
                // trimming repeats until containsEmoji is false or the text is empty.
                if (!TextUtils.isEmpty(strTitle) && TextUtil.containsEmoji(strTitle)) {
                    // Example: with "ab" typed, an emoji of two chars inserted at start 2 with
                    // count 2 gives substring(0, 2) + substring(4) = "ab".
                    titleEdit.setText(strTitle.substring(0, start) + strTitle.substring(start + count));
                    titleEdit.setSelection(Math.min(start, titleEdit.getText().length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.tv_to_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    ToastUtil.show("标题不能为空");
                    return;
                } else if (titleEdit.getText().toString().length() < 2) {
                    ToastUtil.show("标题不能为空");
                    return;
                }
                if (KeyboardUtils.tagId == 0) {
                    ToastUtil.show("标签不能为空");
                    return;
                }

                // coverUrl already holds last_cover after showInfo, so a returning anchor can go
                // live without uploading a new cover.
                if (TextUtils.isEmpty(coverUrl)) {
                    ToastUtil.show("直播封面不能为空");
                    return;
                }

                // The live settings are placed in LiveStartState before the room opens; isStarting
                // flags that this entry starts a new live.
                LiveStartState.isStarting = true;
                LiveStartState.title = titleEdit.getText().toString();
                LiveStartState.cover = coverUrl;
                LiveStartState.tagId = KeyboardUtils.tagId;
                Navigator.openLiveRoom(mActivity, UserSession.getUid(), 1);
            }
        });
    }

    /**
     * Fills the form from the last live settings and keeps the tag list for the tag dialog.
     */
    public void showInfo(LiveGetInfo obj) {
        tags = obj.tags;
        coverUrl = obj.last_cover;
        ImageLoader.loadImage(coverView, obj.last_cover, DensityUtil.dp(15));
        titleEdit.setText(obj.last_title);

        // The previous tag is restored only when both its name and color are non-empty; otherwise
        // tagId stays 0 from loadData and the hint is shown.
        if (!TextUtils.isEmpty(obj.last_tag) && !TextUtils.isEmpty(obj.last_tag_color)) {
            KeyboardUtils.tagColor = obj.last_tag_color;
            KeyboardUtils.tagName = obj.last_tag;
            KeyboardUtils.tagId = obj.last_tag_id;

            tagsHint.setVisibility(View.GONE);
            tagsText.setVisibility(View.VISIBLE);
            tagsText.setText(obj.last_tag);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(obj.last_tag_color));
            gradientDrawable.setCornerRadius(DensityUtil.dp(50));

            tagsText.setBackground(gradientDrawable);
            tagsText.setTextColor(Color.WHITE);
        } else {
            tagsHint.setVisibility(View.VISIBLE);
        }
    }

    public void onClickCamera() {
        CameraUtil.pickImage(mActivity, requestCamera);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Code 2 retries camera capture into coverFile's Uri, whose result comes back under
        // requestCrop; code 3 retries the gallery picker. Denied permissions do nothing.
        switch (requestCode) {
            case 2:
                if (PermissionUtil.isGranted(grantResults)) {
                    Uri cameraUri = Uri.fromFile(coverFile);
                    CameraUtil.captureImage(mActivity, requestCrop, cameraUri);
                }
                break;
            case 3:
                if (PermissionUtil.isGranted(grantResults)) {
                    CameraUtil.pickImage(mActivity, requestCamera);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case requestCrop:
                try {
                    // Any earlier crop output is deleted first, so only one crop file exists per
                    // attempt.
                    if (croppedFile != null) {
                        croppedFile.delete();
                        croppedFile = null;
                    }
                    croppedFile = CameraUtil.createImageFile();
                    if (coverFile != null && croppedFile != null) {
                        // If the camera has already written bytes, cropping starts at once; an
                        // empty file means the write is still in progress.
                        if (coverFile.length() > 0) {
                            CameraUtil.crop(mActivity, requestUpload, Uri.fromFile(coverFile), Uri.fromFile(croppedFile));
                        } else {
                            showLoading("请稍候...");
                            //等文件写入本地，最多约10秒
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Polls up to 100 times at 100 ms, about 10 seconds in all,
                                    // and stops as soon as the file has any bytes.
                                    for (int i = 0; i < 100; i++) {
                                        if (coverFile.length() <= 0) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    hideLoading();

                                    if (coverFile.length() > 0) {
                                        // Compressed at quality 75 before cropping; this happens
                                        // only in this delayed branch.
                                        FileUtil.compressImage(coverFile, 75);
                                        CameraUtil.crop(mActivity, requestUpload, Uri.fromFile(coverFile), Uri.fromFile(croppedFile));
                                    } else {
                                        ToastUtil.show("保存照片失败");
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtil.show("获取图片失败，请重试");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.show("无法创建文件，请检查SD卡");
                }
                break;
            case requestCamera: {
                String path = null;
                if (data != null) {
                    path = data.getStringExtra("url");
                }
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.show("获取图片失败，请重试");
                    return;
                }
                showLoading("请稍候...");

                final String imagePath = path;
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Files from the previous pick are deleted before the new copy is
                            // made.
                            if (croppedFile != null) {
                                croppedFile.delete();
                                croppedFile = null;
                            }
                            if (coverFile != null) {
                                coverFile.delete();
                                coverFile = null;
                            }

                            long len = FileUtil.getFileSize(new File(imagePath));
                            // 50 * 1024 = 51200 bytes is the minimum; a 40 KB image is rejected
                            // before any copy is made.
                            if (len < 50 * 1024) {
                                hideLoading();
                                ToastUtil.show("请选择大于50K的高清图片！");
                                return;
                            }

                            if (!TextUtils.isEmpty(imagePath)) {
                                try {
                                    // If creating or copying the file throws, coverFile is left
                                    // null and the check below reports a failure.
                                    coverFile = CameraUtil.createImageFile();
                                    FileUtil.writeStreamToFile(coverFile, new FileInputStream(new File(imagePath)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (coverFile != null) {
                                        coverFile.delete();
                                        coverFile = null;
                                    }
                                }
                            }
                            // Created even when the copy failed; the null check below then reports
                            // the failure.
                            croppedFile = CameraUtil.createImageFile();
                            hideLoading();

                            if (coverFile != null && croppedFile != null) {
                                CameraUtil.crop(mActivity, requestUpload, Uri.fromFile(coverFile), Uri.fromFile(croppedFile));
                            } else {
                                ToastUtil.show("获取图片失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show("无法创建文件，请检查SD卡");
                            hideLoading();
                        }
                    }
                });
                break;
            }
            case requestUpload:
                // Both files must still exist from the pick step; otherwise the crop result cannot
                // be used.
                if (coverFile == null || croppedFile == null) {
                    ToastUtil.show("获取图片失败，请重试");
                } else {
                    showLoading("请稍候...");
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Both files are compressed at quality 75, and checks go on only
                                // if both compressions report success.
                                if (FileUtil.compressImage(coverFile, 75) && FileUtil.compressImage(croppedFile, 75)) {
                                    // A file of 1024 bytes or less after compression is rejected
                                    // as too poor.
                                    if (coverFile.length() <= 1024 || croppedFile.length() <= 1024) {
                                        ToastUtil.showLong("照片质量太差，请重新上传");
                                    } else {
                                        Bitmap bitmap = BitmapFactory.decodeFile(croppedFile.getPath());
                                        long len = FileUtil.getFileSize(croppedFile);
                                        // The size limit is 4 * 1024 * 1024 = 4194304 bytes; a 5
                                        // MB crop is rejected and returns here before the cleanup
                                        // below.
                                        if (len > 1024 * 1024 * 4) {
                                            hideLoading();
                                            ToastUtil.showLong("(>_<)图片太大了，传个小一点的");
                                            return;
                                        } else if (bitmap.getWidth() < 100 || bitmap.getHeight() < 100) {
                                            ToastUtil.showLong("(>_<)图片太小了，传个大一点的");
                                        } else {
                                            // The upload is handed back to a pool thread from the
                                            // UI thread, and the loading indicator is hidden right
                                            // after it is queued, so the upload result shows later
                                            // through a toast or a new cover image.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ThreadPool.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            JSONObject object = ApiClient.parseData(
                                                                    ServerApi.uploadFile(8, croppedFile, "live.png", UserSession.getUid())
                                                            );
                                                            // optString returns an empty string when the key is
                                                            // missing. A failed upload keeps the previous
                                                            // coverUrl.
                                                            final String url = object.optString("url");
                                                            if (!TextUtils.isEmpty(url)) {
                                                                coverUrl = url;
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Runs on the UI thread because it updates the cover
                                                                        // view.
                                                                        ImageLoader.loadImage(coverView, coverUrl, DensityUtil.dp(15));
                                                                    }
                                                                });
                                                            } else {
                                                                ToastUtil.show("上传失败");
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                            hideLoading();
                                            return;
                                        }
                                    }
                                }

                                // Reached when compression fails or the image is rejected for byte
                                // size or pixel size; both files are deleted so the next pick
                                // starts fresh.
                                if (coverFile != null) {
                                    coverFile.delete();
                                    coverFile = null;
                                }
                                if (croppedFile != null) {
                                    croppedFile.delete();
                                    croppedFile = null;
                                }
                            } catch (Exception e) {
                                // Exceptions are only printed; the loading indicator is still
                                // hidden below.
                                e.printStackTrace();
                            }

                            hideLoading();
                        }
                    });
                }
                break;
        }
    }
}
