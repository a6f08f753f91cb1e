package com.testin.itestin.business.entity;

/**
 * A key with its value; for components the key is the name and the value the fingerprint.
 */
public class Pair<K, V> {

	private K key;
	private V value;

	public Pair() {
	}

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	public String toString() {
		return key + ":" + value;
	}
}
