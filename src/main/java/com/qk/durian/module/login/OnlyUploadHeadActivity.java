/*
 * Lets a signed-in user take or pick a head picture, crop it and upload it as the profile head. A
 * camera shot (request 1) or an album pick (request 2) becomes photoFile, and each then starts a
 * crop (request 3) into cropFile, which is shown in headView. Submit checks both files on the
 * thread pool, uploads the full picture as type 1 and the crop as type 2, then sends both returned
 * paths in one profile update. On success the cached profile, the session user and AppConfig2 get
 * the new head, and the activity finishes with RESULT_OK.
 */
package com.qk.durian.module.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.AppConfig2;
import unnamed.CameraUtil;
import unnamed.FileUtil;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserInfo2;
import unnamed.NameplateManager;
import unnamed.UserSession;

public class OnlyUploadHeadActivity extends MyActivity {
    /**
     * Filled once in initView from the profile; nothing here reads them back.
     */
    private TextView nameView, birthdayView, sexView;
    private ImageView headView;
    private Dialog cameraMenu;
    /**
     * photoFile holds the full picture and cropFile the crop output; each is deleted when replaced
     * and after every upload attempt, and a null cropFile blocks submit.
     */
    private File photoFile, cropFile;
    /**
     * captureFile receives a camera shot until the capture returns RESULT_OK.
     */
    private File captureFile;
    /**
     * Gives the cached profile by uid and sends the profile update.
     */
    private NameplateManager userManager = NameplateManager.getInstance();
    /**
     * Profile shown on screen and updated with the new head after a successful upload.
     */
    public UserInfo2 userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_only_upload_head);
    }

    @Override
    public void onNetworkChanged(boolean isOnline) {

    }

    @Override
    public void initView() {
        initTitleBar(null, "上传头像", "");
        nameView = (TextView) findViewById(R.id.et_name);
        birthdayView = (TextView) findViewById(R.id.et_birthday);
        sexView = (TextView) findViewById(R.id.et_sex);
        headView = (ImageView) findViewById(R.id.iv_camera);
        // Profile fields are filled only when a session user exists.
        if (UserSession.getUser() != null) {
            userInfo = userManager.getUserInfo(UserSession.getUid());
            // A new user is not in the profile cache yet: the login's profile stands in.
            if (userInfo == null) userInfo = UserSession.getUser();
            nameView.setText(userInfo.name);
            birthdayView.setText(userInfo.birthday);
            // gender 1 shows as male; any other value, 0 included, shows as female.
            sexView.setText(userInfo.gender == 1 ? "男" : "女");
        }
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraMenu();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cropFile is created just before a crop is launched, so null means no picture has
                // been picked since the last upload attempt.
                if (cropFile == null) {
                    ToastUtil.show("请选择要上传的图片");
                    return;
                }
                showLoading("正在上传头像，请稍候...");
                // Compression, size checks and both network calls run off the UI thread.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both files are compressed at quality 75; if either fails, nothing is
                        // uploaded and the retry toast is shown.
                        if (FileUtil.compressImage(photoFile, 75) && FileUtil.compressImage(cropFile, 75)) {
                            //判断图片质量
                            if (photoFile.length() > 1024 && cropFile.length() > 1024) {
                                // Decoded only to read its width and height for the 100-pixel
                                // minimum below.
                                Bitmap srcBitmap = BitmapFactory.decodeFile(cropFile.getPath());
                                // 判断图片的大小
                                try {
                                    // A crop above 4 MB (4 * 1024 * 1024 bytes) stops the upload;
                                    // if reading the size throws, the error is printed and the
                                    // upload goes on.
                                    if (FileUtil.getFileSize(cropFile) > 4 * 1024 * 1024) {
                                        hideLoading();
                                        ToastUtil.showLong("(>_<)图片太大了，传个小一点的");
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Both sides must be at least 100 pixels; a 120x90 crop, for
                                // example, is rejected because its height is 90.
                                if (srcBitmap.getWidth() >= 100 && srcBitmap.getHeight() >= 100) {
                                    try {
                                        // The full picture goes first as type 1; an empty returned
                                        // path stops before the crop is sent.
                                        String srcPath = AccountApi.getInstance().uploadHead(photoFile, 1);
                                        if (srcPath.length() > 0) {
                                            // The crop goes as type 2 and its path becomes the new
                                            // head.
                                            String headPath = AccountApi.getInstance().uploadHead(cropFile, 2);
                                            if (headPath.length() > 0) {
                                                JSONObject json = new JSONObject();
                                                json.put("head", headPath);
                                                json.put("src_head", srcPath);
                                                // A positive result is stored as the new profile
                                                // timestamp; zero or less leaves all local state
                                                // unchanged.
                                                long resultUserId = userManager.requestUpdate(json, false);
                                                if (resultUserId > 0) {
                                                    userInfo.timestamp = resultUserId;
                                                    userInfo.head = headPath;
                                                    // Saving the cache lets later lookups by uid see the
                                                    // new head.
                                                    userInfo.saveToCache();

                                                    // The session user is updated on its own, since
                                                    // userInfo is a cache entry whenever the cache had
                                                    // one.
                                                    UserSession.getUser().timestamp = resultUserId;
                                                    UserSession.getUser().head = headPath;
                                                    AppConfig2.setHeadUrl(headPath);

                                                    // RESULT_OK tells the caller the head changed, and
                                                    // the head flag records that a head has been set.
                                                    OnlyUploadHeadActivity.this.setResult(RESULT_OK);
                                                    ToastUtil.show("更新成功");
                                                    AppConfig2.setHeadFlag("true");
                                                    OnlyUploadHeadActivity.this.finish();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Reached after success and after every upload failure, so a
                                    // new picture must be picked before the next submit.
                                    try {
                                        if (photoFile != null) {
                                            photoFile.delete();
                                            photoFile = null;
                                        }
                                        if (cropFile != null) {
                                            cropFile.delete();
                                            cropFile = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // This branch hides the loading itself and returns early, so
                                    // the shared hideLoading at the end is skipped.
                                    ToastUtil.show("(>_<)头像太小了，传个大一点的");
                                    try {
                                        if (photoFile != null) {
                                            photoFile.delete();
                                            photoFile = null;
                                        }
                                        if (cropFile != null) {
                                            cropFile.delete();
                                            cropFile = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    hideLoading();
                                    return;
                                }
                            } else {
                                ToastUtil.show("照片质量太差，请重新上传");
                            }
                        } else {
                            ToastUtil.show("获取图片失败，请重试");
                        }
                        // Common exit for success, upload failures and the quality and compression
                        // errors.
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Builds the full-screen menu on the first tap and reuses it after that.
     */
    private void showCameraMenu() {
        if (cameraMenu == null) {
            cameraMenu = new Dialog(this, R.style.DialogTheme);
            cameraMenu.setCanceledOnTouchOutside(true);
            cameraMenu.getWindow().setContentView(R.layout.dialog_camera_menu);
            cameraMenu.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            ((Button) cameraMenu.findViewById(R.id.btn_photo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each new shot writes to a fresh file; the previous image is kept until the capture succeeds.
                        if (captureFile != null) {
                            captureFile.delete();
                            captureFile = null;
                        }
                        captureFile = CameraUtil.createImageFile();
                        if (captureFile != null) {
                            // Request code 1 sends the result to the capture branch of
                            // onActivityResult; the Uri tells the camera where to write.
                            CameraUtil.captureImage(OnlyUploadHeadActivity.this.activity, 1, Uri.fromFile(captureFile));
                        } else {
                            ToastUtil.show("无法创建文件，请检查SD卡");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((Button) cameraMenu.findViewById(R.id.btn_album)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2; the chosen file's path comes back in the "url" extra.
                    CameraUtil.pickImage(OnlyUploadHeadActivity.this.activity, 2);
                }
            });
            ((Button) cameraMenu.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraMenu.cancel();
                }
            });
        }
        cameraMenu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving captureFile, photoFile and cropFile as
        // they are.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }

        switch (requestCode) {
            case 1:
                // A new shot replaces the old photo; if captureFile is null, the older photoFile
                // is kept and cropped again.
                if (captureFile != null) {
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                    photoFile = captureFile;
                    captureFile = null;
                }
                try {
                    if (cropFile != null) {
                        cropFile.delete();
                        cropFile = null;
                    }
                    // Each crop gets a fresh output file, and the previous crop is deleted first.
                    cropFile = CameraUtil.createImageFile();
                    if (photoFile == null || cropFile == null) {
                        ToastUtil.show("获取图片失败，请重试");
                    } else {
                        // An empty file means the camera may still be writing it, so the thread
                        // below polls it instead of cropping now.
                        if (photoFile.length() > 0) {
                            CameraUtil.crop(activity, 3, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                        } else {
                            showLoading("请稍候...");
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // 等待拍照文件写入完成，最多约10秒
                                    for (int i = 0; i < 100; i++) {
                                        // Each empty check sleeps 100 ms, so 100 tries give the
                                        // limit: a shot written after 3 seconds passes on about
                                        // the 31st try.
                                        if (photoFile.length() > 0) {
                                            break;
                                        } else {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    hideLoading();
                                    if (photoFile.length() > 0) {
                                        // Only this late-write path compresses before cropping;
                                        // the direct path above crops the file as it is.
                                        FileUtil.compressImage(photoFile, 75);
                                        CameraUtil.crop(activity, 3, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                                    } else {
                                        ToastUtil.show("保存照片失败");
                                    }
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.show("无法创建文件，请检查SD卡");
                }
                break;
            case 2:
                // A null intent or an empty path both end in the retry toast.
                final String picUrl = data == null ? null : data.getStringExtra("url");
                if (TextUtils.isEmpty(picUrl)) {
                    ToastUtil.show("获取图片失败，请重试");
                } else {
                    showLoading("请稍候...");
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Old files are deleted before the size check, so a rejected pick
                                // also leaves nothing to submit.
                                if (photoFile != null) {
                                    photoFile.delete();
                                    photoFile = null;
                                }
                                if (cropFile != null) {
                                    cropFile.delete();
                                    cropFile = null;
                                }
                                long fileSize = FileUtil.getFileSize(new File(picUrl));
                                // Files below 50 KB (51200 bytes) are refused; a 40 KB picture,
                                // for example, is rejected.
                                if (fileSize < 50 * 1024) {
                                    hideLoading();
                                    ToastUtil.show("请选择大于50K的高清图片！");
                                    return;
                                } else {
                                    if (!TextUtils.isEmpty(picUrl)) {
                                        try {
                                            photoFile = CameraUtil.createImageFile();
                                            // The picked file is copied into a new image file, so
                                            // later deletes of photoFile act on the copy and not
                                            // on the album file.
                                            FileUtil.writeStreamToFile(photoFile, new FileInputStream(new File(picUrl)));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    cropFile = CameraUtil.createImageFile();
                                }
                                hideLoading();
                                // A null from either createImageFile call means no crop is
                                // started.
                                if (photoFile != null && cropFile != null) {
                                    CameraUtil.crop(activity, 3, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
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
                }
                break;
            case 3:
                try {
                    // A crop larger than 4 MB is not previewed and the menu stays open, though
                    // cropFile stays set and submit checks the same limit again.
                    if (FileUtil.getFileSize(cropFile) > 4 * 1024 * 1024) {
                        hideLoading();
                        ToastUtil.showLong("(>_<)图片太大了，传个小一点的");
                        return;
                    }
                    // The menu closes only after a crop result passes the size limit.
                    cameraMenu.cancel();
                    Bitmap headBitmap = BitmapFactory.decodeFile(cropFile.getPath());
                    // Preview of the cropped head; submit later uploads this same file.
                    headView.setImageBitmap(headBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
