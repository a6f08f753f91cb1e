/*
 * Describes a rapid-click step over the components held by ComponentRelAction, with a spacing time
 * between clicks. show and expr take their component strings from that base class. getSequence
 * builds a Sequence from the components and spacing on its first call and then returns the cached
 * object.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.entity.Sequence;

/**
 * 连击
 */
public class TestActionCtrlListener extends ComponentRelAction {
    private int spaceTime = 0; // 间隔时间
    private Sequence sequence;

    public int getSpaceTime() {
        return spaceTime;
    }

    public void setSpaceTime(int spaceTime) {
        this.spaceTime = spaceTime;
    }

    @Override
    public String show() {
        return getComponentsShowStr();
    }

    @Override
    public String getText() {
        // Returns an empty string, where most other actions return null.
        return "";
    }

    @Override
    public String expr() {
        String str = "[action/%s][sequence/%s][space/%s][disable/%s]";
        str = String.format(str, action.getAction(), getComponentsStr(), getSpaceTime(), isDisable());
        return str;
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.ctrlListener;
    }

    public Sequence getSequence() {
        // The sequence is built only once. A later setSpaceTime call does not reach the cached
        // sequence.
        if (sequence == null) {
            sequence = new Sequence();
            sequence.setComponents(getComponents());
            sequence.setSpaceTime(getSpaceTime());
        }
        return sequence;
    }
}
