/*
 * Builds a URL string by appending URL-encoded key=value query parameters to a base URL, one pair
 * per append call. The first pair starts with '?' unless the base already contains one, and later
 * pairs are joined with '&'. The one-argument build uses UTF-8, and the other passes the charset
 * name through to URLEncoder.
 */
package calvizo.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import calvizo.core.exception.R2SystemException;

/**
 * UrlBuilder ユーティリティ
 */
public class UrlBuilderUtil {
	/**
	 * コンストラクタ
	 */
	protected UrlBuilderUtil() {
		super();
	}

	public static UrlBuilder build(final String url) {
		return new UrlBuilder(url, "UTF-8");
	}

	public static UrlBuilder build(final String url, final String encoding) {
		return new UrlBuilder(url, encoding);
	}

	public static class UrlBuilder {
		private final StringBuilder urlBuf;
		private final String encoding;
		private boolean isFirstParam;

		public UrlBuilder(String url, String encoding) {
			this.urlBuf = new StringBuilder(url.length() + 100);
			this.urlBuf.append(url);
			this.encoding = encoding;

			// Decided once from the base URL; for example, a base of "a?x=1" makes the first
			// append start with '&', while "a" makes it start with '?'.
			isFirstParam = url.indexOf('?') < 0;
		}

		public UrlBuilder append(final String key, final String value) throws R2SystemException {
			try {
				if (isFirstParam) {
					urlBuf.append('?');
					urlBuf.append(URLEncoder.encode(key, encoding));
					urlBuf.append('=');
					urlBuf.append(URLEncoder.encode(value, encoding));
					isFirstParam = false;
				} else {
					urlBuf.append('&');
					urlBuf.append(URLEncoder.encode(key, encoding));
					urlBuf.append('=');
					urlBuf.append(URLEncoder.encode(value, encoding));
				}
			} catch (UnsupportedEncodingException e) {
				// URLEncoder throws this for an unknown charset name, and the failure is rethrown
				// wrapped; on a first pair the '?' may already be in the buffer.
				throw new R2SystemException("Unsupported encoding: " + encoding, e);
			}
			return this;
		}

		public String toUrlString() {
			return urlBuf.toString();
		}
	}
}
