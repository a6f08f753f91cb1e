/*
 * Stores a check step bound to a single view node. show picks a readable label, and expr writes
 * the full locator plus the rule and flags. getComponentExpr writes the same locator without
 * action, rule and disable. All three return null until a view node is set, and setText copies the
 * text into the node as well.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.interfaces.IViewNodeAction;

import org.apache.commons.lang.StringUtils;

/**
 * 校验Action
 */
public class TestActionCheck extends TestAction implements IViewNodeAction {
    private TestViewNode viewNode;
    private int rotation;   // 屏幕旋转角度
    private String text = "";

    @Override
    public String show() {
        if (viewNode == null)
            return null;

        String clazz = viewNode.getClazz();
        String text = viewNode.getText();
        String index = viewNode.getIndex();
        int position = viewNode.getPosition();
        // Text on the node wins. Otherwise the label is the short class name plus an index: class
        // "android.widget.Button" with position 2 gives "Button(2)".
        if (StringUtils.isNotEmpty(text)) {
            return text;
        }
        String type = "";
        // A null class, or one without a dot, leaves type empty, giving a label such as "(3)".
        if(clazz != null && clazz.indexOf(".") != -1)
            type = clazz.substring(clazz.lastIndexOf(".") + 1);

        String str = "%s(%s)";
        // A position of -1 means no position, so the node's own index string is used instead.
        index = (position == -1 ? index : (Integer.toString(position)));
        str = String.format(str, type, index);
        return str;
    }

    @Override
    public String expr() {
        if (viewNode == null)
            return null;

        String clazz = viewNode.getClazz();
        String id = viewNode.getId();
        String xpath = viewNode.getXpath();
        int position = viewNode.getPosition();

        String str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][des/%s][timeout/%s][scroll/%s][disable/%s]";
        // The text field comes from this action, not from the node. A null description is written
        // as an empty string.
        str = String.format(str, action.getAction(), rule.getRule(), clazz, id, xpath, position, getText(), getDescribe() == null ? "" : getDescribe(), getTimeout(), needScroll(), isDisable());
        return str;
    }

    @Override
    public String getComponentExpr() {
        if (viewNode == null)
            return null;

        String clazz = viewNode.getClazz();
        String id = viewNode.getId();
        String xpath = viewNode.getXpath();
        int position = viewNode.getPosition();

        String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][des/%s][timeout/%s][scroll/%s]";
        str = String.format(str, clazz, id, xpath, position, getText(), getDescribe() == null ? "" : getDescribe(), getTimeout(), needScroll());
        return str;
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
        // A view node must be set before calling this, since the node is updated with no null
        // check.
        viewNode.setText(text);
        this.text = text;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.check;
    }
}
