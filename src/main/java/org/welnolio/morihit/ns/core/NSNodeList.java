/*
 * Keeps a list of nodes that can be searched by integer address. Each method is synchronized, so
 * lookups, changes and array snapshots never interleave.
 */
package org.welnolio.morihit.ns.core;

import java.util.ArrayList;

public class NSNodeList {
	private final ArrayList<NSNode> list = new ArrayList<NSNode>();

	/**
	 * 指定されたアドレスのNSNodeを検索して返します。
	 * 
	 * @param addr
	 * @return 見つかった場合NSNodeを返します。見つからない場合nullを返します。
	 */
	public synchronized NSNode searchByAddr(int addr) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			NSNode node = list.get(i);
			if (node.getAddr() == addr) {
				return node;
			}
		}
		return null;
	}

	public synchronized void add(NSNode node) {
		list.add(node);
	}

	/**
	 * Removing a node that is not in the list throws IllegalStateException instead of being
	 * ignored.
	 */
	public synchronized void remove(NSNode node) {
		boolean b = list.remove(node);
		if (!b) {
			throw new IllegalStateException();
		}
	}

	public synchronized NSNode[] toArray() {
		NSNode[] array = new NSNode[list.size()];
		return list.toArray(array);
	}
}
