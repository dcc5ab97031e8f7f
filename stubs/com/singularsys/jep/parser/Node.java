/*
 * Stand-in for Jep 3's parser Node: a parsed expression, holding the node tree of JEP 2.4
 * (org.scijava:jep) that the stand-in Jep parsed.
 */
package com.singularsys.jep.parser;

public class Node {
	private final org.nfunk.jep.Node node;

	public Node(org.nfunk.jep.Node node) {
		this.node = node;
	}

	/** The JEP 2.4 tree, for the stand-in Jep that evaluates it. */
	public org.nfunk.jep.Node getJep2Node() {
		return node;
	}
}
