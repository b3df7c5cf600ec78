/*
 * Checks TextUtil's input tests. A phone number must be exactly eleven digits starting with 1. A
 * password must be 6 to 16 ASCII letters or digits. Emoji are detected in mixed CJK and Latin
 * text.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TextUtilTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(TextUtil.isPhoneNumber("13800138000"));
        // Ten digits and, on the next line, twelve digits are both refused, so the length must be
        // exactly eleven.
        assertFalse(TextUtil.isPhoneNumber("1380013800"));
        assertFalse(TextUtil.isPhoneNumber("138001380001"));
        assertFalse(TextUtil.isPhoneNumber("23800138000"));
        assertFalse(TextUtil.isPhoneNumber("1380013800a"));
        // Null gives false rather than throwing.
        assertFalse(TextUtil.isPhoneNumber(null));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(TextUtil.isValidPassword("abc123"));
        assertTrue(TextUtil.isValidPassword("abcdefgh12345678"));
        assertFalse(TextUtil.isValidPassword("abc12"));
        assertFalse(TextUtil.isValidPassword("abcdefgh123456789"));
        assertFalse(TextUtil.isValidPassword("abc 123"));
        // Chinese characters are refused even though the length, 8, is in range.
        assertFalse(TextUtil.isValidPassword("密码123456"));
    }

    @Test
    public void emojiIsFound() {
        // A character outside the Basic Multilingual Plane, written as a surrogate pair, counts as
        // emoji. CJK, Latin letters, digits and spaces on the next line do not.
        assertTrue(TextUtil.containsEmoji("直播\uD83D\uDE00"));
        assertFalse(TextUtil.containsEmoji("直播间 title 1"));
    }
}
