/*
 * Stand-in for Jep 3's Variable: a read-only view of a variable of JEP 2.4 (org.scijava:jep),
 * whose symbol table holds the values.
 */
package com.singularsys.jep;

public class Variable {
	private final org.nfunk.jep.Variable variable;

	Variable(org.nfunk.jep.Variable variable) {
		this.variable = variable;
	}

	public String getName() {
		return variable.getName();
	}

	/** Name and value; a constant such as pi or e is marked with the word "constant". */
	@Override
	public String toString() {
		return variable.getName() + ": " + variable.getValue() + (variable.isConstant() ? " (constant)" : "");
	}
}
