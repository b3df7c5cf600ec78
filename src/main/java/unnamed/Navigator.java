package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qk.durian.MyApplication;
import com.qk.durian.gson.PopupRecommendInfo;
import com.qk.durian.main.BaseALLActivity;
import com.qk.durian.module.home.musiccard.UserMusicCardActivity;
import com.qk.durian.module.live.room.LiveRoomActivity;
import com.qk.durian.module.login.LoginActivity;
import com.qk.durian.module.me.ProfileActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 页面跳转与几个全局小工具：直播间、个人主页、声鉴卡、私聊、登录、实名认证，服务器时间，登录状态。
 */
public class Navigator {

    /** 直播间页面所在的任务，LiveRoomActivity 打开时记下，关闭时清零 */
    public static int taskId;
    /** 上次弹窗推荐的 tms，下次请求带上，服务器只返回更新的推荐 */
    private static long popupTms;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 进入直播间。已有直播间页面（含最小化到首页小窗的）时切到这个房间并把它带到前台，否则新开。
     *
     * @param from 来源：1 列表、卡片等，100 直播间内上下滑动；直播间页面不读它
     */
    public static void openLiveRoom(Context context, long uid, int from) {
        LiveRoomManager manager = LiveRoomManager.getInstance();
        if (hasRoomPage() && manager.roomId != uid && manager.userListener != null) {
            manager.userListener.onUser(uid);
        }
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("uid", uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        start(context, intent);
    }

    private static boolean hasRoomPage() {
        for (Activity activity : new ArrayList<>(MyApplication.activities)) {
            if (activity instanceof LiveRoomActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 随机进入一个直播间（live/get_random_live，不含当前房间）；没有时 showToast 为 true 则提示。可在任意线程调用。
     */
    public static void openRandomLive(final int from, final boolean showToast) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long uid = LiveRoomManager.getInstance().fetchRoomUid("");
                if (uid > 0) {
                    openLiveRoom(MyApplication.context, uid, from);
                } else if (showToast) {
                    ToastUtil.show("暂无直播间");
                }
            }
        });
    }

    /** 个人主页；name 在资料加载前显示，可为空 */
    public static void openProfile(Context context, long uid, String name) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        start(context, intent);
    }

    /** 他人的声鉴卡 */
    public static void openUserCard(Context context, long uid) {
        start(context, new Intent(context, UserMusicCardActivity.class).putExtra("from_uid", uid));
    }

    /**
     * 私聊页面：ChatFragment（类型 1，返回时结束所在页面），由 BaseALLActivity 承载。
     *
     * @param src 来源：0 普通，2 来自匹配，3 来自音乐盒
     */
    public static void openChat(Context context, long uid, String name, String head, int src) {
        Intent intent = new Intent(context, BaseALLActivity.class);
        intent.putExtra("type", BaseALLActivity.TYPE_CHAT);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("head", head);
        intent.putExtra("src", src);
        start(context, intent);
    }

    /**
     * 登录页。先结束当前会话（服务器 login/logout，关闭消息连接，清除会话与缓存），再清空页面栈打开登录页。
     *
     * @param mode "showPwd"：改密码后重新登录，手机号已填好
     */
    public static void openLogin(Context context, String mode) {
        startLogin(context.getApplicationContext(), mode, null, 0);
    }

    /**
     * 账号异常：4 其他设备登录，5 被封号，6 登录过期。结束会话，在登录页提示。可在任意线程调用。
     */
    public static void notifyAccountIssue(int code, String title, String msg) {
        startLogin(MyApplication.context, "", TextUtils.isEmpty(msg) ? title : title + "：" + msg, code);
    }

    private static void startLogin(final Context context, final String mode, final String notice, final int reason) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogoutHelper.setReason(reason);
                LogoutHelper.close(context);
                AccountApi.getInstance().logout();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("mode", mode);
                intent.putExtra("notice", notice);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    /** 用户同意隐私政策之后才上报活跃度 */
    public static boolean isEnabled() {
        return PrivacyState.isAgreed();
    }

    /** 保存过可自动登录的凭据（与 AccountApi.autoLogin 读的相同） */
    public static boolean hasLoginInfo() {
        String key = AppConfig2.getLoginType() == 1 ? AppConfig2.getPassword() : AppConfig2.getRefreshToken();
        return !TextUtils.isEmpty(AppConfig2.getAccount()) && !TextUtils.isEmpty(key);
    }

    /**
     * 打开 target 页面。keepOthers 为 false 时关闭其余页面，newTask 为 true 时在新任务中打开（可用应用 Context）。
     */
    public static void navigate(Class<?> target, boolean keepOthers, boolean newTask) {
        Context context = MyApplication.context;
        Intent intent = new Intent(context, target);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!keepOthers) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        start(context, intent);
    }

    /** 关闭所有页面；message 非空时提示 */
    public static void exitApp(Activity activity, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(message);
        }
        for (Activity a : new ArrayList<>(MyApplication.activities)) {
            a.finish();
        }
    }

    /**
     * 关注（follow 为 true）或取消关注（useraction/follow_or_like，type 1 / 2）。成功后在主线程执行
     * onFollowed 或 onUnfollowed（可为 null），关注成功时 BlackListApi.isMutual 记下是否已互相关注；
     * 失败时提示服务器的错误信息。
     */
    public static void followUser(Context context, final long uid, final boolean follow, final Runnable onFollowed,
                                  final Runnable onUnfollowed, final boolean showToast) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = ServerApi.followOrLike(UserSession.getUid(), uid, null, follow ? 1 : 2);
                if (!ApiClient.checkRcText(result, true)) {
                    return;
                }
                if (follow) {
                    BlackListApi.getInstance().isMutual = ApiClient.parseData(result).optInt("is_flw") == 3;
                }
                if (showToast) {
                    ToastUtil.show(follow ? "关注成功" : "已取消关注");
                }
                final Runnable done = follow ? onFollowed : onUnfollowed;
                if (done != null) {
                    mainHandler.post(done);
                }
            }
        });
    }

    /** 弹窗推荐（live/popup_recommend）；失败时为 null */
    public static PopupRecommendInfo getPopupRecommend() {
        String result = ServerApi.getPopupRecommend(popupTms);
        PopupRecommendInfo info = ApiClient.parseResult(PopupRecommendInfo.class, result, false);
        if (info != null && info.isOK()) {
            popupTms = info.tms;
            return info;
        }
        return null;
    }

    /** 服务器时间（毫秒）：本地时间加上次同步（AccountApi.syncSystemTime）的差值 */
    public static long nowMillis() {
        return ClientSession.getInstance().getServerTime();
    }

    /** 由生日 yyyy-MM-dd 算周岁；无法解析时为 0 */
    public static int getAge(String birthday) {
        try {
            String[] parts = birthday.split("-");
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            int nowMonth = now.get(Calendar.MONTH) + 1;
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 图片地址：完整地址原样返回，相对路径加上文件服务器地址 */
    public static String toImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return path;
        }
        return ApiClient.getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** 由地址得到缓存文件名：最后一个 / 之后、? 之前的部分 */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }

    /** 外部存储根目录 */
    public static String getBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 语音时长（秒，四舍五入）；读不出时为 0。会联网读取，不要在主线程调用 */
    public static int getAudioDuration(String url) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepare();
            return Math.round(player.getDuration() / 1000f);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            player.release();
        }
    }

    /**
     * 开始活体检测（请求码 100），结果交给 handleAuthResult。
     */
    public static void startAuth(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LivenessActivity.class), 100);
    }

    /**
     * 提交活体检测结果（me/submit_auth：delta 与两张图片的 Base64）。成功时记下已实名认证。
     * callback 在主线程执行。
     */
    public static void handleAuthResult(final Activity activity, final Intent data, final boolean live, final BooleanCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String delta = data == null ? "" : data.getStringExtra("delta");
                byte[] best = data == null ? null : data.getByteArrayExtra("image_best");
                byte[] env = data == null ? null : data.getByteArrayExtra("image_env");
                final boolean ok = best != null && ApiClient.checkRcText(ServerApi.submitAuth(UserSession.getUid(), delta,
                        CodecUtils.encode(best), env == null ? "" : CodecUtils.encode(env), live), true);
                if (ok) {
                    UserSession.authStatus = 1;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(ok);
                    }
                });
            }
        });
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
