/*
 * Represents a click or long-press step that targets a view node, plain text or a variable. show
 * prefers the variable form, then falls back to the text when no node is set, and otherwise asks
 * StepUtils for a node label. expr picks one of three bracketed layouts, depending on whether a
 * node is present and whether the rule is the long-action rule. It appends a variable tag whenever
 * a variable is set, and that variable is the only one reported for variable tracking.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;
import com.testin.itestin.business.interfaces.IViewNodeAction;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * 点击Action
 */
public class TestActionClick extends TestAction implements IViewNodeAction, IVariableRelAction {
    private TestViewNode viewNode;
    private int rotation;   // 屏幕旋转角度
    /**
     * Optional coordinate inside the view. When null it is written into coordinview as an empty
     * string, otherwise through its toString.
     */
    private CoordInView civ;
    private String text;
    /**
     * Written by expr only for the long-action rule.
     */
    private int holdtime = -1; // 长按时长，-1表示未设置
    /**
     * A non-empty value switches show to the variable form and adds a [variable/...] tag to expr.
     */
    private String variable;

    public TestActionClick() {
    }

    @Override
    public String show() {
        // Both labels come from resource bundle keys. For example, variable "v1" with text "OK"
        // gives "<variable label>:v1   <default label>:OK".
        if (StringUtils.isNotEmpty(variable)) {
            return String.format("%s:%s   %s:%s", ResBundleHandler.getInternationalString("coordemulatorcontroller.menuitems.text.variable"),
                    variable, ResBundleHandler.getInternationalString("variable.record.colum.default"), text);
        }
        if (viewNode == null)
            return getText();

        return StepUtils.getViewNodeShow(viewNode);
    }

    @Override
    public String getComponentExpr() {
        // Unlike the node branch of expr, this leaves out action, rule, holdtime and disable. The
        // text here is read from the node.
        if (viewNode == null)
            return null;

        String xpath = viewNode.getXpath();
        String id = viewNode.getId();
        String text = viewNode.getText();
        String clazz = viewNode.getClazz();
        int position = viewNode.getPosition();
        String apptype = viewNode.getApptype();
        int zindex = viewNode.getZindex();

        String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][coordinview/%s][des/%s][timeout/%s][scroll/%s]";
        str = String.format(str, clazz, id, xpath, position, text, apptype, zindex, civ == null ? "" : civ, getDescribe() == null ? "" : getDescribe(), getTimeout(), needScroll());
        return str;
    }

    @Override
    public String expr() {
        if (viewNode == null) {
            // The layout without a node has no locator fields and uses this action's own text.
            // apptype is "auto" when isAutomatorAction is true and empty otherwise.
            String str =
                    "[action/%s][rule/%s][timeout/%s][text/%s][des/%s][scroll/%s][apptype/%s][disable/%s]";
            str = String.format(str, action.getAction(), rule.getRule(), getTimeout(), getText(),
                    getDescribe() == null ? "" : getDescribe(), needScroll(),
                    isAutomatorAction() ? "auto" : "",
                    isDisable());
            if (StringUtils.isNotEmpty(variable)) {
                str += String.format("[variable/%s]", variable);
            }
            return str;
        }

        String xpath = viewNode.getXpath();
        String id = viewNode.getId();
        String text = viewNode.getText();
        String clazz = viewNode.getClazz();
        int position = viewNode.getPosition();
        String apptype = viewNode.getApptype();
        int zindex = viewNode.getZindex();

        String str = "";
        // Compares the rule strings, so rule must not be null. Only the long-action rule adds
        // holdtime, which is written empty while it is -1.
        if (rule.getRule().equals(ActionRule.longaction.getRule())) {
            str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][coordinview/%s]" +
                    "[des/%s][timeout/%s][scroll/%s][holdtime/%s][disable/%s]";
            str = String.format(str, action.getAction(), rule.getRule(), clazz, id, xpath, position, text, apptype, zindex, civ == null ? "" : civ,
                    getDescribe() == null ? "" : getDescribe(), getTimeout(), needScroll(),
                    getHoldtime() == -1 ? "" : getHoldtime(), isDisable());

        } else {
            str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][coordinview/%s][des/%s][timeout/%s][scroll/%s][disable/%s]";
            str = String.format(str, action.getAction(), rule.getRule(), clazz, id, xpath, position, text, apptype, zindex, civ == null ? "" : civ,
                    getDescribe() == null ? "" : getDescribe(), getTimeout(), needScroll(), isDisable());
        }
        // The variable tag is appended after disable in every layout, including the one without a
        // node.
        if (StringUtils.isNotEmpty(variable)) {
            str += String.format("[variable/%s]", variable);
        }
        return str;
    }

    /**
     * 获取长按时长
     */
    public int getHoldtime() {
        return this.holdtime;
    }

    public void setHoldtime(int time) {
        this.holdtime = time;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public TestViewNode getViewNode() {
        return viewNode;
    }

    @Override
    public void setViewNode(TestViewNode viewNode) {
        this.viewNode = viewNode;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        // The node's copy is updated only when a node is set. The field is stored either way, and
        // show and the no-node expr read it.
        if (viewNode != null) {
            viewNode.setText(text);
        }
        this.text = text;
    }

    public CoordInView getCoordInView() {
        return civ;
    }

    public void setCoordInView(CoordInView coordInView) {
        this.civ = coordInView;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.click;
    }

    @Override
    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public boolean isVariableClick() {
        // StringUtils.isNotEmpty treats an empty string the same as null, so "" means no variable.
        return StringUtils.isNotEmpty(variable);
    }

    @Override
    public Vector<String> getAllVariable() {
        // Holds zero or one name, and a new vector is built on each call.
        Vector<String> vars = new Vector<String>();
        if (isVariableClick()) {
            vars.add(getVariable());
        }
        return vars;
    }

    @Override
    public Vector<VariableInScript> getAllVariableAndUses() {
        Vector<VariableInScript> vars = new Vector<VariableInScript>();
        if (isVariableClick()) {
            vars.add(new VariableInScript(getVariable(), UsesOfVar.normal));
        }
        return vars;
    }

    @Override
    public Vector<Pair<String, String>> getDeclareVariable() {
        // Returns null rather than an empty vector, so callers must check for null.
        return null;
    }
}
