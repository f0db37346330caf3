package edu.garvenex.aplicmult.tfm.medicamentario.restws.client.exceptions;

/**
 * Checked exception, so every method that throws it must declare it and its callers must handle
 * it.
 */
public class MedicamentarioException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of <code>MedicamentarioException</code> without
	 * detail message.
	 */
	public MedicamentarioException() {
		super();
	}
	
	/**
	 * Constructs an instance of <code>MedicamentarioException</code> with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public MedicamentarioException(String msg) {
		super(msg);
	}

	/**
	 * Constructs an instance of <code>MedicamentarioException</code> with the specified
	 * detail message and cause.
	 * 
	 * @param msg
	 *            the detail message.
	 * @param cause
	 *            the cause exception.
	 */
	public MedicamentarioException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Constructs an instance of <code>MedicamentarioException</code> with the specified
	 * cause.
	 * 
	 * @param cause
	 *            the cause exception.
	 */
	public MedicamentarioException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs an instance of <code>MedicamentarioException</code> with the specified
	 * exception.
	 * 
	 * @param e
	 *            the exception.
	 */
	public MedicamentarioException(Exception e) {
		// A call with an Exception argument picks this overload over the Throwable one. Both wrap
		// the cause the same way, so the choice does not change behaviour.
		super(e);
	}

}
