package calvizo.core.exception;

/**
 * Checked exception for operations that ran out of time; subclass of R2SystemException.
 */
public class R2TimeoutException extends R2SystemException {

	private static final long serialVersionUID = 1L;

	/**
	 * @see R2SystemException#R2SystemException(String)
	 * @param message
	 */
	public R2TimeoutException(final String message) {
		super(message);
	}

	/**
	 * @see R2SystemException#R2SystemException(Throwable)
	 * @param cause
	 */
	public R2TimeoutException(final Throwable cause) {
		super(cause);
	}

	/**
	 * @see R2SystemException#R2SystemException(String, Throwable)
	 * @param message
	 * @param cause
	 */
	public R2TimeoutException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
