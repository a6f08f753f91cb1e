/*
 * Models a web step that can assign a value to a named variable, global or local, and also carries
 * a URL, a parameter and its variable, a type, and start and end markers. Its display text, its
 * stored script expression and its localized title all come from these fields. The three variable
 * queries report the parameter variable and the assigned name, and only the assigned name counts
 * as a declaration. The getters for varName and paramVar turn null into an empty string, so every
 * check below treats null and empty the same way.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;
import com.testin.itestin.business.interfaces.IViewNodeAction;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class TestActionWebAssignment extends TestActionAssert implements IViewNodeAction, IVariableRelAction {

    private String url;
    private String varName;
    private String varValue;
    private String type;
    private String start;
    private String end;
    
    /**
     * Kept separate from paramVar: only paramVar is reported as a variable name, while param is
     * only written into the expression.
     */
    private String param;
    // true: global; false: local
    private boolean globalType;

    private String paramVar;

    public String getVarValue() {
        return varValue;
    }

    public void setVarValue(String varValue) {
        this.varValue = varValue;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean isGlobalType() {
        return globalType;
    }

    public void setGlobalType(boolean globalType) {
        this.globalType = globalType;
    }

    public String getVarName() {
        return StringUtils.isEmpty(varName) ? "" : varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParamVar() {
        return StringUtils.isEmpty(this.paramVar) ? "" : this.paramVar;
    }

    public void setParamVar(String paramVar) {
        this.paramVar = paramVar;
    }

    /**
     * Checks the raw field, so a null or empty name falls back to the URL; for example varName
     * "token" and varValue "abc" give "token = abc".
     */
    @Override
    public String show() {
        if (StringUtils.isNotEmpty(this.varName)) {
            return String.format("%s = %s", getVarName(), getVarValue());
        } else {
            return String.format("%s", getUrl());
        }
    }

    @Override
    public String expr() {
        // Twelve bracketed key/value segments, filled in this order; a null field such as url
        // prints as "[url/null]", because String.format renders null that way.
        String str = "[action/%s][rule/%s][varname/%s][varvalue/%s][url/%s][param/%s][paramvar/%s][type/%s][start/%s][end/%s][global/%s][disable/%s]";
        str = String.format(str, action.getAction(), rule.getRule(),
            getVarName(), getVarValue(), getUrl(), getParam(),
            getParamVar(),
            getType(), getStart(), getEnd(), isGlobalType(), isDisable());
        return str;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.webassign;
    }

    @Override
    public String getActionName() {
        // Without a variable name the title is the bare web title; otherwise the scope and
        // "assignment" strings are joined inside parentheses after it.
        if (StringUtils.isEmpty(this.varName)) {
            return ResBundleHandler.getInternationalString("web.title");
        }
        String type = isGlobalType() ? ResBundleHandler.getInternationalString("variable.type.global")
                + ResBundleHandler.getInternationalString("assignment")
                : ResBundleHandler.getInternationalString("variable.type.local")
                        + ResBundleHandler.getInternationalString("assignment");
        return String.format("%s(%s)", ResBundleHandler.getInternationalString("web.title"), type);
    }

    @Override
    public Vector<String> getAllVariable() {
        Vector<String> vars = new Vector<String>();
        // The parameter variable is added before the assigned name, so callers that rely on
        // position see that order.
        if (StringUtils.isNotEmpty(this.getParamVar())) {
            vars.add(this.getParamVar());
        }
        if (StringUtils.isNotEmpty(this.getVarName())) {
            vars.add(this.getVarName());
        }
        return vars;
    }

    @Override
    public Vector<VariableInScript> getAllVariableAndUses() {
        Vector<VariableInScript> vars = new Vector<VariableInScript>();
        // Both names are tagged UsesOfVar.normal; this class never uses any other kind.
        if (StringUtils.isNotEmpty(this.getParamVar())) {
            vars.add(new VariableInScript(this.getParamVar(), UsesOfVar.normal));
        }
        if (StringUtils.isNotEmpty(this.getVarName())) {
            vars.add(new VariableInScript(this.getVarName(), UsesOfVar.normal));
        }
        return vars;
    }

    @Override
    public Vector<Pair<String, String>> getDeclareVariable() {
        Vector<Pair<String, String>> vars = new Vector<Pair<String, String>>();
        // Only the assigned name is a declaration, and its value goes in as stored, which may be
        // null.
        if (StringUtils.isNotEmpty(this.getVarName())) {
            vars.add(new Pair<String, String>(this.getVarName(), this.getVarValue()));
        }
        return vars;
    }
}
