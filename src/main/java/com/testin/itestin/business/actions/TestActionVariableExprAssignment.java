/*
 * Models a step that assigns the result of an expression to a variable, with the expression stored
 * as the variable value. show() splits the expression into subexpressions for display. The
 * variable queries return the assigned name plus every variable the expression refers to, as found
 * by StepUtils. expr() serializes the step in one fixed tag order.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;
import com.testin.itestin.business.variable.ExpressionParser;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class TestActionVariableExprAssignment extends TestAction implements IVariableRelAction {

    private String text;

    private String variableName;
    private String variableValue;
    private boolean globalType;
    /**
     * Held only through its getter and setter; expr() and show() do not read it.
     */
    private String showValue;

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public boolean isGlobalType() {
        return globalType;
    }

    public void setGlobalType(boolean globalType) {
        this.globalType = globalType;
    }

    /**
     * The displayed value is the expression's subexpressions joined by single spaces, not the raw
     * stored string.
     */
    @Override
    public String show() {
        return String.format("%s = %s", getVariableName(),
                StringUtils.join(ExpressionParser.getSubexpressions(getVariableValue()), " "));
    }

    /**
     * The action tag comes from the expression_assign constant via getActionType(), and the
     * inherited rule field must be non-null.
     */
    @Override
    public String expr() {
        String str = "[action/%s][rule/%s][varname/%s][varvalue/%s][global/%s][text/%s][apptype/%s][disable/%s]";


        str = String.format(str, getActionType().getAction(), this.rule.getRule(), getVariableName(),
                getVariableValue(), isGlobalType(), getText(),
                isAutomatorAction() ? "auto" : "", isDisable());
        return str;
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variable) {
        this.variableName = variable;
    }

    public String getVariableValue() {
        return variableValue;
    }

    public void setVariableValue(String variableValue) {
        this.variableValue = variableValue;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.expression_assign;
    }

    /**
     * Keeps the first two characters of the scope text, which must be at least that long, and
     * appends the assignment label.
     */
    @Override
    public String getActionName() {
        String type = isGlobalType() ? ResBundleHandler.getInternationalString("variable.type.global")
                : ResBundleHandler.getInternationalString("variable.type.local");
        type = type.substring(0, 2);
        return String.format("%s%s", type,
                ResBundleHandler.getInternationalString("menuitems.text.variable.assignment"));
    }

    /**
     * The assigned name comes first, then the referenced variables in the order StepUtils returns
     * them; duplicates are not removed, so a name used twice appears twice.
     */
    @Override
    public Vector<String> getAllVariable() {
        Vector<String> vars = new Vector<String>();
        vars.add(getVariableName());
        vars.addAll(StepUtils.getVariableInUseFromExpr(getVariableValue()));
        return vars;
    }

    /**
     * Every entry, including those taken from the expression, is marked UsesOfVar.normal.
     */
    @Override
    public Vector<VariableInScript> getAllVariableAndUses() {
        Vector<VariableInScript> vars = new Vector<VariableInScript>();
        vars.add(new VariableInScript(getVariableName(), UsesOfVar.normal));
        Vector<String> varList = StepUtils.getVariableInUseFromExpr(getVariableValue());
        for (String var : varList) {
            vars.add(new VariableInScript(var, UsesOfVar.normal));
        }
        return vars;
    }

    /**
     * Only the assigned name is declared; the variables the expression reads are not.
     */
    @Override
    public Vector<Pair<String, String>> getDeclareVariable() {
        Vector<Pair<String, String>> vars = new Vector<Pair<String, String>>();
        vars.add(new Pair<String, String>(getVariableName(), getVariableValue()));
        return vars;
    }


}
