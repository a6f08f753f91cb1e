/*
 * Models a step that stores a verification code in a variable, with start, end and phone settings
 * and a rotation. Setters fill plain fields. expr() and getComponentExpr() build the same tag
 * string from those fields. The variable queries report the single named variable, paired with the
 * text field as its value.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class TestActionVerificationCodeVariable extends TestAction implements IVariableRelAction {

    private int rotation;
    private String text;
    private String start;
    private String end;
    private String phone;
    private String variableName;
    /**
     * Unset means false; it is written as the last tag, [global/...].
     */
    private boolean globalType;

    /**
     * String concatenation prints "null" for either part that is still unset.
     */
    @Override
    public String show() {
        return variableName + " = " + text;
    }

    /**
     * getTimeout() and needScroll() come from the base class, since this class defines neither,
     * and the inherited action and rule must be non-null.
     */
    @Override
    public String expr() {
        String str = "[action/%s][rule/%s][text/%s][apptype/%s][timeout/%s][scroll/%s][start/%s][end/%s][phone/%s][disable/%s][varvalue/%s][global/%s]";
        return String.format(str, this.action.getAction(), this.rule.getRule(), this.getText(), this.isAutomatorAction() ? "auto" : "", this.getTimeout(), this.needScroll(), this.getStart(), this.getEnd(), this.getPhone(), this.isDisable(), this.getVariableName(), this.isGlobalType());
    }

    /**
     * Builds exactly the same string as expr(), so changing one format leaves the other unchanged.
     */
    @Override
    public String getComponentExpr() {
        String str = "[action/%s][rule/%s][text/%s][apptype/%s][timeout/%s][scroll/%s][start/%s][end/%s][phone/%s][disable/%s][varvalue/%s][global/%s]";
        return String.format(str, this.action.getAction(), this.rule.getRule(), this.getText(), this.isAutomatorAction() ? "auto" : "", this.getTimeout(), this.needScroll(), this.getStart(), this.getEnd(), this.getPhone(), this.isDisable(), this.getVariableName(), this.isGlobalType());
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns 0 for null or empty text and otherwise its character count; for example, "1234"
     * gives 4.
     */
    public int getLen() {
        return StringUtils.isEmpty(this.getText()) ? 0 : this.getText().length();
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return this.end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVariableName() {
        return this.variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public boolean isGlobalType() {
        return this.globalType;
    }

    public void setGlobalType(boolean globalType) {
        this.globalType = globalType;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.VerificationCodeVariable;
    }

    @Override
    public Vector<String> getAllVariable() {
        Vector<String> vars = new Vector<String>();
        vars.add(this.getVariableName());
        return vars;
    }

    @Override
    public Vector<VariableInScript> getAllVariableAndUses() {
        Vector<VariableInScript> vars = new Vector<VariableInScript>();
        vars.add(new VariableInScript(this.getVariableName(), UsesOfVar.normal));
        return vars;
    }

    /**
     * The declared value is the text field; for example, variableName "code" and text "1234"
     * declare ("code", "1234").
     */
    @Override
    public Vector<Pair<String, String>> getDeclareVariable() {
        Vector<Pair<String, String>> vars = new Vector<Pair<String, String>>();
        vars.add(new Pair<String, String>(this.getVariableName(), this.getText()));
        return vars;
    }


}
