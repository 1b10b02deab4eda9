package com.accenture.lincoln.model;

/**
 * A key with its display label. Lists of pairs are shown through ArrayAdapter, which prints
 * toString, so the label is what a list shows.
 */
public class Pair {
	public String key;
	public String value;

	public Pair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
