/*
 * Holds an input step: the text to type, the rule that says how that text is produced, whether the
 * field is cleared first, an optional variable name and a disable flag. The string constructor
 * parses the "%rule%text%clear" form, or "%variable%default%name%clear" for the variable rule.
 * expr() writes the same form after the action name, with a trailing "[disable/x]" tag. The other
 * constructors take the fields directly. The rule also picks the label from getActionName() and
 * how show() renders the step.
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import org.apache.commons.lang.StringUtils;

public class CoordInputTA extends TestAction {

    private String text = "";
    /**
     * Defaults to true. Parsed input without a clear flag also sets true.
     */
    private boolean isClear = true;

    public CoordInputTA(ActionRule inputRule, String inputText, boolean isClear) {
        setRule(inputRule);
        setText(inputText);
        setClear(isClear);
    }

    public CoordInputTA(ActionRule inputRule, String inputText, String variable,
                        boolean isClear) {
        setRule(inputRule);
        setText(inputText);
        setVariable(variable);
        setClear(isClear);
    }

    @SuppressWarnings("static-access")
    public CoordInputTA(String data) {
        // Null or empty data keeps the field defaults and sets no rule.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        // The disable tag is cut off, from "[disable/" to the end, before the rest is parsed.
        // substring(9) skips the nine characters of "[disable/", and the closing "]" is dropped.
        if (data.contains("[disable/")) {
            int index = data.indexOf("[disable/");
            String temp = data.substring(index, data.length());
            // replace removes every occurrence of the cut-off tail, and the rest is parsed as if
            // the tag were never there. For example, "abc[disable/true]" leaves data "abc" with
            // disable true.
            data = data.replace(temp, "");
            setDisable(Boolean.valueOf(StringUtils.removeEnd(temp.substring(9), "]")));
        }
        // Without any "%" the whole string is literal text: "hello" becomes rule text, text hello,
        // clear true.
        if (!data.contains("%")) {
            setRule(ActionRule.text);
            setText(data);
            setClear(true);
            return;
        }
        // With R as the rule's string, "%R%hello%false" gives text "hello" and clear false, while
        // "%R%hello" gives clear true. The text ends at its first "%", and Boolean.valueOf reads
        // anything but "true" (in any case) as false.
        if (data.startsWith(getDataPrefix(ActionRule.text))) {
            setRule(ActionRule.text);
            String text = data
                    .substring(getDataPrefix(ActionRule.text).length());
            if (text.contains("%")) {
                setText(text.substring(0, text.indexOf("%")));
                setClear(Boolean.valueOf(text.substring(text.indexOf("%") + 1)));
            } else {
                setText(text);
                setClear(true);
            }
        }
        // The same steps repeat for each rule below. The checks are not chained with else, and
        // data that matches no prefix leaves the rule unset and the text empty.
        if (data.startsWith(getDataPrefix(ActionRule.username))) {
            setRule(ActionRule.username);
            String text = data.substring(getDataPrefix(ActionRule.username)
                    .length());
            if (text.contains("%")) {
                setText(text.substring(0, text.indexOf("%")));
                setClear(Boolean.valueOf(text.substring(text.indexOf("%") + 1)));
            } else {
                setText(text);
                setClear(true);
            }
        }
        if (data.startsWith(getDataPrefix(ActionRule.password))) {
            setRule(ActionRule.password);
            String text = data.substring(getDataPrefix(ActionRule.password)
                    .length());
            if (text.contains("%")) {
                setText(text.substring(0, text.indexOf("%")));
                setClear(Boolean.valueOf(text.substring(text.indexOf("%") + 1)));
            } else {
                setText(text);
                setClear(true);
            }
        }
        if (data.startsWith(getDataPrefix(ActionRule.randomtext))) {
            setRule(ActionRule.randomtext);
            String text = data.substring(
                    getDataPrefix(ActionRule.randomtext).length());
            if (text.contains("%")) {
                setText(text.substring(0, text.indexOf("%")));
                setClear(Boolean.valueOf(text.substring(text.indexOf("%") + 1)));
            } else {
                setText(text);
                setClear(true);
            }
        }
        if (data.startsWith(getDataPrefix(ActionRule.randomnum))) {
            setRule(ActionRule.randomnum);
            String text = data.substring(
                    getDataPrefix(ActionRule.randomnum).length());
            if (text.contains("%")) {
                setText(text.substring(0, text.indexOf("%")));
                setClear(Boolean.valueOf(text.substring(text.indexOf("%") + 1)));
            } else {
                setText(text);
                setClear(true);
            }
        }
        if (data.startsWith(getDataPrefix(ActionRule.variable))) {
            setRule(ActionRule.variable);
            String vars = data.substring(getDataPrefix(ActionRule.variable)
                    .length());
            // For the variable rule the default text comes first, then the variable name, then the
            // optional clear flag. "%R%abc%city%false" gives text abc, variable city and clear
            // false.
            setText(vars.substring(0, vars.indexOf("%")));
            String sub = vars.substring(vars.indexOf("%") + 1);
            if (sub.contains("%")) {
                setVariable(sub.substring(0, sub.indexOf("%")));
                setClear(Boolean.valueOf(sub.substring(sub.indexOf("%") + 1)));
            } else {
                setVariable(sub);
                setClear(true);
            }
        }
    }

    /**
     * Wraps the rule string in percent signs as "%R%"; the doubled "%%" in the pattern emits a
     * literal "%". A null rule gives "", which every string starts with.
     */
    private String getDataPrefix(ActionRule rule) {
        if (rule != null) {
            return String.format("%%%s%%", rule.getRule());
        }
        return "";
    }

    @Override
    public String show() {
        // For the variable rule, shows the variable name and its default text with localized
        // labels; for any other rule, just the text.
        if (getRule().equals(ActionRule.variable)) {
            return ResBundleHandler.getInternationalString("variable.record.colum.name") + ":" + variable + "   " +
                    ResBundleHandler.getInternationalString("variable.record.colum.default") + ":" + getText();
        } else {
            return getText();
        }
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Declared here among the methods, but its initializer still runs before any constructor body,
     * so setVariable in a constructor is not overwritten.
     */
    private String variable = "";

    @Override
    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    @Override
    public String expr() {
        if (getRule().equals(ActionRule.variable)) {
            // Example with rule R, text abc, variable city, clear false and not disabled:
            // "<action>:%R%abc%city%false[disable/false]".
            return String.format("%s:%%%s%%%s%%%s%%%s[disable/%s]",
                    getActionType().getAction(), getRule().getRule(),
                    getText(), getVariable(), isClear(), isDisable());
        }
        return String.format("%s:%%%s%%%s%%%s[disable/%s]",
                getActionType().getAction(), getRule().getRule(), getText(), isClear(), isDisable());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public String getActionName() {
        if (getRule().equals(ActionRule.randomtext)) {
            return ResBundleHandler
                    .getInternationalString("coordscriptshowcontroller.scriptshowinTable.randomtext");
        } else if (getRule().equals(ActionRule.randomnum)) {
            return ResBundleHandler.getInternationalString("coordemulatorcontroller.menuitems8");
        } else if (getRule().equals(ActionRule.username)) {
            return ResBundleHandler
                    .getInternationalString("coordscriptshowcontroller.scriptshowinTable.username");
        } else if (getRule().equals(ActionRule.password)) {
            return ResBundleHandler
                    .getInternationalString("coordscriptshowcontroller.scriptshowinTable.password");
        } else if (getRule().equals(ActionRule.text)) {
            return ResBundleHandler
                    .getInternationalString("coordscriptshowcontroller.scriptshowinTable.text");
        } else if (getRule().equals(ActionRule.variable)) {
            return ResBundleHandler
                    .getInternationalString("coordemulatorcontroller.menuitems.text.variable");
        }
        // Rules with no label of their own fall back to the text label.
        return ResBundleHandler
                .getInternationalString("coordscriptshowcontroller.scriptshowinTable.text");
    }

    @Override
    public ActionType getActionType() {
        // Always input, whatever the rule.
        return ActionType.input;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isClear() {
        return isClear;
    }

    public void setClear(boolean isClear) {
        this.isClear = isClear;
    }

}
