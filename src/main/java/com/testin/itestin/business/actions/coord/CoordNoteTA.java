/*
 * Stores a free-text note step that is never critical, reading and writing the form
 * "note[disable/x][level/n]". The string constructor splits on "[" and takes each tag's value
 * between its "/" and its last character. "hi[disable/true][level/2]" gives note "hi", disable
 * true and level 2.
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;

public class CoordNoteTA extends TestAction {
    private String note = "";

    public CoordNoteTA() {
        setCritical(false);
    }

    public CoordNoteTA(String note) {
        setCritical(false);
        // Tags are read by position, not by name: the second piece sets disable and the third sets
        // the step level. A note without "[" leaves both unchanged.
        String[] temp = note.trim().split("\\[");
        setNote(temp[0]);
        int index = -1;
        if (temp.length > 1) {
            index = temp[1].indexOf("/");
            setDisable(Boolean.valueOf(temp[1].substring(index + 1,
                    temp[1].length() - 1)));
        }
        if (temp.length > 2) {
            index = temp[2].indexOf("/");
            setStepLevel(Integer.valueOf(temp[2].substring(index + 1,
                    temp[2].length() - 1)));
        }
    }

    @Override
    public String show() {
        return getNote();
    }

    @Override
    public String getText() {
        return getNote();
    }

    @Override
    public String expr() {
        return String.format("%s:%s[disable/%s][level/%s]",
                getActionType().getAction(), getNote(), isDisable(),
                getStepLevel());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.note;
    }

    @Override
    public String getActionName() {
        return getActionType().getAction();
    }

    /**
     * Returns false whatever the stored flag holds.
     */
    @Override
    public boolean isCritical() {
        return false;
    }

}
