package com.testin.itestin.business.entity;

/**
 * Collects boolean flags describing a script's format and whether it needs updating, all false
 * until set.
 */
public class Updater {
	private boolean newType;
	private boolean oldType;
	private boolean validType;
	private boolean mixType;
	private boolean needToUpdate;
	private boolean separateByNote;
	
	public boolean isSeparateByNote() {
		return separateByNote;
	}
	public void setSeparateByNote(boolean separateByNote) {
		this.separateByNote = separateByNote;
	}
	public boolean isNeedToUpdate() {
		return needToUpdate;
	}
	public void setNeedToUpdate(boolean needToUpdate) {
		this.needToUpdate = needToUpdate;
	}
	public boolean isMixType() {
		return mixType;
	}
	public void setMixType(boolean mixType) {
		this.mixType = mixType;
	}
	public boolean isValidType() {
		return validType;
	}
	public void setValidType(boolean validType) {
		this.validType = validType;
	}
	public boolean isNewType() {
		return newType;
	}
	public void setNewType(boolean newType) {
		this.newType = newType;
	}
	public boolean isOldType() {
		return oldType;
	}
	public void setOldType(boolean oldType) {
		this.oldType = oldType;
	}
	
	/**
	 * Reports only the valid, new and old flags; mixType, needToUpdate and separateByNote are left
	 * out of the text.
	 */
	public String toString(){
		return String.format("valid:%s \tnewType:%s \toldType:%s", isValidType(), isNewType(), isOldType());
	}
}
