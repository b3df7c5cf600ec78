/*
 * Singleton that runs a user search for the current session's uid and returns the parsed reply
 * only when the server reports success.
 */
package unnamed;

import com.qk.durian.gson.SearchUserInfo;

public class SearchUserLoader extends CleanableModule {
    private static SearchUserLoader instance;

    /**
     * Passed unchanged into every search request, so set it before calling searchUserInfo.
     */
    public int searchMode;

    public static synchronized SearchUserLoader getInstance() {
        if (null == instance) {
            instance = new SearchUserLoader();
        }
        return instance;
    }

    public SearchUserInfo searchUserInfo(String keyword, int page) {
        SearchUserInfo searchUserInfo = null;
        long uid = UserSession.getUid();
        String responseText = ServerApi.searchRecords(uid, keyword, searchMode, page);
        searchUserInfo = ApiClient.parseResult(SearchUserInfo.class, responseText, false);
        // A null return covers both a failed parse and a reply that is not OK.
        if (null != searchUserInfo && searchUserInfo.isOK()) {
            return searchUserInfo;
        }
        return null;
    }

    @Override
    public void cleanUp() {
    }
}
