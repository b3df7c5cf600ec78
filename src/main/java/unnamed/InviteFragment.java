/*
 * Shows the invite screen. An async load fills in the invite code, friend count and points from
 * UserDataManager.fetchVoiceFriend. Buttons open a share dialog that is built once, a QR-code
 * dialog, a ranking web page, a reward-detail page, or copy the code. shareUrl is set in initViews
 * from the H5 path plus the current uid, and all four share targets and the QR code encode it. The
 * QR bitmap is made on the first tap, reused after that, and recycled in releaseResources. Tapping
 * the count pops this fragment and fires UserDataManager's shared completeListener, if one is set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.VoiceFriendInfo;

/**
 * 邀请声友页面
 */
public class InviteFragment extends BaseFragment {

    /**
     * Text views filled by initData's onPostExecute once the voice-friend info arrives.
     */
    private TextView numberView, pointsView, inviteCodeView;
    private CustomDialog shareDialog;
    /**
     * Cached QR image. It is null until the first QR tap succeeds and is set back to null after
     * recycling, so a later tap builds a new one.
     */
    private Bitmap qrBitmap = null;
    /**
     * inviteCode stays null until the load finishes, so the copy button does nothing before then.
     */
    private String shareUrl, inviteCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_invite, true);
        UiUtils.setStatusBarFix(activity, contentView);
    }

    @Override
    protected void initViews() {
        setTopRight("邀请声友", "奖励明细");
        // The uid becomes the id query parameter, e.g. uid 1001 gives the page URL followed by
        // ?id=1001.
        shareUrl = ServerApi.buildH5Url("app/butterfly_share/invite_friend.html") + "?id=" + UserSession.getUid();

        inviteCodeView = (TextView) contentView.findViewById(R.id.tv_yqm);
        numberView = (TextView) contentView.findViewById(R.id.tv_number);
        pointsView = (TextView) contentView.findViewById(R.id.tv_points);

        contentView.findViewById(R.id.tv_to_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });

        contentView.findViewById(R.id.tv_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reusing the cached bitmap keeps repeated taps from encoding the QR code again.
                if (qrBitmap != null) {
                    DialogFactory.createQrCodeDialog(activity, qrBitmap).show();
                } else {
                    try {
                        // The logo bitmap is handed to createQrCode with a 480 by 480 size. Any
                        // exception is only logged, so no dialog appears and qrBitmap stays null,
                        // which lets the next tap try again.
                        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_center_logo);
                        qrBitmap = ImageLoader.createQrCode(shareUrl, 480, 480, mBitmap);
                        DialogFactory.createQrCodeDialog(activity, qrBitmap).show();
                    } catch (Exception e) {
                        Logger.error("e", e.toString());
                    }
                }
            }
        });

        contentView.findViewById(R.id.v_woo_users).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebPageLauncher.getInstance().openUrlWithTitle(activity,ServerApi.buildH5Url("app/appv220/voicefriend_rank.html"),"声友贡献榜");

            }
        });
        contentView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard covers taps made before the load has stored inviteCode.
                if (!TextUtils.isEmpty(inviteCode)) {
                    KeyboardUtils.copyText(activity, inviteCode, true);
                }
            }
        });

        numberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is popped first, then the listener stored on the shared
                // UserDataManager singleton is notified. The field is not cleared here.
                popFragment();
                if (UserDataManager.getInstance().completeListener != null) {
                    UserDataManager.getInstance().completeListener.onComplete();
                }
            }
        });
    }

    @Override
    protected void releaseResources() {
        // The isRecycled check stops a second recycle. Nulling the field makes the QR handler
        // build a fresh bitmap on its next tap.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    protected void initData() {
        new LoadTask(activity,false) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().fetchVoiceFriend();
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                // Count and points are turned into text by prefixing an empty string, so a num of
                // 12 is shown as "12".
                VoiceFriendInfo info = (VoiceFriendInfo) result;
                // The bare code is kept for copying, while the label shows it after a text prefix.
                inviteCode =  info.yqm;
                inviteCodeView.setText("我的邀请码" + info.yqm);
                numberView.setText("" + info.num);
                pointsView.setText("" + info.point);
            }
        };
    }

    @Override
    public void onClickTopRight(View v) {
        WebPageLauncher.getInstance().openUrlWithTitle(activity,ServerApi.buildWebUrl("app/appv220/reward_detail.html"),"奖励明细");
    }

    protected void showShareDialog() {
        // With no logged-in user no dialog is built, because the share text below reads the user's
        // name.
        if (UserSession.getUser() == null) {
            return;
        }
        // The dialog and its listeners are built only once. shareText captures the user's name at
        // that first build and is reused on later opens.
        if (shareDialog == null) {
            shareDialog = new CustomDialog(activity, true, R.layout.dialog_share);
            shareDialog.setWindowFlags(false, true);
            shareDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                }
            });
            final String shareText = "你的好友[ " + UserSession.getUser().name + " ]邀请你来榴莲一起开播啦～";
            System.out.println(shareUrl+"分享地址");
            shareDialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share button closes the dialog first. The WeChat and Weibo paths load
                    // the share icon on ThreadPool behind a progress indicator, while QQ passes an
                    // image URL and loads nothing.
                    shareDialog.cancel();
                    showProgress(null,"请稍候...",false);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap iconImage=ImageLoader.loadResource(R.drawable.ic_invite_share);
                            cancelProgress();
                            ShareUtils.share(activity, 3, UserSession.getUid(), null, shareUrl, iconImage, "榴莲语音-留恋最美的声音！", shareText, false);
                        }
                    });

                }
            });
            shareDialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showProgress(null,"请稍候...",false);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap iconImage=ImageLoader.loadResource(R.drawable.ic_invite_share);
                            cancelProgress();
                            // For this target the slogan and shareText are joined into the title,
                            // the description is empty, and the last flag is true, where the
                            // friend share passes false.
                            ShareUtils.share(activity, 3, UserSession.getUid(), null, shareUrl,iconImage, "榴莲语音-留恋最美的声音！，"+shareText, "", true);
                        }
                    });
                }
            });
            shareDialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    QqShare.share(3, UserSession.getUid(), null, activity, shareUrl, "榴莲语音-留恋最美的声音！", shareText, "https://cdn.example/img/files1/2019/01/16/19/8594721036993172662.png",null);
                }
            });
            shareDialog.findViewById(R.id.v_share_wb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.cancel();
                    showProgress(null,"请稍候...",false);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap iconImage=ImageLoader.loadResource(R.drawable.ic_invite_share);
                            cancelProgress();
                            // The Weibo text is the slogan plus shareText with a hashtag appended.
                            WeiboShare.share(activity,3,null,shareUrl,iconImage,"榴莲语音-留恋最美的声音！，"+shareText+"#榴莲语音#");
                        }
                    });
                }
            });
        }
        // Reached for both a new and a reused dialog.
        shareDialog.show();
    }
}
