/*
 * Converts between the imageInput command text and an object that holds per-entry image locations
 * plus shared input settings. The string constructor parses the JSON, accepting either one entry
 * or a list of entries. It fills inherited parallel lists (rotation, start and end points, screen
 * size, small image ids, point lists) one slot per accepted entry. Scalar settings such as input
 * text, range and timeout are overwritten by each entry, so the last entry wins. expr rebuilds the
 * command from the same state, and the rule from index 0 drives the display name, the shown text
 * and the reported variables.
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class is used for inputting number, char. paste...
 * <p>
 * <i>Function</i>: imageInput:[[[rule],[rotation],[startPointX,startPointY],[endPointX,
 * endPointY],[screenWidth,screenHeight],[inputText],[smallImgId],[range],
 * [sembalance],[timeout],[needScroll],[optType],[points],[variable],[isclear],[disable]]]<br>
 * <i>example</i>:
 * imageInput:[[["text"],[0],[51.7492023687542,929.9617916208727722],[269.
 * 85679748513557,998.5628070544435],[768,
 * 1024],["\u594b\u53d1"],["0430d2af-cd61-4230-aa87-b42e715bf443.png"
 * ],["70,40"],["80"],["30000"],["true"]]]<br>
 * 1 input rule,如text,username,password,randomtext,randomnum,variable<br>
 * 2 Screen direction<br>
 * 3-4 Start image location and end image location.<br>
 * 5 The size of screen shot<br>
 * 6 The input content or variable name will be input.<br>
 * 7 The id of small image<br>
 * 8 The matching range<br>
 * 9 Matching similarity. It needs to be greater than a threshold value.<br>
 * 10 Match timeout. Defaults to 30000 when empty.<br>
 * 11 Boolean value. Whether to scroll while searching for the image.<br>
 * 12 Oprate type, backspace or delete values is (back,del).Default is back.<br>
 * 13 Optional touch points.<br>
 * 14 Optional variable name.<br>
 * 15 Optional boolean value. Whether to clear the content before input.<br>
 * 16 Optional boolean value. Whether the action is disabled.<br>
 */
public class CoordImageInputTA extends CoordImageTouchTA implements
        IVariableRelAction {
	/**
	 * Class-level logger; the string constructor writes parse failures here with the raw command
	 * appended.
	 */
	static Logger log = Logger.getLogger(CoordImageInputTA.class);

    public boolean isClear() {
		return isClear;
	}

	public void setClear(boolean isClear) {
		this.isClear = isClear;
	}

    /**
     * Name of the script variable used when the rule is variable; show and getAllVariable report
     * it.
     */
    public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

    // Action type
    private ActionType actionType = ActionType.imageInput;
    /**
     * Defaults to text, so a default-constructed action is named and shown as plain text input;
     * the string constructor replaces it from index 0.
     */
    private ActionRule actionRule = ActionRule.text;

    /**
     * Matching range and similarity are kept as raw strings read from indexes 7 and 8, and expr
     * writes them back unchanged.
     */
    private String range = "";
    private String sembalance = "";
    private String inputText = "";// Input content.
	private String optType = "back";// Oprate type, backspace or delete.
    /**
     * Backs isExist and setExist below; neither the parser nor expr touches it, so it stays true
     * unless setExist is called.
     */
    private boolean exist = true;
    /**
     * Defaults to true and keeps that value when the command has no clear slot.
     */
    private boolean isClear = true;
    private String variable = "";
	/**
	 * Separate from the inherited getPointList() lists that the constructor and expr use; only
	 * getPoint and setPoint read or replace it.
	 */
	ArrayList<CoordPoint> pointList = new ArrayList<CoordPoint>();
	
    // Construction function.
    public CoordImageInputTA() {
        super();
    }
    // Analyze command. Extract each element.
    public CoordImageInputTA(String data) {

        // Text not starting with two brackets is ignored, leaving every list empty, so expr then
        // writes no entries.
        if (!data.startsWith("[["))
            return;
        try {
            int num = 0;
            
            com.alibaba.fastjson.JSONArray dataArray = com.alibaba.fastjson.JSONArray
                    .parseArray(data);
            com.alibaba.fastjson.JSONArray tempDataArray = null;
            // Three leading brackets mean a list of entries and num is their count; two mean one
            // entry whose fields are the top-level elements. For example [[["text"],[0],...]] is a
            // one-entry list, while [["text"],[0],...] is read directly as that entry.
            if (data.startsWith("[[[")) {
                num = dataArray.size();
                tempDataArray = dataArray.getJSONArray(0);
            } else {
                num = 1;
                tempDataArray = dataArray;
            }
            for (int i = 0; i < num; i++) {
                // Entry 0 was already fetched before the loop, so only later entries are fetched
                // here.
                if (i > 0)
                    tempDataArray = dataArray.getJSONArray(i);
            	// The rule is set before the rotation check, so a skipped entry still changes it.
            	// setActionRule already calls setRule, so the next line writes the same value
            	// again.
            	this.setActionRule(ActionRule.getRule(tempDataArray.getJSONArray(0)
                        .getString(0)));
                this.setRule(ActionRule.getRule(tempDataArray.getJSONArray(0)
                        .getString(0)));
                // rotation
                int rotation = tempDataArray.getJSONArray(1).getIntValue(0);
                // An out-of-range rotation skips the entry before any list is appended, which
                // keeps rotation, coordinates, screen sizes, image ids and point lists the same
                // length for expr's index i.
                if (rotation >= 0 && rotation < 4)
                    this.getRotation().add(rotation);
                else
                    continue;
                this.getStartX().add(
                        tempDataArray.getJSONArray(2).getFloatValue(0));
                this.getStartY().add(
                        tempDataArray.getJSONArray(2).getFloatValue(1));
                this.getEndX()
                        .add(tempDataArray.getJSONArray(3).getFloatValue(0));
                this.getEndY()
                        .add(tempDataArray.getJSONArray(3).getFloatValue(1));
                this.getOriginalScreenWidth().add(
                        tempDataArray.getJSONArray(4).getIntValue(0));
                this.getOriginalScreenHeight().add(
                        tempDataArray.getJSONArray(4).getIntValue(1));

                // Scalars from here overwrite the previous entry's values; with several entries
                // only the last entry's text, range, similarity, timeout, scroll flag and operate
                // type survive.
                this.setInputText(tempDataArray.getJSONArray(5).getString(0));
                // One entry stores its image id in the single field, several entries append to the
                // per-entry list; expr picks between them by rotation count.
                if (num <= 1)
                    this.setSmallImg(tempDataArray.getJSONArray(6).getString(0));
                else {
                    this.getSmallImgM().add(
                            tempDataArray.getJSONArray(6).getString(0));
                }
                this.setRange(tempDataArray.getJSONArray(7).getString(0));
                this.setSembalance(tempDataArray.getJSONArray(8).getString(0));
                // An empty timeout becomes 30000; a non-numeric one makes Integer.valueOf throw,
                // which ends parsing at the catch below with this entry's earlier fields already
                // added.
                String timeout = tempDataArray.getJSONArray(9).getString(0);
                if(StringUtils.isEmpty(timeout))
                	timeout="30000";
                this.setTimeout(Integer.valueOf(timeout));
                // Boolean.valueOf gives true only for "true", ignoring case, so null or any other
                // text gives false.
                this.setNeedScroll(Boolean.valueOf(tempDataArray
                        .getJSONArray(10).getString(0)));
                this.setoptType(tempDataArray.getJSONArray(11).getString(0));

                // Index 12 holds the entry's points, as one list, only when a points slot (maybe
                // []) was written; the variable name, clear flag and disable flag follow from k.
                int k = 12;
                // An empty list is still added when no points slot is read, so the point lists
                // stay in step with rotation.
                ArrayList<CoordPoint> pl = new ArrayList<CoordPoint>();
                if (tempDataArray.size() > 12 && isPointsSlot(tempDataArray.getJSONArray(12))) {
                    // k++ moves past the points slot, so the optional fields after it start at 13
                    // instead of 12.
                    com.alibaba.fastjson.JSONArray pointJA = tempDataArray
                            .getJSONArray(k++);
                    for (int j = 0; j < pointJA.size(); j++) {
                        // Each point is its own JSON array handed to CoordPoint; expr writes it
                        // back as x, y, time, pressure.
                        pl.add(new CoordPoint(pointJA.getJSONArray(j)));
                    }
                }
                this.getPointList().add(pl);
                // With a points slot the variable, clear and disable flags sit at 13, 14 and 15;
                // without one at 12, 13 and 14. Missing trailing slots keep the earlier values.
                if(tempDataArray.size() > k){
                	this.setVariable(tempDataArray.getJSONArray(k).getString(0));
                }
                // The clear and disable flags are parsed from strings with Boolean.valueOf.
                if(tempDataArray.size() > k + 1){
                	this.setClear(Boolean.valueOf(tempDataArray.getJSONArray(k + 1).getString(0)));
                }
            	if(tempDataArray.size() > k + 2)
                    this.setDisable(Boolean.valueOf(tempDataArray.getJSONArray(k + 2).getString(0)));
            }
        } catch (Exception e) {
            // Any parse error, such as a missing index or a bad number, ends parsing; the raw
            // command is logged and the object keeps whatever was set so far.
            log.error(e.getMessage()+" JSON: "+data, e);
        }
    }

    /**
     * Get the name of describing the current script to display information.
     */
    @Override
    public String show() {
        // For the variable rule the display pairs the variable name with the input text as its
        // default value, each behind a localized label.
        if (this.getActionRule().equals(ActionRule.variable)) {
            return ResBundleHandler
                    .getInternationalString("variable.record.colum.name")
                    + ":"
                    + variable
                    + "   "
                    + ResBundleHandler
                    .getInternationalString("variable.record.colum.default")
                    + ":"+this.getInputText();
        } else {
            // Every other rule shows only the input text.
            return this.getInputText();
        }
    }

    /**
     * Get the specified character.
     */
    @Override
    public String getText() {
        // Returns the raw input text even for the variable rule, where show also adds the variable
        // name.
        return this.getInputText();
    }

    /**
     * Returns this class's own point list, not the per-entry lists in getPointList().
     */
    public ArrayList<CoordPoint> getPoint() {
        return pointList;
    }

    public void setPoint(ArrayList<CoordPoint> pointList) {
        this.pointList = pointList;
    }

    // Oprate type, backspace or delete. Default is back.
    public void setoptType(String optType) {
        this.optType = optType;
    }

    public String getoptType() {
        return optType;

    }

    /**
     * 将组件转成指令
     */
    @Override
    public String expr() {
        com.alibaba.fastjson.JSONArray dataArray = new com.alibaba.fastjson.JSONArray();
        // One output entry per stored rotation; the scalar fields are the same in every entry.
        for (int i = 0; i < this.getRotation().size(); i++) {
            com.alibaba.fastjson.JSONArray da = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray ruleArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray rotationArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray startPointArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray endPointArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray screenSizeArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray smallImgArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray pointArray = new com.alibaba.fastjson.JSONArray();
            
            // A null rule leaves ruleArray empty and drops the rule slot below, so rotation would
            // land at index 0.
            if (actionRule != null)
                ruleArray.add(actionRule);
            rotationArray.add(this.getRotation().get(i));
            startPointArray.add(this.getStartX().get(i));
            startPointArray.add(this.getStartY().get(i));
            endPointArray.add(this.getEndX().get(i));
            endPointArray.add(this.getEndY().get(i));
            screenSizeArray.add(this.getOriginalScreenWidth().get(i));
            screenSizeArray.add(this.getOriginalScreenHeight().get(i));
            // Mirrors the constructor: a single entry writes the single image id, several write
            // the i-th list item, and a missing item leaves the slot as [].
            if (this.getRotation().size() <= 1)
                smallImgArray.add(this.getSmallImg());
            else {
                if (this.getSmallImgM() != null
                        && this.getSmallImgM().size() > i)
                    smallImgArray.add(this.getSmallImgM().get(i));
            }
            // Uses the i-th point list; an empty one leaves pointArray empty, so no points slot is
            // written.
            if (this.getPointList() != null && this.getPointList().size() > 0) {
                ArrayList<CoordPoint> pl = this.getPointList().get(i);
                for (int j = 0; j < pl.size(); j++) {
                    com.alibaba.fastjson.JSONArray p = new com.alibaba.fastjson.JSONArray();
                    p.add(pl.get(j).getX());
                    p.add(pl.get(j).getY());
                    p.add(pl.get(j).getTime());
                    p.add(pl.get(j).getPressure());
                    pointArray.add(p);
                }
            }
            com.alibaba.fastjson.JSONArray optTypeArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray inputArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray findRangeArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray unSemArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray timeOutArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray isScrollArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray variableArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray isClearArray = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray isDisableArray = new com.alibaba.fastjson.JSONArray();
            
            // A null variable or operate type leaves its array empty, and the conditional adds
            // below then omit that slot.
            if(this.getVariable()!=null)
            	variableArray.add(this.getVariable());
            if(this.getoptType()!=null)
            	optTypeArray.add(this.getoptType());
            inputArray.add(this.getInputText());
            findRangeArray.add(this.getRange());
            unSemArray.add(this.getSembalance());
            timeOutArray.add(this.getTimeout());
            // Scroll is written as a string while clear and disable are written as booleans; the
            // constructor reads all three back through getString and Boolean.valueOf.
            isScrollArray.add(String.valueOf(this.needScroll()));
            isClearArray.add(isClear);
            isDisableArray.add(this.isDisable());
            
            
            // Each conditional add below shifts every later field by one. The constructor reads 11
            // operate type, then 12 points when present, then variable, clear and disable.
            if(!ruleArray.isEmpty())
            	da.add(ruleArray);
            // With a rule, an operate type, no points and a variable, the entry runs rule,
            // rotation, start, end, size, input, image id, range, similarity, timeout, scroll,
            // operate type, variable, clear, disable, putting variable at 12, clear at 13 and
            // disable at 14.
            da.add(rotationArray);
            da.add(startPointArray);
            da.add(endPointArray);
            da.add(screenSizeArray);
            da.add(inputArray);
            da.add(smallImgArray);
            da.add(findRangeArray);
            da.add(unSemArray);
            da.add(timeOutArray);
            da.add(isScrollArray);
            if(!optTypeArray.isEmpty())
            	da.add(optTypeArray);
            if(!pointArray.isEmpty())
            	da.add(pointArray);
            if(!variableArray.isEmpty())
            	da.add(variableArray);
            da.add(isClearArray);
            da.add(isDisableArray);
              dataArray.add(da);
        }
        // Prefixes the entries with the action type's command name and a colon, giving the
        // imageInput form shown in the class comment.
        return String.format("%s:%s", this.getActionType().getAction(),
                dataArray.toString());
    }

    // region Getter and setter.
    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getSembalance() {
        return sembalance;
    }

    public void setSembalance(String sembalance) {
        this.sembalance = sembalance;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String input) {
        inputText = input;
    }

    @Override
    public ActionType getActionType() {
        return actionType;
    }

    public ActionRule getActionRule() {
        return actionRule;
    }

    /**
     * Keeps this class's actionRule and the inherited rule equal.
     */
    public void setActionRule(ActionRule rule) {
        this.actionRule = rule;
        this.setRule(rule);
    }

    /**
     * Maps each rule to a localized menu label; a null or unlisted rule gives an empty name.
     */
    @Override
    public String getActionName() {

        String name = "";
        if (this.actionRule == ActionRule.text) {
            name = ResBundleHandler
                    .getInternationalString("emulatorcontroller.menuitems9");
        } else if (this.actionRule == ActionRule.username) {
            name = ResBundleHandler
                    .getInternationalString("inputdialog.option.username");
        } else if (this.actionRule == ActionRule.password) {
            name = ResBundleHandler
                    .getInternationalString("emulatorcontroller.menuitems11");
        } else if (this.actionRule == ActionRule.randomtext) {
            name = ResBundleHandler
                    .getInternationalString("emulatorcontroller.menuitems12");
        } else if (this.actionRule == ActionRule.randomnum) {
            name = ResBundleHandler
                    .getInternationalString("coordemulatorcontroller.menuitems8");
        } else if (this.actionRule == ActionRule.variable) {
            name = ResBundleHandler
                    .getInternationalString("coordemulatorcontroller.menuitems.text.variable");
        }
        return name;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    // endregion

    @Override
    public String toString() {
        // The string form is the command text, so printing or joining the action yields its
        // serialized command.
        return this.expr();
    }

	/**
	 * The username and password rules report the fixed names Account and Password, and text and
	 * random rules report none. actionRule must be non-null here, since equals is called on it.
	 */
	@Override
	public Vector<String> getAllVariable() {
		Vector<String> vars = new Vector<String>();
		if (this.actionRule.equals(ActionRule.variable)) {
			vars.add(this.getVariable());
		}else if (this.actionRule.equals(ActionRule.username)) {
			vars.add("Account");
		}else if (this.actionRule.equals(ActionRule.password)) {
			vars.add("Password");
		}
		return vars;
	}

	/**
	 * Same rule mapping as getAllVariable, with each name tagged as a normal use.
	 */
	@Override
	public Vector<VariableInScript> getAllVariableAndUses() {
		Vector<VariableInScript> vars = new Vector<VariableInScript>();
		if (this.actionRule.equals(ActionRule.variable)) {
			vars.add(new VariableInScript(this.getVariable(), UsesOfVar.normal));
		}else if (this.actionRule.equals(ActionRule.username)) {
			vars.add(new VariableInScript("Account", UsesOfVar.normal));
		}else if (this.actionRule.equals(ActionRule.password)) {
			vars.add(new VariableInScript("Password", UsesOfVar.normal));
		}
		return vars;
	}

	/**
	 * Returns null rather than an empty vector, so callers must check before iterating.
	 */
	@Override
	public Vector<Pair<String, String>> getDeclareVariable() {
		return null;
	}

	

}
