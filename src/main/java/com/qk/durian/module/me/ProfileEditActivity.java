/*
 * Edits the user's own profile in a local copy before saving it. initData loads a fresh UserInfo2
 * into the static userInfo. The click handlers start the camera, picker and sub-screens, and
 * onActivityResult routes each request code into userInfo. Album photos are compressed and
 * uploaded at once; head images are cropped and then uploaded in two parts; name and note come
 * back as extras. onClickTopRight sends userInfo as JSON and, on a positive timestamp, copies
 * name, head, note and album into the session user.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.AppConfig2;
import unnamed.CameraUtil;
import unnamed.CustomDialog;
import unnamed.FileUtil;
import unnamed.ImageLoader;
import unnamed.LoadTask;
import unnamed.NameplateManager;
import unnamed.PhotoAdapter;
import unnamed.RecyclerViewConfigurer;
import unnamed.ToastUtil;
import unnamed.UserInfo2;
import unnamed.UserSession;

/**
 * 编辑自己的资料：头像（拍照或相册，裁剪后上传）、昵称（ProfileNameActivity）、签名（ProfileNoteActivity）
 * 和相册照片。改动先记在 userInfo 上，"保存"时一起提交（profile/update_profile），成功后写回会话并
 * 返回 RESULT_OK。请求码：1 拍照，2 相册，3 裁剪头像，4 昵称，5 签名。
 */
public class ProfileEditActivity extends MyActivity {

    /** 正在编辑的资料；ProfileNameActivity 从这里读当前昵称。加载失败时为 null */
    public static UserInfo2 userInfo;

    private SimpleDraweeView headImage;
    private TextView nameText;
    private TextView noteText;
    private PhotoAdapter photoAdapter;
    /**
     * The dialog is built on first use and then reused, so its buttons are wired only once.
     */
    private CustomDialog cameraMenu;
    /** 选图是换头像（true）还是加相册照片 */
    private boolean forHead;
    /**
     * photoFile holds the camera target or the picked file; for a head image it is also the full
     * image uploaded next to the crop. cropFile is where the crop is written.
     */
    private File photoFile, cropFile;
    /** 新头像原图的地址，换过头像后才有 */
    private String srcHead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_profile_edit);
    }

    @Override
    protected void initView() {
        setTitleWithRight("编辑资料", "保存");
        headImage = (SimpleDraweeView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        noteText = (TextView) findViewById(R.id.tv_note);
        RecyclerView photosView = (RecyclerView) findViewById(R.id.rcv_photos);
        RecyclerViewConfigurer.setup(activity, photosView, false, 4);
        photoAdapter = new PhotoAdapter(activity);
        photosView.setAdapter(photoAdapter);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forHead is set before the menu opens. onPicked reads it later to choose between
                // cropping and uploading.
                forHead = true;
                showCameraMenu();
            }
        });
        findViewById(R.id.tv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing forHead sends the picked image to the album upload path in onPicked.
                forHead = false;
                showCameraMenu();
            }
        });
        findViewById(R.id.v_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, ProfileNameActivity.class), 4);
            }
        });
        findViewById(R.id.v_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the profile has not loaded yet, the note screen gets a null "note" extra.
                startActivityForResult(new Intent(activity, ProfileNoteActivity.class).putExtra("note", userInfo == null ? null : userInfo.note), 5);
            }
        });
    }

    /** A fresh copy of the own profile, so the session changes only when the edit is saved. */
    @Override
    protected void initData() {
        // userInfo is cleared first so a profile left from an earlier instance is not edited while
        // the new one loads. onActivityResult and the save handler ignore input while it is null.
        userInfo = null;
        new LoadTask(activity, true) {
            @Override
            protected Object doInBackground() {
                UserInfo2 info = new UserInfo2();
                // loadUserInfo fills info in place. A false return yields null instead of a
                // half-filled object.
                return NameplateManager.getInstance().loadUserInfo(UserSession.getUid(), info) ? info : null;
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                userInfo = (UserInfo2) result;
                // A profile with no album gets an empty list, so onPicked always has a list to
                // append to.
                if (userInfo.album == null) {
                    userInfo.album = new ArrayList<>();
                }
                ImageLoader.loadAvatar(headImage, userInfo.head);
                nameText.setText(userInfo.name);
                noteText.setText(userInfo.note);
                // The adapter gets the same list object. That is why adding to userInfo.album and
                // calling notifyDataChanged updates the grid.
                photoAdapter.setData(userInfo.album);
            }
        };
    }

    private void showCameraMenu() {
        if (cameraMenu == null) {
            cameraMenu = new CustomDialog(activity, true, R.layout.dialog_camera_menu);
            cameraMenu.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the camera or picker is launched.
                    cameraMenu.cancel();
                    try {
                        // The file is created first so the camera has a Uri to write into. Its
                        // reference is kept in photoFile for request code 1.
                        photoFile = CameraUtil.createImageFile();
                        CameraUtil.captureImage(activity, 1, Uri.fromFile(photoFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show("无法创建文件，请检查SD卡");
                    }
                }
            });
            cameraMenu.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraMenu.cancel();
                    CameraUtil.pickImage(activity, 2);
                }
            });
            cameraMenu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraMenu.cancel();
                }
            });
        }
        cameraMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one that arrives before the profile has loaded, is dropped.
        if (resultCode != RESULT_OK || userInfo == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                onPicked(photoFile);
                break;
            case 2:
                // The picker returns a copy of the image; its path is in the "url" extra.
                String url = data == null ? null : data.getStringExtra("url");
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.show("获取图片失败，请重试");
                } else {
                    onPicked(new File(url));
                }
                break;
            case 3:
                // The crop result uses both files kept by onPicked: photoFile as the full image
                // and cropFile as the cropped head.
                uploadHead(photoFile, cropFile);
                break;
            case 4:
                // Only the local copy and its label change here. Nothing is sent until the user
                // saves.
                userInfo.name = data.getStringExtra("name");
                nameText.setText(userInfo.name);
                break;
            case 5:
                userInfo.note = data.getStringExtra("note");
                noteText.setText(userInfo.note);
                break;
        }
    }

    /** A head image is cropped first; an album photo is uploaded as it is. */
    private void onPicked(final File file) {
        // The file is stored so that, after cropping (request 3), the uncropped original can be
        // uploaded as well.
        photoFile = file;
        if (forHead) {
            try {
                cropFile = CameraUtil.createImageFile();
                // The crop writes into cropFile and returns to onActivityResult with code 3.
                CameraUtil.crop(activity, 3, Uri.fromFile(file), Uri.fromFile(cropFile));
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.show("无法创建文件，请检查SD卡");
            }
            return;
        }
        new LoadTask(activity, "正在上传照片...") {
            @Override
            protected Object doInBackground() {
                // The return value of compressImage is ignored, and the same file is uploaded
                // next.
                FileUtil.compressImage(file, 75);
                String url = NameplateManager.getInstance().uploadAlbumImage(file);
                // An empty URL becomes null, marking the upload as failed.
                return TextUtils.isEmpty(url) ? null : url;
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                // The URL is appended to userInfo.album only, so the server profile lists the new
                // photo only after the profile is saved.
                userInfo.album.add((String) result);
                photoAdapter.notifyDataChanged();
            }
        };
    }

    /** Like OnlyUploadHeadActivity: the full image goes up as type 1, the crop as type 2. */
    private void uploadHead(final File photo, final File crop) {
        new LoadTask(activity, "正在上传头像，请稍候...") {
            @Override
            protected Object doInBackground() {
                FileUtil.compressImage(photo, 75);
                FileUtil.compressImage(crop, 75);
                String src = AccountApi.getInstance().uploadHead(photo, 1);
                // If the full-image upload returns an empty string, the crop is not uploaded and
                // the task yields null.
                if (src.length() == 0) {
                    return null;
                }
                String head = AccountApi.getInstance().uploadHead(crop, 2);
                // In the result, index 0 is the full-image URL and index 1 is the cropped head
                // URL.
                return head.length() == 0 ? null : new String[]{src, head};
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                String[] paths = (String[]) result;
                // srcHead is set only after both uploads succeed. Its presence is what makes the
                // save add the head fields.
                srcHead = paths[0];
                userInfo.head = paths[1];
                ImageLoader.loadAvatar(headImage, userInfo.head);
            }
        };
    }

    /** 保存 */
    @Override
    public void onClickTopRight(View v) {
        if (userInfo == null) {
            return;
        }
        new LoadTask(activity, "正在保存...") {
            @Override
            protected Object doInBackground() {
                JSONObject json = userInfo.toJson(true);
                // The head and src_head fields are put into the JSON only when a new head was
                // uploaded on this screen.
                if (srcHead != null) {
                    try {
                        json.put("head", userInfo.head);
                        json.put("src_head", srcHead);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return NameplateManager.getInstance().requestUpdate(json, false);
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                // A positive value is the new profile time; the negative codes come without a
                // message from the server call.
                long tms = (Long) result;
                // A positive value saves and closes. A negative value shows the failure toast.
                // Exactly 0 does neither, and the screen stays open without a message.
                if (tms > 0) {
                    userInfo.timestamp = tms;
                    userInfo.saveToCache();
                    // Only name, head, note and album are copied into the session user; its other
                    // fields keep their session values.
                    UserInfo2 user = UserSession.getUser();
                    user.name = userInfo.name;
                    user.head = userInfo.head;
                    user.note = userInfo.note;
                    user.album = userInfo.album;
                    UserSession.setCurrentUser(user);
                    if (srcHead != null) {
                        // The stored head URL changes only when a new head was uploaded.
                        AppConfig2.setHeadUrl(userInfo.head);
                    }
                    ToastUtil.show("保存成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (tms < 0) {
                    ToastUtil.show("保存失败，请稍候重试");
                }
            }
        };
    }
}
