/*
 * Stand-in for Jep 3's EvaluationException: an error while a parsed expression is evaluated. The
 * stand-in Jep raises it for errors of JEP 2.4 (org.scijava:jep) during evaluation.
 */
package com.singularsys.jep;

public class EvaluationException extends JepException {
	private static final long serialVersionUID = 1L;

	public EvaluationException(String message) {
		super(message);
	}
}
