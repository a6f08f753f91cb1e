/*
 * Integer codes for step kinds: note 0, normal 1, screenshot 2.
 */
package com.testin.itestin.business.entity;

public class StepType {
    public static final int StepNote = 0;
    public static final int StepNormal = 1;
    public static final int StepScreen = 2;
}
