package com.testin.itestin.business.variable;

/**
 * Whether a variable belongs to the running script (LOCAL) or to the device (GLOBAL).
 */
public enum VarType {
	LOCAL, GLOBAL
}
