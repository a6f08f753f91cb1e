/*
 * Converts one recorded test action into the JSON object describing a test step, tagged with its
 * block number, its position inside the block and its overall position. getStepJSONObject picks
 * the step type and description from the action's type, then fills in defaults so every object
 * carries the same keys.
 */
package com.testin.itestin.business.entity;

import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionNote;
import com.testin.itestin.business.actions.TestActionScreenshot;
import com.testin.itestin.business.actions.TestActionSimple;
import com.testin.itestin.business.actions.coord.CoordNoteTA;

import org.apache.commons.lang.StringUtils;

public class ActionStep {
	
    private int absIndex = 0;//index of the step, include all the steps in all blocks
    private int blockIndex = 0;//index of the block
	private int indexInBlock = 0;//index of the step in the block
	private TestAction action = null;
	
	/**
	 * Argument order is block, position in block, then overall index; the last one is stored in
	 * absIndex.
	 */
	public ActionStep(int blockIndex, int indexInblock, int index, TestAction action){
	    this.blockIndex = blockIndex;
	    this.indexInBlock = indexInblock;
	    this.absIndex = index;
	    this.action = action;
	}
	
	/**
	 * Keys stepType, stepdes, stepNote, stepLevel, stepBlock, stepBlockIndex, stepExpect,
	 * sample-screenshot and stepindex are always written; stepNote and stepExpect default to an
	 * empty string.
	 */
	public JSONObject getStepJSONObject(){
		JSONObject stepJson = new JSONObject();
		if (action.getActionType() == ActionType.note) {
			stepJson.put("stepType", StepType.StepNote);
			if (action instanceof TestActionNote) {
				stepJson.put("stepdes", ((TestActionNote) action).getNote());
			}else if(action instanceof CoordNoteTA){
				stepJson.put("stepdes", ((CoordNoteTA)action).getNote());
			}
			
		}
		else if (action.getActionType() == ActionType.screenshot) {
			stepJson.put("stepType", StepType.StepScreen);
			stepJson.put("stepdes", ((TestActionScreenshot)action).getImageName());
			stepJson.put("stepNote", ((TestActionScreenshot)action).getImageNote());
		}
		else {
			stepJson.put("stepType", StepType.StepNormal);
			if (action.getActionType() == ActionType.simpleManual) {
				stepJson.put("stepdes", action.getText());
				stepJson.put("stepNote",((TestActionSimple) action).getManualStepNote());
			}
		}
		if(!stepJson.containsKey("stepNote")){
			stepJson.put("stepNote", "");
		}
		stepJson.put("stepLevel", action.getStepLevel());
		stepJson.put("stepBlock",this.blockIndex);
		stepJson.put("stepBlockIndex", this.indexInBlock);
		// Reached for ordinary actions other than simpleManual, and for note actions of any other
		// class; e.g. name "Click" with show() "OK" gives "Click OK".
		if (!stepJson.containsKey("stepdes")) {
			stepJson.put("stepdes", action.getActionName() + " " + action.show());
		}
		stepJson.put("stepExpect",StringUtils.isEmpty(action.getExpectedResult())?"":action.getExpectedResult());
		// Screenshot steps get a sample named after the block index, e.g. block 2 gives 2.jpg; all
		// other steps get an empty string.
		if (action.getActionType()==ActionType.screenshot) {
			stepJson.put("sample-screenshot",blockIndex+".jpg");
		}else {
			stepJson.put("sample-screenshot","");
		}
		stepJson.put("stepindex",absIndex);
		return stepJson;
	}
}
