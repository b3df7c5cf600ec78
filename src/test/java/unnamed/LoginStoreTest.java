/*
 * Feeds a canned login reply of login type 5 through AccountApi.saveLoginResult. It then checks
 * that every value a later autoLogin and message connection need reads back from ApiClient,
 * AppConfig2 and UserSession.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What a login saves is what autoLogin and the message connection read after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginStoreTest {
    @Test
    public void loginReplyIsStoredUnderTheKeysAutoLoginReads() throws Exception {
        JSONObject reply = new JSONObject("{\"sid\":\"s1\",\"ss_config\":{\"ip\":\"127.0.0.1\",\"port\":9001},"
                + "\"profile\":{\"uid\":42,\"name\":\"小明\",\"head\":\"h.png\",\"wealth_level\":3},"
                + "\"refresh_token\":\"rt\",\"is_pwd\":true,\"is_super\":false,\"head_flag\":false,\"phone_state\":true}");
        assertTrue(AccountApi.getInstance().saveLoginResult(5, "13800000000", "pw", null, reply, false, true));

        // The static session field is blanked by reflection, as after a restart, so the expected
        // s1 can only come from what saveLoginResult stored.
        Field session = ApiClient.class.getDeclaredField("session");
        session.setAccessible(true);
        session.set(null, "");
        assertEquals("s1", ApiClient.getSession());
        assertEquals(5, AppConfig2.getLoginType());
        assertEquals("13800000000", AppConfig2.getAccount());
        assertEquals("pw", AppConfig2.getRefreshToken()); // type 5 keeps the password given at login
        // The ip and port come from the reply's ss_config object.
        assertEquals("127.0.0.1", AppConfig2.getIp());
        assertEquals(9001, AppConfig2.getPort());
        assertEquals("false", AppConfig2.getHeadFlag()); // TabHost then asks for an avatar
        assertEquals(42, UserSession.getUid());
        assertEquals("小明", UserSession.getUser().name);
        assertEquals(3, UserSession.wealthLevel);
    }
}
