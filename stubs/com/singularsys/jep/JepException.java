/*
 * Stand-in for Jep 3's JepException (Jep 3 is not served by any registry here). It carries the
 * message of the JEP 2.4 (org.scijava:jep) error that the stand-in Jep hands on.
 */
package com.singularsys.jep;

public class JepException extends Exception {
	private static final long serialVersionUID = 1L;

	public JepException(String message) {
		super(message);
	}
}
