/*
 * Tests text encryption round trips under a per-install key, including the failure before init and
 * key changes when the install id is reset. Also checks hex digests against fixed expected values
 * and the error for an unknown algorithm.
 */
package calvizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.core.exception.R2SystemException;

@RunWith(RobolectricTestRunner.class)
public class CipherAndDigestTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Decrypting with another key may throw or may return other text, so any exception is mapped
     * to null and the caller only checks that the plain text does not come back.
     */
    private static String decryptOrNull(String encrypted) {
        try {
            return CipherUtil.decryptText(encrypted);
        } catch (R2SystemException | RuntimeException e) {
            return null;
        }
    }

    @Test(expected = R2SystemException.class)
    public void encryptingBeforeInitFails() throws R2SystemException {
        // With no default cipher context set, encryption is expected to throw R2SystemException.
        CipherUtil.setDefaultCipherContext(null);
        CipherUtil.encryptText("65.0");
    }

    @Test
    public void textRoundTripsWithTheKeyOfThisInstall() throws R2SystemException {
        CipherUtil.init(ctx);
        String plain = "体重 65.0 kg";
        String encrypted = CipherUtil.encryptText(plain);
        assertNotEquals(plain, encrypted);
        assertEquals(plain, CipherUtil.decryptText(encrypted));

        // A restart finds the same key again.
        CipherUtil.init(ctx);
        assertEquals(plain, CipherUtil.decryptText(encrypted));

        // Another install (a new install id) has a key of its own.
        ctx.getSharedPreferences("r2id", Context.MODE_PRIVATE).edit().clear().commit();
        CipherUtil.init(ctx);
        // The old ciphertext must not decrypt to the plain text under the new install's key, while
        // fresh text still round trips.
        assertNotEquals(plain, decryptOrNull(encrypted));
        assertEquals(plain, CipherUtil.decryptText(CipherUtil.encryptText(plain)));
    }

    @Test
    public void digestsMatchKnownValues() throws R2SystemException {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc", "MD5"));
        // The expected value starts with eight zero digits, so the hex output must keep leading
        // zeros.
        assertEquals("0000000018e6137ac2caab16074784a6", DigestUtil.digest("jk8ssl", "MD5"));
        assertEquals("38f7c7e22faf477be74292ebe1402479e5318fa50200c0e51b241bac68ec6192",
                DigestUtil.digest("体重", "SHA-256"));
    }

    @Test(expected = R2SystemException.class)
    public void digestRejectsAnUnknownAlgorithm() throws R2SystemException {
        // An algorithm name that MessageDigest does not know must come back as R2SystemException.
        DigestUtil.digest("abc", "MD17");
    }
}
