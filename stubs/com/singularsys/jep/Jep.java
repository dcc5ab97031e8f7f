/*
 * Stand-in for the expression parser Jep 3 (com.singularsys.jep), which no registry serves here.
 * It offers only the members that the program calls and hands all work on to XJep of JEP 2.4
 * (org.scijava:jep): parsing, equations from preprocess, evaluation to Double, java.util.Vector or
 * Complex, and the variable table. User functions bind their parameter names as variables of the
 * shared table while their body is evaluated, so that the body also sees all other variables.
 */
package com.singularsys.jep;

import java.util.Stack;

import org.lsmp.djep.xjep.XEvaluatorVisitor;
import org.lsmp.djep.xjep.XJep;
import org.lsmp.djep.xjep.XVariable;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.TokenMgrError;
import org.nfunk.jep.function.Assign;
import org.nfunk.jep.function.PostfixMathCommand;

import com.singularsys.jep.parser.Node;

public class Jep {
	private final XJep xjep = new XJep();

	public Jep() {
		xjep.addStandardFunctions();
		xjep.addStandardConstants();
		xjep.addComplex();
		xjep.setAllowUndeclared(true);
		xjep.setAllowAssignment(true);
	}

	public Node parse(String expression) throws JepException {
		try {
			return new Node(xjep.parse(expression));
		} catch (ParseException | TokenMgrError e) {
			throw new JepException(e.getMessage());
		}
	}

	/** An assignment "a = expr" gives a its equation, which every later evaluation of a uses. */
	public Node preprocess(Node node) throws JepException {
		try {
			xjep.preprocess(node.getJep2Node());
			return node;
		} catch (ParseException e) {
			throw new JepException(e.getMessage());
		}
	}

	public Object evaluate(Node node) throws JepException {
		org.nfunk.jep.Node n = node.getJep2Node();
		try {
			return xjep.evaluate(n);
		} catch (ParseException e) {
			throw new EvaluationException(e.getMessage());
		} finally {
			// Evaluating an assignment stores its value. A variable with an equation drops that value
			// again, so that it keeps following the variables that its equation uses.
			if (n instanceof ASTFunNode && ((ASTFunNode) n).getPFMC() instanceof Assign && n.jjtGetChild(0) instanceof ASTVarNode) {
				XVariable v = (XVariable) ((ASTVarNode) n.jjtGetChild(0)).getVar();
				if (v.hasEquation()) {
					v.setValidValue(false);
				}
			}
		}
	}

	public void addVariable(String name, double value) throws JepException {
		xjep.addVariable(name, value);
	}

	public void addVariable(String name, Object value) throws JepException {
		xjep.addVariable(name, value);
	}

	public Object getVariableValue(String name) throws JepException {
		return xjep.getVarValue(name);
	}

	public VariableTable getVariableTable() {
		return new VariableTable(xjep.getSymbolTable());
	}

	/**
	 * The current value of a variable: a variable with an equation evaluates it now, without keeping
	 * the result, so that later evaluations still follow the state. The flag is accepted as the
	 * program passes it.
	 */
	public Object calcVarValue(String name, boolean calculate) throws Exception {
		XVariable v = (XVariable) xjep.getVar(name);
		if (v == null) {
			throw new EvaluationException("Cannot find value of " + name + " no equation.");
		}
		if (v.hasEquation()) {
			return evaluate(new Node(v.getEquation()));
		}
		return xjep.getVarValue(name);
	}

	/** Defines the function name(parameters) = body. */
	public void addFunction(String name, String[] parameters, Node body) {
		xjep.addFunction(name, new UserFunction(parameters, body.getJep2Node()));
	}

	/**
	 * A user function: its parameters are bound as variables of the shared table while the body is
	 * evaluated, then their former values come back.
	 */
	private class UserFunction extends PostfixMathCommand {
		private final String[] parameters;
		private final org.nfunk.jep.Node body;

		UserFunction(String[] parameters, org.nfunk.jep.Node body) {
			this.parameters = parameters;
			this.body = body;
			numberOfParameters = parameters.length;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void run(Stack stack) throws ParseException {
			checkStack(stack);
			org.nfunk.jep.Variable[] vars = new org.nfunk.jep.Variable[parameters.length];
			Object[] oldValues = new Object[parameters.length];
			boolean[] wasValid = new boolean[parameters.length];
			for (int i = parameters.length - 1; i >= 0; i--) {
				vars[i] = xjep.getSymbolTable().makeVarIfNeeded(parameters[i]);
				wasValid[i] = vars[i].hasValidValue();
				oldValues[i] = vars[i].getValue();
				vars[i].setValue(stack.pop());
			}
			try {
				// A fresh evaluator: the parser's own one is busy with the expression calling this function.
				stack.push(new XEvaluatorVisitor().getValue(body, xjep.getSymbolTable()));
			} finally {
				for (int i = 0; i < parameters.length; i++) {
					vars[i].setValue(oldValues[i]);
					vars[i].setValidValue(wasValid[i]);
				}
			}
		}
	}
}
