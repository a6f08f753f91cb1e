/*
 * Models a step that transforms a variable's value by one of several rules: cut between start and
 * end, regex replacement, or rules that take no parameters. expr() joins a fixed head, a
 * rule-specific center and a fixed tail. getActionName() pairs a general label with a per-rule
 * label. Both methods switch on getRule(), so a new rule needs a case in each to get its
 * parameters and its name.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;
import com.testin.itestin.business.interfaces.IViewNodeAction;
import com.testin.itestin.business.variable.VarType;

import java.util.Vector;

public class TestActionVariableDeal extends TestActionAssert implements IViewNodeAction, IVariableRelAction {
    /**
     * These start as "", so unset parts print as empty tag values; regx and replacement have no
     * initializer and print as "null" when unset.
     */
    private String variableName = "";
    private String start = "";
    private String end = "";
    private String variableValue = "";

    private boolean globalType = false;


    /**
     * Read only by the varDeal_regx case of expr(), as the [regx/...] tag, while replacement fills
     * [replacement/...].
     */
    private String regx;

    private String replacement;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variable) {
        this.variableName = variable;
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

    public String getVariableValue() {
        return variableValue;
    }

    public void setVariableValue(String variableValue) {
        this.variableValue = variableValue;
    }

    public boolean isGlobalType() {
        return globalType;
    }

    public void setGlobalType(boolean globalType) {
        this.globalType = globalType;
    }

    public String getRegx() {
        return regx;
    }

    public void setRegx(String regx) {
        this.regx = regx;
    }

    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    public VarType getVarType() {
        if (globalType) {
            return VarType.GLOBAL;
        } else {
            return VarType.LOCAL;
        }
    }

    @Override
    public String show() {
        return String.format("%s = %s", getVariableName(), getVariableValue());
    }

    /**
     * The head uses getActionType() rather than the inherited action field, so the action tag is
     * the enum constant's string form.
     */
    @Override
    public String expr() {
        String expr_head = "[action/%s][rule/%s][varname/%s]";
        String expr_tail = "[varvalue/%s][global/%s][apptype/%s][disable/%s]";

        String result_head = String.format(expr_head,
                getActionType(),
                getRule(),
                getVariableName());
        String result_tail = String.format(expr_tail,
                getVariableValue(),
                isGlobalType(),
                isAutomatorAction() ? "auto" : "",
                isDisable());


        // Only cut and regx add parameters. For example, cut with start "2" and end "5" gives a
        // center of [start/2][end/5], while the other rules leave the center empty.
        String result_center = "";
        // A switch on an enum throws NullPointerException when getRule() returns null, so the rule
        // must be set before expr() or getActionName() is called.
        switch (getRule()) {
            case varDeal_cut: {
                String expr_center = "[start/%s][end/%s]";
                result_center = String.format(expr_center, getStart(), getEnd());
                break;
            }
            // These three rules take no parameters, so the center stays "".
            case varDeal_controlOrder:
                break;
            case varDeal_onlyNumber:
                break;
            case varDeal_deleteThousandSign:
                break;
            case varDeal_regx: {
                String expr_center = "[regx/%s][replacement/%s]";
                result_center = String.format(expr_center, getRegx(), getReplacement());
                break;
            }
            default:
                break;
        }

        // The result has the shape [action/..][rule/..][varname/..], then the center, then
        // [varvalue/..][global/..][apptype/..][disable/..].
        return result_head + result_center + result_tail;
    }


    @Override
    public ActionType getActionType() {
        return ActionType.variableDeal;
    }

    @Override
    public String getActionName() {
        String action_name_type = ResBundleHandler.getInternationalString("variable.deal");
        String action_name_rule = "";
        switch (getRule()) {
            case varDeal_cut:
                action_name_rule = ResBundleHandler.getInternationalString("variable.deal.cut");
                break;
            case varDeal_controlOrder:
                action_name_rule = ResBundleHandler.getInternationalString("variable.deal.controlOrder");
                break;
            case varDeal_onlyNumber:
                action_name_rule = ResBundleHandler.getInternationalString("variable.deal.onlyNumber");
                break;
            case varDeal_deleteThousandSign:
                action_name_rule = ResBundleHandler.getInternationalString("variable.deal.deleteThousandSign");
                break;
            case varDeal_regx:
                action_name_rule = ResBundleHandler.getInternationalString("variable.deal.regx");
                break;
            // An unmatched rule leaves the rule label empty, which gives the general label
            // followed by empty parentheses.
            default:
                break;
        }
        // The parentheses are the full-width forms, not ASCII ones, and they appear in every
        // displayed name.
        return String.format("%s（%s）", action_name_type, action_name_rule);
    }

    @Override
    public Vector<String> getAllVariable() {
        Vector<String> vars = new Vector<String>();
        vars.add(getVariableName());
        return vars;
    }

    @Override
    public Vector<VariableInScript> getAllVariableAndUses() {
        Vector<VariableInScript> vars = new Vector<VariableInScript>();
        vars.add(new VariableInScript(getVariableName(), UsesOfVar.normal));
        return vars;
    }

    /**
     * Declares the name paired with the stored value, not with a processed result.
     */
    @Override
    public Vector<Pair<String, String>> getDeclareVariable() {
        Vector<Pair<String, String>> vars = new Vector<Pair<String, String>>();
        vars.add(new Pair<String, String>(getVariableName(), getVariableValue()));
        return vars;
    }

}
