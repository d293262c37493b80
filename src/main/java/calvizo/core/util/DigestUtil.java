package calvizo.core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import calvizo.core.exception.R2SystemException;

/**
 * DigestUtil
 */
public class DigestUtil {

	/**
	 * Constructor
	 */
	protected DigestUtil() {
	}

	/**
	 * Generate a MessageDigest.
	 * 
	 * @param text Feed text
	 * @param algorithm Digest Message Algorithm
	 * @return Digested Message
	 * @throws R2SystemException R2SystemException
	 */
	public static String digest(final String text, final String algorithm)
			throws R2SystemException {

		/* Gets MessageDigest Instance */
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (final NoSuchAlgorithmException e) {
			throw new R2SystemException("Invalid algorithm: " + algorithm, e);
		}
		
		/* Updates to data for encryption(UTF-8) */
		final String decoding = "UTF-8";
		
		try {
			// Text is always encoded as UTF-8, so the digest does not depend on the platform
			// charset. A null text throws NullPointerException.
			md.update(text.getBytes(decoding));
		} catch (final UnsupportedEncodingException e) {
			throw new R2SystemException("Invalid chaset.", e);
		}

		/* Encrypt And Convert To HEX */
		final byte[] hashByte = md.digest();
		final StringBuilder strBuilder = new StringBuilder();
		for (final byte b : hashByte) {
			// The mask and padding give two chars per byte: -1 becomes "ff" and 5 becomes "05".
			// SHA-256 therefore yields 64 chars.
			final int beforeConvertHex = b & 0xff;
			final String hex = Integer.toHexString(beforeConvertHex);
			if (hex.length() == 1) {
				strBuilder.append('0');
			}
			strBuilder.append(hex);
		}

		return strBuilder.toString();
	}

}
