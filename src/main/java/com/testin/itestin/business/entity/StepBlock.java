/*
 * Checks that a run of test actions forms a valid step block and turns the actions into JSON step
 * objects. Validation returns the first problem found as an ExeMsg with status 1 and a localized
 * message, while getBlockStep wraps each action in an ActionStep carrying its block and positions.
 */
package com.testin.itestin.business.entity;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StepBlock {
	/**
	 * Treated as the 0-based position of this block's first action in the whole script, since
	 * messages add 1 to it.
	 */
	private int startIndex;
	//0-based index of blocks
	private int blockIndex;
	private List<TestAction> actions = new ArrayList<TestAction>();
	
	public StepBlock(int blockIndex, int startIndex,  List<TestAction> actions){
		this.blockIndex = blockIndex;
		this.startIndex = startIndex;
		this.actions = actions;
	}

	//check if actions in this block can't be create a valid step block
	public ExeMsg isValidStepBlock(){
		// Left untouched when every check passes; each failure sets status 1.
		ExeMsg check = new ExeMsg();
		int noteNo = 0, shotNo = 0;
		TestAction action;

		int size = actions.size();
		for(int i = 0; i < size; i ++){
			action = actions.get(i);

			// A block must begin with a note and end with a screenshot; a one-action block cannot
			// satisfy both. Positions are reported 1-based: startIndex 4 with i 0 reports step 5.
			if(i == 0 ){
				if(action.getActionType() != ActionType.note){
					check.setStatus(1);
					check.setContent(String.format(ResBundleHandler.getInternationalString("invalid.format.wrong.step.type"), startIndex + i+1));
					return check;
				}
			}
			if(i == size - 1){
				if(action.getActionType() != ActionType.screenshot){
					check.setStatus(1);
					check.setContent(String.format(ResBundleHandler.getInternationalString("invalid.format.wrong.step.type"), startIndex + i+1));
					return check;
				}
			}
			//check none Expectd result
			if(action.getActionType() == ActionType.note){
				noteNo ++;
			}else{
				if(action.getActionType() == ActionType.screenshot){
					shotNo++;
				}
			
				// Every action that is not a note, screenshot included, must carry an expected
				// result.
				if(StringUtils.isEmpty(action.getExpectedResult())){
					check.setStatus(1);
					check.setContent(String.format(ResBundleHandler.getInternationalString("invalid.format.no.expected.result"), startIndex + i+1));
					return check;
				}
			}
		}
		
		//not exactly one note and one shot step
		if(shotNo != 1 || noteNo !=1){
			check.setStatus(1);
			if(shotNo != 1){
				check.setContent(String.format(ResBundleHandler.getInternationalString("invalid.format.too.many.shot"), startIndex + 1 , startIndex + actions.size(), shotNo));
			}else{
				check.setContent(String.format(ResBundleHandler.getInternationalString("invalid.format.too.many.note"), startIndex + 1 , startIndex + actions.size(), noteNo));
			}
		}
		
		return check;
	}
	
	public JSONArray getBlockStep(){
		JSONArray array = new JSONArray();
		
		int size = actions.size();
		ActionStep actionStep;
		TestAction action;
		for(int i = 0; i < size; i ++){
			action = actions.get(i);
			// Passes the position within the block (i) and the position in the whole script
			// (startIndex + i).
			actionStep = new ActionStep(blockIndex, i, startIndex + i, action);
			
			array.add(actionStep.getStepJSONObject());
		}
		return array;
	}
}
