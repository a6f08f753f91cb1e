/*
 * Holds an expression-assertion step. The expression string is what the step shows and also what
 * goes into its bracketed serialized form. Variable names found in it by
 * StepUtils.getVariableInUseFromExpr are reported for variable tracking. The step declares no
 * variables and has no component expression or text.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;

import java.util.Vector;

/**
 * 表达式断言Action
 */
public class TestActionAssertExpression extends TestAction implements IVariableRelAction {
    private String showValue; // 显示名称
    private String expression;// 表达式字符串

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public String show() {
        return expression;
    }

    @Override
    public String expr() {
        // Fields are written in the order action, rule, expression, disable. The inherited action
        // and rule must be non-null, since getAction and getRule are called on them.
        String str = "[action/%s][rule/%s][expression/%s][disable/%s]";
        str = String.format(str, action.getAction(), rule.getRule(), getExpression(), isDisable());
        return str;
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.assertforExpression;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Vector<String> getAllVariable() {
        // A new vector is built on each call, so callers can change it without affecting the step.
        Vector<String> vars = new Vector<String>();
        vars.addAll(StepUtils.getVariableInUseFromExpr(getExpression()));
        return vars;
    }

    @Override
    public Vector<VariableInScript> getAllVariableAndUses() {
        Vector<VariableInScript> vars = new Vector<VariableInScript>();
        Vector<String> varList = StepUtils.getVariableInUseFromExpr(getExpression());
        // These are the same names getAllVariable returns, each wrapped with the normal use kind.
        for (String var : varList){
            vars.add(new VariableInScript(var, UsesOfVar.normal));
        }
        return vars;
    }

    @Override
    public Vector<Pair<String, String>> getDeclareVariable() {
        // Returns null rather than an empty vector, so callers must check for null before
        // iterating.
        return null;
    }
}
