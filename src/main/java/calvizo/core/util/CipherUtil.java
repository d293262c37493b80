package calvizo.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import calvizo.core.exception.R2SystemException;
import calvizo.core.security.PRNGFixes;

/**
 * Cipher Utility
 */
public class CipherUtil {

	/**
	 * Pref key
	 */
	private static final String R2CIPHER_PREFS_KEY = "NF5RK84D2H";

	/**
	 * Encrypt Cipher Map
	 */
	protected static final ConcurrentMap<String, Queue<Cipher>> encryptQueueMap = new ConcurrentHashMap<String, Queue<Cipher>>();

	/**
	 * Decrypt Cipher Map
	 */
	protected static final ConcurrentMap<String, Queue<Cipher>> decryptQueueMap = new ConcurrentHashMap<String, Queue<Cipher>>();

	/**
	 * Cipher Context
	 */
	public static interface CipherContext {

		/**
		 * Get cipher
		 * 
		 * @param mode Cipher mode
		 * @return Cipher instance
		 * @throws R2SystemException R2SystemException
		 */
		public Cipher getCipher(int mode) throws R2SystemException;

		/**
		 * Get ID for cipher context
		 * 
		 * @return ID
		 */
		public String getId();
	}

	/**
	 * Default CipherContext Implementation
	 */
	public static class CipherContextImpl implements CipherContext {
		
		/** algorithm */
		private final String algorithm;
		/** secret key */
		private final byte[] key;
		/** Cipher ID */
		private String id;

		/**
		 * Constructor
		 * 
		 * @param algorithm Algorithm
		 * @param key Secret key
		 * @throws R2SystemException R2SystemException
		 */
		public CipherContextImpl(final String algorithm, final byte[] key)
				throws R2SystemException {
			this.algorithm = algorithm;
			this.key = key;
			try {
				// The ID combines the class name, algorithm and Base64 key, so contexts with the
				// same algorithm and key bytes share one pair of cipher pools, and a different key
				// gets its own pools.
				final String origId = getClass().getName() + algorithm
						+ Base64.encodeToString(key, Base64.NO_WRAP);
				id = Base64.encodeToString(origId.getBytes("UTF-8"),
						Base64.NO_WRAP);
			} catch (final UnsupportedEncodingException e) {
				throw new R2SystemException(e);
			}
		}

		@Override
		public Cipher getCipher(final int mode) throws R2SystemException {
			// Each call builds a new Cipher initialised in the given mode. Pools hold only these,
			// so a pooled cipher always matches its context's key and mode.
			final Key key = new SecretKeySpec(this.key, algorithm);
			Cipher cipher;
			try {
				cipher = Cipher.getInstance(algorithm);
				cipher.init(mode, key);
			} catch (final Exception e) {
				throw new R2SystemException(e);
			}
			return cipher;
		}

		@Override
		public String getId() {
			return id;
		}

	}

	/**
	 * Default CipherContext
	 */
	private static CipherContext sDefaultCipherContext;

	/**
	 * Max size of pool.
	 */
	private static int sMaxPoolSize;

	/**
	 * Init CipherUtil.
	 * 
	 * @param context Context
	 * @throws R2SystemException R2SystemException
	 */
	public static void init(final Context context) throws R2SystemException {
		// This is applied before the key can be generated below.
		PRNGFixes.apply();
		
		// The preferences file is named by the hex MD5 of the ID from IdUtil. If that ID changes,
		// no stored key is found, a new key is made, and text encrypted earlier no longer
		// decrypts.
		final SharedPreferences prefs = context.getSharedPreferences(
				getHashedString(IdUtil.getUUID(context)),
				Context.MODE_PRIVATE);
		
		
		byte[] decoded;
		final String encoded = prefs.getString(R2CIPHER_PREFS_KEY, null);
		// On first run, a 128-bit key (16 bytes, 24 Base64 chars) is generated and stored.
		// commit() writes synchronously, so the key is persisted before it is used.
		if (encoded == null) {
			decoded = generateKey(128).getEncoded();
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(R2CIPHER_PREFS_KEY, Base64.encodeToString(
					decoded, Base64.NO_WRAP));
			editor.commit();
		} else {
			decoded = Base64.decode(encoded, Base64.NO_WRAP);
		}
	
		sDefaultCipherContext = new CipherContextImpl("AES", decoded);
		// Every init resets the limit to 0, so returned ciphers are dropped and each call builds a
		// new one until setMaxPoolSize is called.
		sMaxPoolSize = 0;
	}

	/**
	 * Generate Key
	 * 
	 * @param length key size
	 * @return Key
	 * @throws R2SystemException R2SystemException
	 */
	public static Key generateKey(final int length) throws R2SystemException {

		Key key;
		try {
			
			final KeyGenerator keygen = KeyGenerator.getInstance("AES");
			// AES accepts 128, 192 or 256 here. Any other length fails and is wrapped in
			// R2SystemException.
			keygen.init(length, SecureRandom.getInstance("SHA1PRNG"));
			key = keygen.generateKey();

		} catch (Exception e) {
			throw new R2SystemException(e);
		}

		return key;
	}

	/**
	 * Create Cipher.
	 * 
	 * @param ctx Cipher Context
	 * @param size Pool size
	 * @throws R2SystemException R2SystemException
	 */
	public static void create(final CipherContext ctx, final int size)
			throws R2SystemException {
		Queue<Cipher> encryptQueue = getEncryptCipherQueue(ctx);
		Queue<Cipher> decryptQueue = getDecryptCipherQueue(ctx);
		// This tops each pool up to size. If a pool already holds size or more, the count is zero
		// or negative and nothing is added. sMaxPoolSize is not consulted.
		final int encryptCount = size - encryptQueue.size();
		for (int i = 0; i < encryptCount; i++) {
			encryptQueue.add(ctx.getCipher(Cipher.ENCRYPT_MODE));
		}
		final int decryptCount = size - decryptQueue.size();
		for (int i = 0; i < decryptCount; i++) {
			decryptQueue.add(ctx.getCipher(Cipher.DECRYPT_MODE));
		}
	}

	/**
	 * Encrypt
	 * 
	 * @param ctx Cipher Context
	 * @param raw Raw codes
	 * @return Encrypted raw codes
	 * @throws R2SystemException R2SystemException
	 */
	public static byte[] encrypt(final CipherContext ctx, final byte[] raw)
			throws R2SystemException {
		// The cipher comes from the pool, or is new when the pool is empty. It is returned only
		// after doFinal succeeds, which leaves it reusable; if doFinal throws, the cipher is
		// discarded.
		final Cipher cipher = getEncryptCipher(ctx);
		byte[] encrypted;
		try {
			encrypted = cipher.doFinal(raw);
			putEncryptCipher(ctx, cipher);
		} catch (final Exception e) {
			throw new R2SystemException(e);
		}
		return encrypted;
	}

	/**
	 * Encrypt Text by default context.
	 * 
	 * @param raw Raw string
	 * @return Encrypted string
	 * @throws R2SystemException R2SystemException
	 */
	public static String encryptText(final String raw)
			throws R2SystemException {
		return encryptText(getDefaultCipherContext(), raw, "UTF-8");
	}

	/**
	 * Encrypt Text
	 * 
	 * @param ctx Cipher Context
	 * @param raw Raw string
	 * @param charset Character set
	 * @return Encrypted string
	 * @throws R2SystemException R2SystemException
	 */
	public static String encryptText(final CipherContext ctx, final String raw,
			final String charset) throws R2SystemException {
		String encrypted;
		try {
			final byte[] rawBytes = raw.getBytes(charset);
			final byte[] encryptedBytes = encrypt(ctx, rawBytes);
			encrypted = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
		} catch (final Exception e) {
			// A null ctx fails inside encrypt with NullPointerException at ctx.getId(), which is
			// caught here.
			if (ConfigUtil.isDebug() && ctx == null) {
				Log.w("r2core", "Must be called CipherUtil.init() in advance." );
			}
			throw new R2SystemException(e);
		}
		return encrypted;
	}

	/**
	 * Decrypt
	 * 
	 * @param ctx Cipher Context
	 * @param encrypted Encrypted codes
	 * @return Decrypted codes
	 * @throws R2SystemException R2SystemException
	 */
	public static byte[] decrypt(final CipherContext ctx, final byte[] encrypted)
			throws R2SystemException {
		final Cipher cipher = getDecryptCipher(ctx);
		byte[] decrypted;
		try {
			decrypted = cipher.doFinal(encrypted);
			putDecryptCipher(ctx, cipher);
		} catch (final Exception e) {
			if (ConfigUtil.isDebug() && ctx == null) {
				Log.w("r2core", "Must be called CipherUtil.init() in advance." );
			}
			throw new R2SystemException(e);
		}
		return decrypted;
	}

	/**
	 * Decrypt Text by default context.
	 * 
	 * @param encrypted Encrypted string
	 * @return Decrypted string
	 * @throws R2SystemException R2SystemException
	 */
	public static String decryptText(final String encrypted)
			throws R2SystemException {
		return decryptText(getDefaultCipherContext(), encrypted, "UTF-8");
	}

	/**
	 * Decrypt Text
	 * 
	 * @param ctx Cipher Context
	 * @param encrypted Encrypted string
	 * @param charset Character set
	 * @return Decrypted string
	 * @throws R2SystemException R2SystemException
	 */
	public static String decryptText(final CipherContext ctx,
			final String encrypted, final String charset)
			throws R2SystemException {
		String decrypted;
		try {
			// Only charset errors are wrapped here. R2SystemException from decrypt and
			// IllegalArgumentException from malformed Base64 propagate as they are.
			final byte[] encryptedBytes = Base64.decode(encrypted,
					Base64.NO_WRAP);
			final byte[] decryptedBytes = decrypt(ctx, encryptedBytes);
			decrypted = new String(decryptedBytes, charset);
		} catch (final UnsupportedEncodingException e) {
			throw new R2SystemException(e);
		}
		return decrypted;
	}

	/**
	 * Get default cipher context
	 * 
	 * @return default cipher context
	 */
	public static CipherContext getDefaultCipherContext() {
		return sDefaultCipherContext;
	}

	/**
	 * Set default cipher context
	 * 
	 * @param defaultCipherContext CipherContext
	 */
	public static void setDefaultCipherContext(
			CipherContext defaultCipherContext) {
		CipherUtil.sDefaultCipherContext = defaultCipherContext;
	}

	/**
	 * Set max size of pool.
	 * 
	 * @param maxPoolSize Max size of pool
	 */
	public static void setMaxPoolSize(int maxPoolSize) {
		CipherUtil.sMaxPoolSize = maxPoolSize;
	}

	/**
	 * Get encryption cipher instance.
	 * 
	 * @param ctx Cipher Context
	 * @return Cipher
	 * @throws R2SystemException R2SystemException
	 */
	private static Cipher getEncryptCipher(CipherContext ctx)
			throws R2SystemException {
		// poll never blocks, and an empty pool yields null.
		Cipher cipher = getEncryptCipherQueue(ctx).poll();
		if (cipher == null) {
			cipher = ctx.getCipher(Cipher.ENCRYPT_MODE);
		}
		return cipher;
	}

	/**
	 * Put cipher instance in pool.
	 * 
	 * @param ctx Cipher Context
	 * @param cipher Cipher instance
	 */
	private static void putEncryptCipher(CipherContext ctx, Cipher cipher) {
		Queue<Cipher> queue = getEncryptCipherQueue(ctx);
		// With the limit at 0 or below, nothing is kept.
		if (queue.size() < sMaxPoolSize) {
			queue.offer(cipher);
		}
	}

	/**
	 * Get Queue of Encryption Cipher
	 * 
	 * @param ctx Cipher Context
	 * @return Queue of Encryption Cipher
	 */
	private static Queue<Cipher> getEncryptCipherQueue(CipherContext ctx) {
		// The map is read first, so a new queue is allocated only on a miss. Racing callers all
		// end up with the queue that putIfAbsent stored.
		Queue<Cipher> queue = encryptQueueMap.get(ctx.getId());

		if (queue == null) {
			queue = putIfAbsent(encryptQueueMap, ctx.getId(),
					new ConcurrentLinkedQueue<Cipher>());
		}

		return queue;
	}

	/**
	 * Get decryption cipher instance.
	 * 
	 * @param ctx Cipher Context
	 * @return Cipher instance
	 * @throws R2SystemException R2SystemException
	 */
	private static Cipher getDecryptCipher(CipherContext ctx)
			throws R2SystemException {
		Cipher cipher = getDecryptCipherQueue(ctx).poll();
		if (cipher == null) {
			cipher = ctx.getCipher(Cipher.DECRYPT_MODE);
		}
		return cipher;
	}

	/**
	 * Put cipher instance in pool.
	 * 
	 * @param cipher Cipher instance
	 * @param ctx Cipher Context
	 */
	private static void putDecryptCipher(CipherContext ctx, Cipher cipher) {
		Queue<Cipher> queue = getDecryptCipherQueue(ctx);
		if (queue.size() < sMaxPoolSize) {
			queue.offer(cipher);
		}
	}

	/**
	 * Get Queue For Decryption Cipher
	 * 
	 * @param ctx Cipher Context
	 * @return Queue of Decryption Cipher
	 */
	private static Queue<Cipher> getDecryptCipherQueue(CipherContext ctx) {
		Queue<Cipher> queue = decryptQueueMap.get(ctx.getId());

		if (queue == null) {
			queue = putIfAbsent(decryptQueueMap, ctx.getId(),
					new ConcurrentLinkedQueue<Cipher>());
		}

		return queue;
	}

	/**
	 * putIfAbsent
	 * 
	 * @param map ConcurrentMap
	 * @param key Key
	 * @param value Value
	 * @return value
	 */
	private static <K, V> V putIfAbsent(final ConcurrentMap<K, V> map,
			final K key, final V value) {
		final V exist = map.putIfAbsent(key, value);
		// This returns whichever queue is actually in the map, not necessarily the one passed in.
		return (exist != null) ? exist : value;
	}

	/**
	 * Get Hashed String.
	 * 
	 * @param idStr String
	 * @return Hex String
	 * @throws R2SystemException
	 */
	private static String getHashedString(final String idStr)
			throws R2SystemException {
		final String ALGORISM = "MD5";

		MessageDigest digest;
		byte[] hash;
		
		try {
			digest = MessageDigest.getInstance(ALGORISM);
			// This uses the platform default charset.
			digest.update(idStr.getBytes());
			hash = digest.digest();
		} catch (final NoSuchAlgorithmException e) {
			throw new R2SystemException(e);
		}

		return getHexString(hash);
	}

	/**
	 * Get Hex String
	 * 
	 * @param bytes byte[]
	 * @return Hex String
	 */
	private static String getHexString(final byte[] bytes) {
		// Each byte becomes two hex chars, so an MD5 hash of 16 bytes gives 32 chars.
		final StringBuffer sb = new StringBuffer(bytes.length * 2);
		int x;
		for (byte b : bytes) {
			x = b;
			// The mask keeps negative bytes in 0..255. For example, byte -85 becomes 171, giving
			// "ab" instead of "ffffffab".
			x = x & 0x000000ff;
			if (x < 0x10) {
				sb.append('0'); // 数字が1桁の場合を考慮
			}
			sb.append(Integer.toHexString(x));
		}
		return sb.toString();
	}

}
