/*
 * Checks the EAN check-digit test for 8, 12 and 13 digit codes, where each valid code next to a
 * copy with its last digit raised by one must fail. It also checks the prefix table used for
 * countries: ends of a range, gaps between ranges, an entry without a flag, and values past three
 * digits.
 */
package com.ixvalia.checkbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarcodeDataHelperTest {

    private final BarcodeDataHelper helper = new BarcodeDataHelper();

    @Test
    public void checkDigitsOfEightTwelveAndThirteenDigits() {
        // With weights 3,1 from the left: 27+6+9+8+15+0+21 = 86, so the check digit is 4.
        assertTrue(helper.checkControlSum("96385074"));
        assertFalse(helper.checkControlSum("96385075"));
        assertTrue(helper.checkControlSum("036000291452"));
        assertFalse(helper.checkControlSum("036000291453"));
        // With weights 1,3 from the left the first twelve digits sum to 89, so the check digit is
        // 1.
        assertTrue(helper.checkControlSum("4006381333931"));
        assertFalse(helper.checkControlSum("4006381333932"));
    }

    @Test
    public void sumThatIsMultipleOfTenNeedsCheckDigitZero() {
        // 4 + 6 * 3 + 6 * 3 = 40
        assertTrue(helper.checkControlSum("4600000000060"));
        assertFalse(helper.checkControlSum("4600000000061"));
    }

    @Test
    public void prefixRangesAndGaps() {
        // 0 and 139 are both ends of one range, and 140 just past it must give null.
        assertEquals(R.string.us, helper.findCountryByCode(0).getCountryNameStrId());
        assertEquals(R.string.us, helper.findCountryByCode(139).getCountryNameStrId());
        assertEquals(R.string.sng, helper.findCountryByCode(469).getCountryNameStrId());
        assertEquals(R.string.bg, helper.findCountryByCode(380).getCountryNameStrId());
        assertEquals(R.string.kupon, helper.findCountryByCode(999).getCountryNameStrId());
        // 978 finds an entry, but one with flag id 0.
        assertEquals(0, helper.findCountryByCode(978).getFlagImgId());
        assertNull(helper.findCountryByCode(20));
        assertNull(helper.findCountryByCode(140));
        assertNull(helper.findCountryByCode(381));
        // 1000 is past every three-digit prefix.
        assertNull(helper.findCountryByCode(1000));
    }
}
