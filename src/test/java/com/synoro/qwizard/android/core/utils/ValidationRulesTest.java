/*
 * Pins the boundaries of the sign-up field rules, the date and duration conversions, and the
 * wallet credit lookup with sample inputs.
 */
package com.synoro.qwizard.android.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synoro.qwizard.android.core.json.JsonParser;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    /**
     * Returns now moved back by years and then by days. With (10, -1) the date lies one day before
     * the 10-year limit and is valid, while (10, 1) lies after it. With (100, 1) the date is
     * inside the 100-year limit, and (100, -1) is outside it.
     */
    private static Calendar yearsAgo(int years, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -years);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal;
    }

    @Test
    public void fieldValidatorRules() {
        assertTrue(FieldValidator.isEmailValid("juan.dc+tv5@example.com.ph"));
        // There is no dot after the @, so the required ending of 2+ letters is missing. The next
        // case fails on the space.
        assertFalse(FieldValidator.isEmailValid("juan@example"));
        assertFalse(FieldValidator.isEmailValid("juan example@x.com"));

        assertTrue(FieldValidator.isDesiredPasswdValid("secret123"));
        // Five characters is under the minimum of 6. The following cases lack a digit, lack a
        // letter, and have 21 characters, one over 20.
        assertFalse(FieldValidator.isDesiredPasswdValid("abc12"));
        assertFalse(FieldValidator.isDesiredPasswdValid("onlyletters"));
        assertFalse(FieldValidator.isDesiredPasswdValid("12345678"));
        assertFalse(FieldValidator.isDesiredPasswdValid("abcdefghij1234567890x"));

        // A period, apostrophe, space, hyphen and accented letter are all accepted, but a digit is
        // not.
        assertTrue(FieldValidator.isNameValid("Ma. O'Neil-Peña"));
        assertFalse(FieldValidator.isNameValid("J"));
        assertFalse(FieldValidator.isNameValid("Juan2"));

        assertTrue(FieldValidator.isMobileNumValid("+639171234567"));
        // The hyphen is rejected, and 123456 has 6 digits, one under the minimum of 7.
        assertFalse(FieldValidator.isMobileNumValid("917-1234"));
        assertFalse(FieldValidator.isMobileNumValid("123456"));

        assertTrue(FieldValidator.isBdayValid(yearsAgo(10, -1)));
        assertFalse(FieldValidator.isBdayValid(yearsAgo(10, 1)));
        assertTrue(FieldValidator.isBdayValid(yearsAgo(100, 1)));
        assertFalse(FieldValidator.isBdayValid(yearsAgo(100, -1)));

        assertFalse(FieldValidator.isStringValid("   "));
        assertFalse(FieldValidator.isStringValid(null));
        assertTrue(FieldValidator.isCityValid("Makati", Arrays.asList("Quezon City", "Makati")));
        // Only exact list membership counts, so a prefix of a city is rejected.
        assertFalse(FieldValidator.isCityValid("Makat", Arrays.asList("Quezon City", "Makati")));
    }

    @Test
    public void timestampCalendarConversions() {
        // 1996 is a leap year, so 02/29 parses and formats back. Non-lenient parsing rejects
        // 02/30, and another pattern yields null.
        Calendar cal = TimestampCalendarUtil.getCalendarFromFormattedString("02/29/1996");
        assertEquals("02/29/1996", TimestampCalendarUtil.getFormattedDateFromCalendar(cal));
        assertNull(TimestampCalendarUtil.getCalendarFromFormattedString("02/30/1996"));
        assertNull(TimestampCalendarUtil.getCalendarFromFormattedString("1996-02-29"));

        long ms = TimestampCalendarUtil.getTimestampFromCalendar(cal);
        assertEquals(cal, TimestampCalendarUtil.getCalendarFromTimestamp(String.valueOf(ms)));

        // 999 ms truncates to 0 s. 3665000 ms is 3665 s, which gives 61 minutes and 5 seconds with
        // minutes not folded into hours. 90000000 ms is 25 hours.
        assertEquals("00:00", TimestampCalendarUtil.formatMsToMinsSecs(999));
        assertEquals("61:05", TimestampCalendarUtil.formatMsToMinsSecs(3665000));
        assertEquals("01:01:05", TimestampCalendarUtil.formatMsToHrsMinsSecs(3665000));
        assertEquals("25:00:00", TimestampCalendarUtil.formatMsToHrsMinsSecs(90000000));
    }

    @Test
    public void walletWithoutTheNamedWalletHasNoCredits() {
        // Both a missing wallets key and a map without "rewards" read as 0 credits.
        assertEquals(0, JsonParser.parseToPlayerWallet("{}").getWalletCredits("rewards"));
        assertEquals(0, JsonParser.parseToPlayerWallet("{\"wallets\":{\"raffle\":5}}").getWalletCredits("rewards"));
        assertEquals(7, JsonParser.parseToPlayerWallet("{\"wallets\":{\"rewards\":7}}").getWalletCredits("rewards"));
    }
}
