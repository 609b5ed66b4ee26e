// Stand-in for NetKernel: builds an HDS tree of named nodes that may hold a value.
package org.netkernel.layer0.representation.impl;

import java.util.ArrayList;
import java.util.List;

import org.netkernel.layer0.representation.IHDSNode;

public class HDSBuilder {

	private final Node root = new Node(null, null, null);
	private Node current = root;

	public void pushNode(String name) {
		pushNode(name, null);
	}

	public void pushNode(String name, Object value) {
		current = new Node(current, name, value);
	}

	public void addNode(String name, Object value) {
		new Node(current, name, value);
	}

	public void popNode() {
		current = current.parent;
	}

	public IHDSNode getRoot() {
		return root;
	}

	/** A node prints as XML; the nameless root prints as its children alone. */
	private static class Node implements IHDSNode {

		private final Node parent;
		private final String name;
		private final Object value;
		private final List<Node> children = new ArrayList<>();

		Node(Node parent, String name, Object value) {
			this.parent = parent;
			this.name = name;
			this.value = value;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		@Override
		public String toString() {
			StringBuilder xml = new StringBuilder();
			for (Node child : children) {
				xml.append(child);
			}
			return name == null ? xml.toString() : "<" + name + ">" + (value == null ? "" : value) + xml + "</" + name + ">";
		}
	}
}
