/*
 * Keeps a one-to-one mapping between integer addresses and names; both maps change together under
 * the object's lock, so either key resolves to the other.
 */
package org.welnolio.morihit.ns.core;

import java.util.HashMap;

public class AddressToNameMap {
	
	private final HashMap<Integer, String> map;
	private final HashMap<String, Integer> rmap;
	
	AddressToNameMap() {
		map = new HashMap<Integer, String>();
		rmap = new HashMap<String, Integer>();
	}
	
	/**
	 * A null name, or an address or name already present, is rejected before anything is written,
	 * so the two maps never disagree.
	 */
	synchronized void register(int addr, String name) {
		if (name == null 
				|| map.containsKey(addr) || rmap.containsKey(name)) {
			throw new IllegalArgumentException();
		}
		map.put(addr, name);
		rmap.put(name, addr);
	}
	
	synchronized void unregister(int addr) {
		String name = map.get(addr);
		if (name == null) {
			throw new IllegalArgumentException();
		}
		map.remove(addr);
		rmap.remove(name);
	}
	
	/**
	 * Both lookups return null when the key is not registered.
	 */
	public synchronized String resolve(int addr) {
		return map.get(addr);
	}
	
	public synchronized Integer resolve(String name) {
		return rmap.get(name);
	}
}
