/*
 * Stand-in for Jep 3's VariableTable: the variables of the symbol table of JEP 2.4
 * (org.scijava:jep) that the stand-in Jep hands its work on to.
 */
package com.singularsys.jep;

import java.util.ArrayList;
import java.util.Collection;

import org.nfunk.jep.SymbolTable;

public class VariableTable {
	private final SymbolTable symbolTable;

	VariableTable(SymbolTable symbolTable) {
		this.symbolTable = symbolTable;
	}

	public Collection<Variable> getVariables() {
		Collection<Variable> variables = new ArrayList<>();
		for (Object v : symbolTable.values()) {
			variables.add(new Variable((org.nfunk.jep.Variable) v));
		}
		return variables;
	}
}
