/*
 * Holds a named variable with an arbitrary value object, a VarType that defaults to LOCAL and a
 * synchronization status that defaults to 0, and reads the value back as text or as a number.
 */
package com.testin.itestin.business.variable;

import com.testin.itestin.business.actions.utils.StepUtils;

import java.math.BigDecimal;

/**
 * 变量
 * 
 *
 */
public class Var {

	private String name = "";
	private Object value = "";
	private VarType type = VarType.LOCAL;
	private int synchronizeStauts = 0;
	
	public Var(String name,String value, VarType type, int synchronizeStauts){
		setName(name);
		setValue(value);
		setType(type);
		setSynchronizeStauts(synchronizeStauts);
	}
	
	public Var(String name, Object value, VarType type) {
		setName(name);
		setValue(value);
		setType(type);
	}
	/**
	 * Leaves the type as LOCAL and the status as 0.
	 */
	public Var(String name,String value){
		setName(name);
		setValue(value);
	}

	/**
	 * 变量表达式
	 * @return
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 变量值
	 * @return
	 */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 变量类型
	 * @return
	 */
	public VarType getType() {
		return type;
	}

	public void setType(VarType type) {
		this.type = type;
	}

	public int getSynchronizeStauts() {
		return synchronizeStauts;
	}

	public void setSynchronizeStauts(int synchronizeStauts) {
		this.synchronizeStauts = synchronizeStauts;
	}

	public boolean isNumber() {
		// Judged by StepUtils.isNumber on String.valueOf of the value, so a number object and its
		// text form are treated alike.
		return StepUtils.isNumber(String.valueOf(getValue()));
	}

	public BigDecimal getValueAsNumber() {
		if (isNumber()) {
			// Parses through double, so BigDecimal.valueOf takes the double's text form: 5 becomes
			// 5.0. Returns null when isNumber rejects the value.
			return BigDecimal.valueOf(Double.parseDouble(getValueAsString()));
		}
		return null;
	}

	public String getValueAsString() {
		// A null value gives the text null.
		return String.valueOf(getValue());
	}

	@Override
	public String toString() {
		return String.format("name: %s; value: %s; type: %s", getName(),
				getValue(), getType());
	}
}
