/*
 * Mutable holder for two strings; its setters replace values without checks and accept null.
 */
package com.k7k7.model;

/**
 * Key/value string pair. Both start null.
 */
public final class StringPair {
	private String key;
	private String value;

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
