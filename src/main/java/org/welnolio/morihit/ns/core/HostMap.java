/*
 * Builds a hostname-to-address table from a text file and answers lookups from it. load() splits
 * each nonblank line into two columns with TopologyManager.readTwoColumn, parses the first as a
 * dotted address through AddressManager.stringToAddress and maps the second to it; malformed lines
 * are reported with their line number and skipped. hostToIntAddress() returns the stored integer,
 * or throws UnknownHostException for a name that was never loaded.
 */
package org.welnolio.morihit.ns.core;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.welnolio.morihit.ns.core.topology.TopologyManager;

public class HostMap {
	
	private final HashMap<String, Integer> map;
	
	public HostMap() {
		map = new HashMap<String, Integer>();
	}
	
	public int hostToIntAddress(String hostname) throws UnknownHostException {
		Integer addr = map.get(hostname);
		if (addr == null) {
			throw new UnknownHostException();
		}
		return addr;
	}

	public void load(String filename) throws FileNotFoundException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(
					new InputStreamReader(new FileInputStream(filename)));
		} catch (FileNotFoundException e) {
			throw e;
		}
		if (in != null) {
			String line = null;
			Debug.report("loading " + filename);
			int num = 0; // line number
			try {
				while ((line = in.readLine()) != null) {
					num++;
					if (line.equals("")) { // ignores blank line
						continue;
					}
					String[] str = TopologyManager.readTwoColumn(line);
					if (str == null) {
						Debug.report(filename + ": format error (line=" + num + ")");
						continue;
					}
					int addr;
					try {
						addr = AddressManager.stringToAddress(str[0]);
					} catch (InvalidAddressException e) {
						Debug.report(filename + ": invalid address (line=" + num + ")");
						continue;
					}
					// A hostname that appears on several lines keeps only the address from its
					// last line.
					map.put(str[1], addr);
				}
			} catch (IOException e) {
				Debug.warning(e);
			} finally {
				try {
					in.close();
				} catch (IOException e) { ; }
			}
		}
	}
}
