/*
 * Identifies a UI component within a project for map lookups, treating two keys as the same
 * component when their project ids match and either their fingerprints match or, with name
 * matching on, their names match. Because that match is looser than field-by-field equality,
 * hashCode gives every key the same value so that HashMap always falls back to equals.
 */
package com.testin.itestin.business.entity;

import java.util.HashMap;

public class ComponentKey {
	private String fingerPrint;
	private String name;
	private int projectId;
	/**
	 * When false, equals matches on fingerprint alone and a shared name no longer makes two keys
	 * equal.
	 */
	private boolean useName = true;

	public ComponentKey(String fingerPrint, String name, int projectId){
		this.setFingerPrint(fingerPrint);
		this.setName(name);
		this.setProjectId(projectId);
	}
	
	public String getFingerPrint() {
		return fingerPrint;
	}
	
	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	
	public int hashCode(){
		// One constant for every key puts all keys in the same hash bucket, so HashMap lookups
		// depend only on equals; that keeps lookups working when two keys are equal only by name.
		return -1;
	}

	public boolean equals(Object obj){
		if(null == obj){
			return false;
		}

		if(!(obj instanceof ComponentKey)){
			return false;
		}

		ComponentKey objToCompare = (ComponentKey)obj;

		//if object's project id not equal, return false
		if(objToCompare.getProjectId() != this.getProjectId()){
			return false;
		}
		// Keys with the same project and fingerprint are equal whatever their names; equals throws
		// if the compared key's fingerprint is null.
		if(objToCompare.getFingerPrint().equals(this.getFingerPrint())){
			return true;
		}
		if(this.isUseName() && objToCompare.getName().equals(this.getName())){
			return true;
		}
		return false;
	}
	
	public String toString(){
		return String.format("name: %s; fingerPrint: %s; projectId: %s", getName(), getFingerPrint(), getProjectId());
	}
	
	/**
	 * With key1 stored, lookups give: key2 false (project 3 differs), key3 true (same
	 * fingerprint), key4 true (fingerprint differs, but name "haha" matches), key5 false
	 * (fingerprint and name both differ).
	 */
	public static void main(String[] args){
		ComponentKey key1 = new ComponentKey("abcd", "haha", 2);
		ComponentKey key2 = new ComponentKey("abcd", "haha", 3);
		ComponentKey key3 = new ComponentKey("abcd", "hhhh", 2);
		ComponentKey key4 = new ComponentKey("abcde", "haha", 2);
		ComponentKey key5 = new ComponentKey("abcde", "hhhh", 2);
		
		HashMap<ComponentKey, String> uicontrolList = new HashMap<ComponentKey, String>();
		
		uicontrolList.put(key1, "vvvvvvvv");
		
		System.err.println("uicontrolList.containsKey(key2): "+uicontrolList.containsKey(key2));
		System.err.println("uicontrolList.containsKey(key3): "+uicontrolList.containsKey(key3));
		System.err.println("uicontrolList.containsKey(key4): "+uicontrolList.containsKey(key4));
		System.err.println("uicontrolList.containsKey(key5): "+uicontrolList.containsKey(key5));
	}

	public boolean isUseName() {
		return useName;
	}

	public void setUseName(boolean useName) {
		this.useName = useName;
	}
	
}
