/*
 * Holds a coordinate-script step that clicks a given text, with an optional disable flag. The text
 * and flag are parsed from and written back to "text[disable/value]".
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

public class CoordClickTextTA extends TestAction {
    private String text = "";

    public CoordClickTextTA(String text2click){
        // Only input that contains "[" has a flag parsed; "Submit[disable/false]" gives the text
        // "Submit" and false. Plain input becomes the text untrimmed, and the inherited disable
        // state stays as it was.
        if(text2click.contains("[")){
            String[] temp = text2click.trim().split("\\[");
            setText(temp[0]);
            int index = temp[1].indexOf("/");
            setDisable(Boolean.valueOf(temp[1].substring(index + 1, temp[1].length() -1)));
        } else {
            setText(text2click);
        }
    }

    @Override
    public String show() {
        return getText();
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String newText) {
        text = newText;
    }

    @Override
    public String expr() {
        // Always writes the disable suffix, even when the constructor found none.
        return String.format("%s:%s[disable/%s]", getAction(), getText(), isDisable());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.remote_click_text;
    }

    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("coordemulatorcontroller.clicktext");
    }

    public String getAction() {
        return getActionType().getAction();
    }
}
