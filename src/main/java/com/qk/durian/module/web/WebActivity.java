/*
 * Hosts an H5 page in a WebView screen whose title bar's right button either opens a share dialog
 * or jumps to another web page. parseIntent reads the URL, the title and any share or jump extras.
 * initView then sets up the title bar and the WebView, and loadData starts the load through
 * loadUrl, which appends the session id for pages on the original host. PageClient routes
 * navigations and errors, ChromeClient shows alerts as dialogs, and JsBridge, exposed to scripts
 * as "bf", lets the page open screens, share, report purchases and send statistics. The volatile
 * bridgeAllowed flag is recomputed on every load and page start and is shared between the UI
 * thread and bridge calls.
 */
package com.qk.durian.module.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.live.LiveRoomManageActivity;
import com.qk.durian.module.live.WillToLiveActivity;
import com.qk.durian.module.me.AuthActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ThreadPool;
import unnamed.DeviceInfo;
import unnamed.StatisticsUtils;
import unnamed.CodecUtils;
import unnamed.ApiClient;
import unnamed.ServerApi;
import unnamed.UserSession;
import unnamed.Navigator;
import unnamed.LoadTask;
import unnamed.PrivacyService;
import unnamed.LiveRoomManager;
import unnamed.FloatPositionListener;
import unnamed.WebPageLauncher;
import unnamed.QqShare;
import unnamed.WeiboShare;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.KeyboardUtils;
import unnamed.ImageLoader;
import unnamed.CustomDialog;
import unnamed.UiUtils;
import unnamed.ShareUtils;
import unnamed.ConfirmDialog;

public class WebActivity extends MyActivity {
    private WebView webView;
    /**
     * URL of the main page as actually loaded; after loadUrl adds a session id to the base URL
     * this holds that longer form, which onBackClick and onReceivedError compare against.
     */
    private String url;
    /**
     * Intent URL without any session id; loadData always reloads from it, so each reload builds
     * the sid suffix again.
     */
    private String baseUrl;
    /**
     * Written on the UI thread by loadUrl and onPageStarted and read by JsBridge methods, which
     * WebView runs on its own background thread, so volatile keeps those reads current.
     */
    private volatile boolean bridgeAllowed;
    /**
     * Host of the intent URL; isPageHost compares every later link against it to decide on the
     * session id and on bridge access.
     */
    private String pageHost;
    /**
     * Empty when the intent gave no title, which lets onPageFinished fill it from the page itself.
     */
    private String title;
    /**
     * Set only when the main URL fails; it stops onPageFinished from revealing the WebView over
     * the network error view until loadData resets it.
     */
    private boolean loadFailed;
    private int pageType;
    private int pageSubType;
    /**
     * Uid the page is opened for, defaulting to the logged-in user; it selects the alternate title
     * colours and is handed on to the jump page.
     */
    private long userId;

    private String shareTitle;
    private String shareDescription;
    private String sharePicUrl;
    private String shareUrl;

    private List<Integer> shareTypes; // 1 微信好友 2 微信朋友圈 3 QQ 4 微博

    private TextView titleBackground;
    private View webTitleBar;
    private TextView titleText;
    private ImageView backButton;
    private View titleLine;

    /**
     * Title-bar jump target; the icon id wins over the name when both are set, and the jump button
     * only appears when jumpUrl is also present.
     */
    private int jumpIconId;
    private String jumpName;
    private String jumpUrl;
    private String jumpTitle;
    private int jumpType;
    private int jumpSubType;

    private WebPageLauncher jumpManager = WebPageLauncher.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web);
        UiUtils.setTransparentStatusBar(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.setLightStatusBar((Activity) context);
    }

    @Override
    public boolean parseIntent(Intent intent) {
        // An empty URL shows a toast, finishes the screen and returns false, so no other extra is
        // read.
        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("地址为空");
            finish();
            return false;
        }

        // Only debug builds warn when both "https:" and "http:" appear anywhere in the URL string.
        if (AppConfig.debug && url.contains("https:") && url.contains("http:")) {
            ToastUtil.show("Https和Http共存");
        }
        baseUrl = url;
        // The host is taken from the intent URL and is set only here, so it stays fixed while the
        // page navigates elsewhere.
        pageHost = Uri.parse(url).getHost();

        title = intent.getStringExtra("title");
        if (title == null) {
            title = "";
        }

        pageType = intent.getIntExtra("type", 0);
        pageSubType = intent.getIntExtra("sub_type", 0);
        userId = intent.getLongExtra("uid", UserSession.getUid());

        shareTitle = intent.getStringExtra("share_title");
        // Share extras are read only when a share title exists; shareUrl then falls back to the
        // page URL, e.g. with no "share_url" the intent URL itself is shared.
        if (!TextUtils.isEmpty(shareTitle)) {
            shareDescription = intent.getStringExtra("share_des");
            sharePicUrl = intent.getStringExtra("share_pic");
            shareUrl = intent.getStringExtra("share_url");
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = url;
            }
        }

        jumpIconId = intent.getIntExtra("jump_icon_id", 0);
        jumpName = intent.getStringExtra("jump_name");
        // Jump details are read only when an icon or a name was given, since otherwise no right
        // button exists to trigger them.
        if (jumpIconId > 0 || !TextUtils.isEmpty(jumpName)) {
            jumpUrl = intent.getStringExtra("jump_url");
            jumpTitle = intent.getStringExtra("jump_title");
            jumpType = intent.getIntExtra("jump_type", 0);
            jumpSubType = intent.getIntExtra("jump_sub_type", 0);
        }

        return true;
    }

    @Override
    public void initView() {
        // Right-button priority: share wins, then a jump that has both a URL and an icon or name
        // (icon over name), and otherwise the title bar gets no right button.
        if (!TextUtils.isEmpty(shareTitle)) {
            setTitleWithRight(title, "分享");
        } else if (!TextUtils.isEmpty(jumpUrl) && (jumpIconId > 0 || !TextUtils.isEmpty(jumpName))) {
            if (jumpIconId > 0) {
                setTitleWithRight(title, jumpIconId);
            } else {
                setTitleWithRight(title, jumpName);
            }
        } else {
            setTitleText(title);
        }

        webView = (WebView) findViewById(R.id.web);
        // The WebView stays hidden behind the loading view until onPageShown reveals it after the
        // first successful page finish.
        webView.setVisibility(View.GONE);

        titleBackground = (TextView) findViewById(R.id.v_title_bg);

        webTitleBar = findViewById(R.id.v_web_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.v_back);
        titleLine = findViewById(R.id.v_web_line);

        // For uid 10000 the status and title backgrounds switch to a purple fill with white text
        // and a white back icon, and the divider is hidden.
        if (userId == 10000) {
            titleBackground.setBackgroundColor(Color.parseColor("#a67aff"));
            webTitleBar.setBackgroundColor(Color.parseColor("#a67aff"));
            titleText.setTextColor(Color.WHITE);
            backButton.setImageResource(R.drawable.ic_white_left_back);
            titleLine.setVisibility(View.GONE);
        }

        // Removes interfaces that older WebView builds may register by themselves, leaving the
        // "bf" bridge added below as the scripted entry point.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // 5.0以上开启混合模式加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // With a network connection the page always bypasses the cache so content is fresh;
        // offline, the default mode lets cached copies load.
        settings.setCacheMode(KeyboardUtils.isNetworkAvailable(this, true) ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true); // 打开js权限
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // The suffix " qkapp#<versionName>#" lets pages recognise the app and its version from the
        // user agent.
        settings.setUserAgentString(settings.getUserAgentString() + " qkapp#" + DeviceInfo.versionName + "#");

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        webView.addJavascriptInterface(new JsBridge(), "bf");
    }

    @Override
    public void reload() {
        loadData();
    }

    @Override
    public void loadData() {
        // Resets loadFailed before loading so that a retry after an error can reveal the page
        // again.
        showLoadingView(null);
        loadFailed = false;
        loadUrl(baseUrl);
    }

    @Override
    public void onPageShown(Object extras) {
        // Only the first visible page switches from the loading view to the content; later page
        // finishes leave the views as they are.
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            showContentView(null, true);
        }
    }

    @Override
    public void showNetError() {
        // Once content has been shown, errors keep the current page on screen instead of replacing
        // it with the network error view.
        if (webView.getVisibility() != View.VISIBLE) {
            showLoadingNet(null);
        }
    }

    class PageClient extends WebViewClient {
        /**
         * While the screen is alive every branch returns true, so the WebView does not load by
         * itself; plain links go through loadUrl to get a session id and a recomputed
         * bridgeAllowed. When the activity is no longer alive it returns false and lets the
         * WebView proceed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Logger.debug(tag, "shouldOverrideUrlLoading: url " + url);
            if (isAlive()) {
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                if (url.startsWith("butterfly")) {
                    try {
                        MainActivity.handleScheme(context, url.substring(url.indexOf("?") + 1, url.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://cf.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                } else if (url.startsWith("alipays://platformapi") || url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                loadUrl(url);
                return true;
            }
            return false;
        }

        /**
         * Recomputes bridgeAllowed for every page start, including redirects and back navigation
         * that bypass loadUrl, so an off-host page cannot use the gated bridge methods.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            bridgeAllowed = url != null && isPageHost(url);
        }

        /**
         * After a successful load, an empty title is filled from the page's own title. Titles
         * containing a slash are kept in the field but not displayed, so later pages do not retry.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isAlive()) {
                try {
                    if (!loadFailed) {
                        if (TextUtils.isEmpty(title)) {
                            title = view.getTitle();
                            if (!TextUtils.isEmpty(title) && title.indexOf("/") == -1) {
                                ((TextView) findViewById(R.id.tv_title)).setText(title);
                                Logger.debug(tag, "onPageFinished:title " + title);
                            }
                        }
                        onPageShown(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only errors whose failing URL equals the main url field (the form with any session id)
         * mark the load failed and show the error view and toast; other failures are just logged.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (isAlive()) {
                Logger.debug(tag, "onReceivedError: errorCode " + errorCode
                        + " description " + description + " failingUrl " + failingUrl);
                if (failingUrl != null && failingUrl.equals(url)) {
                    loadFailed = true;
                    showNetError();
                    ToastUtil.show(AppConfig.debug ? errorCode + " " + description : "加载内容失败");
                }
            }
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        //当WebView调用Javascript的alert时，该函数会被调用
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
            // Returning true lets the app's ConfirmDialog replace the WebView's default alert; the
            // page's script waits until the JsResult is confirmed, which here happens in the
            // dialog's cancel listener.
            ConfirmDialog alertDialog = new ConfirmDialog(context, true, null, message, "确定");
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    jsResult.confirm();
                }
            });
            alertDialog.show();
            return true;
        }
    }

    private void loadUrl(String url) {
        // logged without the session id
        String logUrl = url;
        if (isPageHost(url) && checkLogin(false, true)) {
            String sid = ApiClient.getSession();
            if (!TextUtils.isEmpty(sid)) {
                url = url + (url.indexOf("?") > 0 ? "&sid=" : "?sid=") + CodecUtils.encode(sid.getBytes());
                if (logUrl.equals(baseUrl)) {
                    this.url = url;
                }
            }
        }
        // bridgeAllowed is set before the load starts; onPageStarted then confirms it for the page
        // actually reached.
        bridgeAllowed = isPageHost(url);
        webView.loadUrl(url);
        Logger.debug(tag, logUrl);
    }

    /**
     * Hosts compare case-insensitively; when the intent URL had no host, only links that also have
     * no host count as the page's own.
     */
    private boolean isPageHost(String link) {
        String host = Uri.parse(link).getHost();
        return pageHost == null ? host == null : pageHost.equalsIgnoreCase(host);
    }

    /**
     * Downloads the share image on a pool thread under a loading indicator, then shares to a
     * WeChat friend on the UI thread; it differs from shareToWechatCircle only in the final false
     * flag.
     */
    private void shareToWechatFriend(final int shareWay, FloatPositionListener listener,
                                     final String url, final String shareTitle, final String shareDescription, final String imageUrl) {
        showLoading(null);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageLoader.loadBitmap(imageUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ShareUtils.share(context, shareWay, 0, listener, url, bitmap,
                                shareTitle, shareDescription, false);
                    }
                });
            }
        });
    }

    /**
     * Same flow as shareToWechatFriend, but the final flag is true for the WeChat moments target.
     */
    private void shareToWechatCircle(final int shareWay, FloatPositionListener listener,
                                     final String url, final String shareTitle, final String shareDescription, final String imageUrl) {
        showLoading(null);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = ImageLoader.loadBitmap(imageUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ShareUtils.share(context, shareWay, 0, listener, url, b,
                                shareTitle, shareDescription, true);
                    }
                });
            }
        });
    }

    /**
     * QQ receives the image URL itself, so no download or loading indicator is needed here.
     */
    private void shareToQq(final int shareWay, FloatPositionListener listener,
                           final String url, final String shareTitle, final String shareDescription, final String imageUrl) {
        QqShare.share(shareWay, 0, listener, context, url, shareTitle,
                shareDescription, imageUrl, null);
    }

    /**
     * On a pool thread the link is shortened through the server before the image is fetched; the
     * posted text is the title followed by the app hashtag.
     */
    private void shareToWeibo(final int shareWay, FloatPositionListener listener,
                              final String url, final String shareTitle, final String shareDescription, final String imageUrl) {
        showLoading(null);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final String shortUrl = ServerApi.shortenSinaUrl(url);
                final Bitmap bitmap = ImageLoader.loadBitmap(imageUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        WeiboShare.share(context, shareWay, listener, shortUrl,
                                bitmap, shareTitle + "#示例应用#");
                    }
                });
            }
        });
    }

    /**
     * A null type list offers all four platforms, and a single-entry list shares at once without
     * ever showing the dialog, doing nothing for an unknown code. Any other list hides the buttons
     * of absent types.
     */
    private void showShareDialog(List<Integer> shareTypes, FloatPositionListener listener,
                                 String url, final String shareTitle, String shareDescription, String imageUrl) {

        final CustomDialog dialog = new CustomDialog(context, true, R.layout.dialog_share);
        dialog.setWindowFlags(false, true);
        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        String link = url + (url.contains("?") ? "&" : "?") + "uid=" + UserSession.getUid();
        if (shareTypes == null) { // 全平台
            shareTypes = new ArrayList<>();
            shareTypes.add(1);
            shareTypes.add(2);
            shareTypes.add(3);
            shareTypes.add(4);
        } else if (shareTypes.size() == 1) {  // 单独的平台
            switch (shareTypes.get(0)) {
                case 1:
                    shareToWechatFriend(4, listener, link, shareTitle, shareDescription, imageUrl);
                    break;
                case 2:
                    shareToWechatCircle(4, listener, link, shareTitle, shareDescription, imageUrl);
                    break;
                case 3:
                    shareToQq(4, listener, link, shareTitle, shareDescription, imageUrl);
                    break;
                case 4:
                    shareToWeibo(4, listener, link, shareTitle, shareDescription, imageUrl);
                    break;
                default:
                    break;
            }
            return;
        }

        // Each chosen button closes the dialog first, then starts its share with the same link and
        // texts.
        if (shareTypes.contains(1)) {
            // 微信好友
            dialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    shareToWechatFriend(4, listener, link, shareTitle, shareDescription, imageUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_wechat_friend).setVisibility(View.GONE);
        }
        if (shareTypes.contains(2)) {
            // 朋友圈
            dialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    shareToWechatCircle(4, listener, link, shareTitle, shareDescription, imageUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_wechat_circle).setVisibility(View.GONE);
        }
        if (shareTypes.contains(3)) {
            // QQ好友
            dialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    shareToQq(4, listener, link, shareTitle, shareDescription, imageUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_qq_friend).setVisibility(View.GONE);
        }
        if (shareTypes.contains(4)) {
            dialog.findViewById(R.id.v_share_wb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    shareToWeibo(4, listener, link, shareTitle, shareDescription, imageUrl);
                }
            });
        } else {
            dialog.findViewById(R.id.v_share_wb).setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Runs only when canClose(true, false) allows it; destroy failures are printed and ignored,
     * and finish is skipped when the activity is already finishing, as when called from onDestroy.
     */
    private void destroyWebView() {
        if (canClose(true, false)) {
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Follows the same priority as initView, so the button acts as it was labelled: share when a
     * share title exists, otherwise the jump page is opened for a result with the page's uid.
     */
    @Override
    public void onClickTopRight(View v) {
        if (!TextUtils.isEmpty(shareTitle)) {
            showShareDialog(shareTypes, null, shareUrl, shareTitle, shareDescription, sharePicUrl);
        } else if (!TextUtils.isEmpty(jumpUrl)) {
            jumpManager.openUrlForResult(context, jumpUrl, jumpTitle, jumpType, jumpSubType, userId);
        }
    }

    /**
     * The back button closes the screen when the WebView has no URL or is on the main URL, and
     * otherwise steps back through history; a false backBtn always closes.
     */
    @Override
    public void onBackClick(boolean backBtn) {
        if (backBtn) {
            String newUrl = webView.getUrl();
            if (newUrl == null || newUrl.equals(url)) {
                destroyWebView();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                destroyWebView();
            }
        } else {
            destroyWebView();
        }
    }

    /**
     * Page scripts call these methods through "bf" on a WebView background thread. The methods
     * gated by bridgeAllowed silently ignore calls from pages off the original host, and each
     * method expects a non-empty string, mostly JSON.
     */
    class JsBridge {

        /**
         * 进入下一个h5页面
         */
        @JavascriptInterface
        public void pushToNextPageWithUrl(String result) {
            Logger.debug(tag, "pushToNextPageWithUrl : " + result);
            if (!bridgeAllowed) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("获取数据失败");
                return;
            }
            jumpManager.openUrl(context, result);
        }

        /**
         * 进入客户端应用模块
         */
        @JavascriptInterface
        public void jumpToAppModule(String result) {
            // "type" is required, while "is_close" defaults to false and "uid" to 0; a missing or
            // non-numeric type ends in the read-failure toast.
            Logger.debug(tag, "jumpToAppModule : " + result);
            if (!bridgeAllowed) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("获取数据失败");
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                int type = json.getInt("type");
                boolean close = json.optBoolean("is_close");
                long uid = json.optLong("uid");

                switch (type) {
                    case 1: // 充值
                        StatisticsUtils.onEvent("recharge_recharge_page_open_page", "source", "转盘_充值");
                        openActivity(ChargeActivity.class);
                        break;
                    case 3: // 进入直播页面
                        startActivity(new Intent(context, LiveRoomManageActivity.class)
                                .putExtra("type", 2));
                        break;
                    case 7: // 立即开播
                        // The flag is set before the screen is chosen: users with userType 1 go
                        // straight to the pre-live screen, and others go to authentication.
                        UserSession.willToLive = true;
                        if (UserSession.userType == 1) {
                            openActivity(WillToLiveActivity.class);
                        } else {
                            openActivity(AuthActivity.class);
                        }
                        break;
                    case 10: // 进入某个直播间 uid直播主id
                        Navigator.openLiveRoom(context, uid, 1);
                        break;
                    // Unsupported types return before the is_close check, so the page stays open.
                    default:
                        ToastUtil.show("当前版本不支持");
                        return;
                }

                if (close) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show("读取数据失败");
            }
        }

        /**
         * 保存图片到手机相册
         */
        @JavascriptInterface
        public void savePhotoToPhone(final String imageUrl) {
            Logger.debug(tag, "savePhotoToPhone : " + imageUrl);
            if (TextUtils.isEmpty(imageUrl)) {
                ToastUtil.show("获取数据失败");
                return;
            }
            // Downloading and saving run on a pool thread so that the bridge call returns at once.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.saveImage(context, ImageLoader.loadBitmap(imageUrl));
                    ToastUtil.show("保存成功");
                }
            });
        }

        @JavascriptInterface
        public void clipToClipboard(String result) {
            Logger.debug(tag, "clipToClipboard : " + result);
            if (!bridgeAllowed) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("获取数据失败");
                return;
            }
            // The copied text is also echoed back in a toast.
            KeyboardUtils.copyText(context, result, false);
            ToastUtil.show(result);
        }

        /**
         * 购买结果
         */
        @JavascriptInterface
        public void buyThingsResult(String result) {
            Logger.debug(tag, "buyThingsResultWithDict : " + result);
            if (!bridgeAllowed) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("获取数据失败");
                return;
            }

            // rc 1 sets this screen's result to OK for its caller, rc 2 opens recharge, and other
            // codes do nothing; a non-empty msg is shown whatever rc is.
            try {
                JSONObject json = new JSONObject(result);
                switch (json.getInt("rc")) {
                    case 1:
                        setResult(RESULT_OK);
                        break;
                    case 2:
                        openActivity(ChargeActivity.class);
                        break;
                    default:
                        break;
                }
                String msg = json.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show("读取数据失败");
            }
        }

        /**
         * 进入直播房间
         */
        @JavascriptInterface
        public void userWillEnterLive(String result) {
            Logger.debug(tag, "useWillEnterLive : " + result);
            if (!bridgeAllowed) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("获取数据失败");
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                // Only rc 1 opens a room: a positive des_uid opens that streamer's room unless it
                // is already the current room, and zero or less opens a random live room.
                if (json.getInt("rc") == 1) {
                    long roomId = json.getLong("des_uid");
                    json.optBoolean("is_close");
                    if (roomId > 0) {
                        if (LiveRoomManager.getInstance().roomId == roomId) {
                            ToastUtil.show("已在当前直播间");
                        } else {
                            Navigator.openLiveRoom(context, roomId, 1);
                        }
                    } else {
                        Navigator.openRandomLive(0, true);
                    }
                }

                String msg = json.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show("读取数据失败");
            }
        }

        /**
         * 分享到第三方
         */
        @JavascriptInterface
        public void shareToThirdPlatform(String result) {
            Logger.debug(tag, "shareToThirdPlatform : " + result);
            if (!bridgeAllowed) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("获取数据失败");
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("rc") == 1) {
                    // A missing or empty type_list leaves shareTypes null, which showShareDialog
                    // treats as all platforms; url and title are required, while des, img_url and
                    // tag default to empty strings.
                    JSONArray typeListArray = json.optJSONArray("type_list");
                    List<Integer> shareTypes = null;
                    if (typeListArray != null) {
                        int size = typeListArray.length();
                        if (size > 0) {
                            shareTypes = new ArrayList<Integer>();
                            for (int i = 0; i < size; i++) {
                                shareTypes.add(typeListArray.getInt(i));
                            }
                        }
                    }
                    final String url = json.getString("url");
                    final String title = json.getString("title");
                    final String des = json.optString("des");
                    final String imageUrl = json.optString("img_url");
                    final String tag = json.optString("tag");

                    final List<Integer> types = shareTypes;
                    // The dialog is built on the UI thread because bridge calls arrive on a
                    // background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    showShareDialog(types, new FloatPositionListener() {
                        @Override
                        public void onChanged(final int flag, final int whichApp) {
                            // When the share listener reports a change, the tag and flag are sent
                            // through PrivacyService inside a LoadTask whose result is ignored.
                            new LoadTask(context, false) {
                                @Override
                                public Object doInBackground() {
                                    return PrivacyService.getInstance().reportText(2, tag, flag);
                                }

                                @Override
                                public void onPostExecute(View view, Object result) {

                                }
                            };
                        }
                    }, url, title, des, imageUrl);
                        }
                    });
                }

                String msg = json.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show("读取数据失败");
            }
        }

        /**
         * 统计
         */
        @JavascriptInterface
        public void stats(String result) {
            // Empty input is silent outside debug builds, and parse errors are only printed, so
            // statistics calls never show a toast on a parse error.
            Logger.debug(tag, "stats : " + result);
            if (TextUtils.isEmpty(result)) {
                if (AppConfig.debug) {
                    ToastUtil.show("获取数据失败");
                }
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                String id = json.getString("id");
                JSONArray typeListArray = json.optJSONArray("list");
                // Each list entry must be an object with "key" and "value"; a later duplicate key
                // overwrites the earlier one, and an absent or empty list logs the event id alone.
                if (typeListArray != null && typeListArray.length() > 0) {
                    HashMap<String, String> values = new HashMap<String, String>();
                    for (int i = 0; i < typeListArray.length(); i++) {
                        JSONObject map = typeListArray.getJSONObject(i);
                        values.put(map.getString("key"), map.getString("value"));
                    }
                    StatisticsUtils.onEvent(id, values);
                } else {
                    StatisticsUtils.onEvent(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug(tag, "requestCode = " + requestCode + " resultCode = " + resultCode);
        // An OK result for request 1001 becomes this screen's own OK result; other request codes
        // and non-OK results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the superclass teardown, through the same canClose check
        // that a user-initiated close goes through.
        destroyWebView();
        super.onDestroy();
    }
}
