/*
 * Models a step that cancels rapid-click listeners and holds a list of Sequence objects. The
 * display text and the serialized form are both built from the sequence names joined with "; ".
 * Unlike the other actions shown, its expr carries no rule field.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.entity.Sequence;

import java.util.ArrayList;
import java.util.List;

/**
 * 禁止连击
 */
public class TestActionCancelCtrlListener extends TestAction {
    /**
     * The list starts empty and setSequences replaces it. A null list would make show and expr
     * throw, because getSequenceShow calls size on it.
     */
    List<Sequence> sequences = new ArrayList<Sequence>();

    public List<Sequence> getSequences() {
        return sequences;
    }

    public void setSequences(List<Sequence> sequences) {
        this.sequences = sequences;
    }

    @Override
    public String show() {
        return getSequenceShow();
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String expr() {
        String str = "[action/%s][sequence/%s][disable/%s]";
        str = String.format(str, action.getAction(), getSequenceShow(), isDisable());
        return str;
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    /**
     * For example, two sequences named "a" and "b" give "a; b". An empty list gives "" through the
     * early return.
     */
    private String getSequenceShow () {
        if (getSequences().size() == 0)
            return "";
        String show = "";
        for (int i = 0; i < getSequences().size(); i++ ) {
            if (i > 0)
                show += "; ";
            show += getSequences().get(i).getNames();
        }
        return show;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.cancel_ctrlListener;
    }
}
