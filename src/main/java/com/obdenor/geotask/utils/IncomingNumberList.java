/*
 * Two static maps, one for whitelists and one for blacklists, each keyed by profile id, so the
 * lists stay registered across activities until they are removed or cleared. Storing a list for an
 * id that is already present replaces its list rather than adding a second one.
 */
package com.obdenor.geotask.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Static registry of the active call lists: for each profile id, the numbers of its whitelist or
 * of its blacklist.
 */
public class IncomingNumberList {

	private static HashMap<Long, List<String>> wmap = new HashMap<Long, List<String>>();
	private static HashMap<Long, List<String>> bmap = new HashMap<Long, List<String>>();

	public static void appendWMap(long id, List<String> numbers) {
		wmap.put(id, numbers);
	}

	public static void appendBMap(long id, List<String> numbers) {
		bmap.put(id, numbers);
	}

	public static int SizeWMap() {
		return wmap.size();
	}

	public static int SizeBMap() {
		return bmap.size();
	}

	/**
	 * values() is a live view of the map, not a copy: later appends, removals and clears show
	 * through it.
	 */
	public static Collection<List<String>> getWCollection() {
		return wmap.values();
	}

	public static Collection<List<String>> getBCollection() {
		return bmap.values();
	}

	public static void removeIdWMap(long id) {
		wmap.remove(id);
	}

	public static void removeIdBMap(long id) {
		bmap.remove(id);
	}

	public static void clearWMap() {
		wmap.clear();
	}

	public static void clearBMap() {
		bmap.clear();
	}
}
