/*
 * Checked subtype of R2SystemException; each constructor forwards its message, cause or both
 * unchanged, so handlers of the base type also catch it.
 */
package calvizo.core.exception;

public class R2IOException extends R2SystemException {

	private static final long serialVersionUID = 1L;

	public R2IOException(final String message) {
		super(message);
	}

	public R2IOException(final Throwable cause) {
		super(cause);
	}

	public R2IOException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
