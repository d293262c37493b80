/*
 * Checked base exception whose three constructors pass a message, a cause or both straight to
 * Exception, for subtypes to reuse.
 */
package calvizo.core.exception;

public class R2SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public R2SystemException(final String message) {
		super(message);
	}

	public R2SystemException(final Throwable cause) {
		super(cause);
	}

	public R2SystemException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
