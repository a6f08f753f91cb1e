/*
 * Holds a coordinate-script assertion that is just a text and a disable flag, parsed from and
 * written back to the form "text[disable/value]".
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

public class CoordAssertTA extends TestAction {
    private String text = "";

    // expects "text[disable/value]"
    public CoordAssertTA(String assertText) {
        // For example "Login OK[disable/true]" splits into "Login OK" and "disable/true]"; the
        // substring runs from after the slash to just before the closing bracket, giving "true".
        // Input with no "[" leaves no second element, so temp[1] throws.
        String[] temp = assertText.trim().split("\\[");
        setText(temp[0]);
        int index = temp[1].indexOf("/");
        setDisable(Boolean.valueOf(temp[1].substring(index + 1, temp[1].length() -1)));
    }

    @Override
    public String show() {
        return getText();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String expr() {
        // Writes the action key ahead of the same text[disable/value] form that the constructor
        // reads.
        return String.format("%s:%s[disable/%s]", getActionType().getAction(), getText(), isDisable());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.assert");
    }

    @Override
    public ActionType getActionType() {
        return ActionType.assertfor;
    }

    public void setText(String text) {
        this.text = text;
    }
}
