/*
 * Describes a step that calls another script by name. The description is the step's display text,
 * and together with the name it forms the serialized expr. The linked TestCase object is held
 * beside them but is never written by expr, so it has to be set through setTestCaseObject on its
 * own.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.TestCase;

/**
 * 调用脚本Action
 */
public class TestActionCallScript extends TestAction {
    private String scriptDes; // 描述
    private String scriptName; // 名称

    private TestCase testCase;

    public String getScriptDes() {
        return scriptDes;
    }

    public void setScriptDes(String scriptDes) {
        this.scriptDes = scriptDes;
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    @Override
    public String show() {
        return scriptDes;
    }

    @Override
    public String expr() {
        // Fields are written in the order action, rule, scriptDes, scriptName, disable. A null
        // description or name is written as the text "null" by String.format.
        String str = "[action/%s][rule/%s][scriptDes/%s][scriptName/%s][disable/%s]";
        str = String.format(str, action.getAction(), rule.getRule(), getScriptDes(), getScriptName(), isDisable());
        return str;
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.call;
    }

    @Override
    public String getText() {
        return null;
    }

    public TestCase getTestCaseObject() {
        return testCase;
    }

    public void setTestCaseObject(TestCase testCase) {
        this.testCase = testCase;
    }
}
