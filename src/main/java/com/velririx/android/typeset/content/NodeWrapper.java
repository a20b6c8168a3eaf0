/*
 * Pairs an HTML parser node with an appended flag, which both constructors set to false unless
 * given.
 */
package com.velririx.android.typeset.content;

import org.htmlparser.Node;

public class NodeWrapper {
	public Node node;
	public boolean appended;
	
	public NodeWrapper(){
		this.appended = false;
	}
	
	public NodeWrapper(Node node, boolean appended){
		this.node = node;
		this.appended = appended;
	}
	
	public boolean isAppended() {
		return appended;
	}
	public void setAppended(boolean appended) {
		this.appended = appended;
	}
	
	public Node getNode() {
		return node;
	}
	public void setNode(Node node) {
		this.node = node;
	}
	
	
}
