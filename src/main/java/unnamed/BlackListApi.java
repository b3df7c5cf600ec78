/*
 * A singleton for block, report and super-admin requests. Each method calls ServerApi with the
 * logged-in uid from UserSession as the acting user. The result is ApiClient.checkRcText with its
 * second argument true, and report also shows a toast on success.
 */
package unnamed;

import org.json.JSONArray;

/**
 * 拉黑、举报与超管操作。每个请求在调用线程中执行，成功返回 true，失败时提示服务器的错误信息。
 */
public class BlackListApi extends CleanableModule {
    /**
     * Created lazily in the synchronized getInstance.
     */
    private static BlackListApi instance;

    /**
     * 最近一次关注成功后是否已互相关注；由关注接口（useraction/follow_or_like）的结果写入。
     */
    public boolean isMutual;

    public static synchronized BlackListApi getInstance() {
        if (instance == null) {
            instance = new BlackListApi();
        }
        return instance;
    }

    /**
     * 拉黑（true）或移出黑名单（false）
     */
    public boolean setBlack(long uid, boolean isBlack) {
        String resp = ServerApi.blackUser(UserSession.getUid(), uid, isBlack);
        return ApiClient.checkRcText(resp, true);
    }

    /**
     * 举报用户，cat 为举报原因，type 为举报来源，chatRecord 为附带的聊天记录（可为 null）
     */
    public boolean report(long uid, int cat, int type, JSONArray chatRecord) {
        String resp = ServerApi.reportChat(UserSession.getUid(), uid, cat, type, chatRecord);
        boolean result = ApiClient.checkRcText(resp, true);
        if (result) {
            ToastUtil.show("举报成功");
        }
        return result;
    }

    /**
     * 超管操作（useraction/super_action）。type：4 还原资料（backId 为勾选项），5 删除大厅消息，
     * 6 删除照片，7 删除音频（content 为超管码），8 初始化直播间封面。
     */
    public boolean superAction(long desUid, int cat, int type, String content, int hours, long commentId, String backId, String id) {
        String resp = ServerApi.superAction(UserSession.getUid(), desUid, cat, type, content, hours, commentId, backId, id);
        return ApiClient.checkRcText(resp, true);
    }

    /**
     * There is nothing to release, and isMutual is not reset here.
     */
    @Override
    protected void cleanUp() {
    }
}
