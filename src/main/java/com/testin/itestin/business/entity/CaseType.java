/*
 * Numeric platform code of a test case; getCaseType maps 0 to android, 1 to ios and any other
 * number, including -1, to unknown.
 */
package com.testin.itestin.business.entity;

public enum CaseType {
	android(0), ios(1), unknown(-1);
	private int myType = -1;

	private CaseType(int type) {
		this.setMyType(type);
	}

	public int getMyType() {
		return myType;
	}

	public void setMyType(int myType) {
		this.myType = myType;
	}

	

	public static CaseType getCaseType(int typeInNumber) {
		for (CaseType t : CaseType.values()) {
			if (t.getMyType() == typeInNumber) {

				return t;
			}
		}
		return CaseType.unknown;

	}
}
