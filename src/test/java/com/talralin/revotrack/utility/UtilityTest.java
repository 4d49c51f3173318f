/*
 * Checks two helpers. One converts the server's UTC timestamps to local time text. The other turns
 * a registration code into the server's vehicle id, compared against a javax.crypto computation
 * done in the test itself.
 */
package com.talralin.revotrack.utility;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    /**
     * The default zone is JVM-wide, so it is saved when the test object is built and put back
     * after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsTheServersUtcTimeInLocalTimeWithAndWithoutMilliseconds() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        // Kuala Lumpur is UTC+8, so 08:30:15.250Z reads 16:30:15.250 on the same day, while
        // 23:59:59Z rolls into the next day at 07:59:59.
        assertEquals("01-03-2026 16:30:15.250", DateUtil.getFormatedDateTime("2026-03-01T08:30:15.250Z"));
        assertEquals("02-03-2026 07:59:59", DateUtil.getFormatedDateTimeNoMs("2026-03-01T23:59:59.000Z"));
        // Text that does not parse comes back unchanged.
        assertEquals("not a time", DateUtil.getFormatedDateTime("not a time"));
    }

    @Test
    public void turnsARegistrationCodeIntoTheServersVehicleId() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        byte[] key = new byte[16];
        String factory = "2B7E151628AED2A6ABF7158809CF4F3C";
        for (int i = 0; i < 16; i++) key[i] = (byte) Integer.parseInt(factory.substring(2 * i, 2 * i + 2), 16);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] block = new byte[16];
        // The 14 ASCII digits fill a 16-byte block whose last two bytes stay zero, because
        // NoPadding needs exactly one whole block.
        System.arraycopy("12345678901234".getBytes("US-ASCII"), 0, block, 0, 14);
        StringBuilder expected = new StringBuilder();
        // The expected id is the decrypted block as uppercase hex, two digits per byte, 32
        // characters in all.
        for (byte b : cipher.doFinal(block)) expected.append(String.format("%02X", b));
        assertEquals(expected.toString(), new RegCodeDecrypt("12345678901234").decrypt());
    }
}
