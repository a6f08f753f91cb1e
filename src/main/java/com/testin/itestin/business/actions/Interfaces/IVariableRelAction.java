/*
 * Declares how an action reports the variables it touches: the plain names, each name tagged with
 * its kind of use, and the variables it declares, paired with their values.
 */
package com.testin.itestin.business.actions.Interfaces;

import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.VariableInScript;

import java.util.Vector;

public interface IVariableRelAction {
    public Vector<String> getAllVariable();
    
    public Vector<VariableInScript> getAllVariableAndUses();
    
    public Vector<Pair<String, String>> getDeclareVariable();
}
