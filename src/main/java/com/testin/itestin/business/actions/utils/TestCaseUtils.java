/*
 * Checks which step protocol a zipped test script uses and numbers its steps. getTestCaseUpdater
 * counts note, screenshot and manual actions to decide whether renumbering is needed and whether
 * notes split the blocks. updateTestCaseAction(TestCase) uses that decision to stamp each such
 * action with a step type, a running step index, a block number and an index within the block.
 * isValidTestCaseFromZip reads the zip's entry names to tell the old text layout from the new JSON
 * layout, loads and renumbers the case, and sets the valid, new and old flags. main runs that
 * check on a path given on the command line.
 */
package com.testin.itestin.business.actions.utils;

import com.testin.itestin.business.TestCase;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.entity.Updater;

import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class TestCaseUtils {

	/**
	 * Assigns step type, step index and step block to the note, manual and
	 * screenshot actions of the test case when its updater says it needs updating.
	 */
	public static void updateTestCaseAction(TestCase t){
		// The updater is recomputed from the current actions, so a case without both screenshots
		// and manual steps is left untouched.
		Updater d = getTestCaseUpdater(t.getActions());
		if(d.isNeedToUpdate()){
			updateTestCaseAction(t.getActions(), d.isSeparateByNote());
		}
	}
	
	/**
	 * Actions of any other type keep their fields and do not advance any counter. Trace with
	 * isNote true for note, manual, screenshot, note, manual: blocks 1,1,1,2,2 with block indexes
	 * 0,1,2,0,1. With isNote false for manual, screenshot, manual: the manual gets block 1 index
	 * 1, the screenshot gets block 1 index 0, and the next manual gets block 2 index 1.
	 */
	private static void updateTestCaseAction(ArrayList<TestAction> actions, boolean isNote){
		// b is the current block number, bi the index inside it and si the step index shared by
		// all three counted types.
		int b = 0, bi = 0,si = 0;
		for(int i=0; i<actions.size(); i++){
			TestAction ad = actions.get(i);
			if(ad.getActionType()==ActionType.note){
				ad.setStepType(0);
				ad.setStepIndex(si++);
				// Separating by note makes every note open a new block as its index 0.
				if(isNote){
					ad.setStepBlock(++b);
					ad.setStepBlockIndex(bi=0);
				}else{
					// Otherwise a note joins the current block, or block 1 if none has started,
					// and takes the current bi without resetting it.
					if(b==0){
						b++;
					}
					ad.setStepBlock(b);
					ad.setStepBlockIndex(bi);
				}
			}else if(ad.getActionType()==ActionType.simpleManual){
				ad.setStepType(1);
				ad.setStepIndex(si++);
				ad.setStepBlockIndex(++bi);
				if(b==0){
					b++;
				}
				ad.setStepBlock(b);
			}else if(ad.getActionType() == ActionType.screenshot){
				ad.setStepType(2);
				ad.setStepIndex(si++);
				ad.setStepBlockIndex(++bi);
				if(b==0){b++;}
				ad.setStepBlock(b);
				if(!isNote){
					if(b==0){
						b++;
					}
					// Without note separation a screenshot closes its block: it keeps the current
					// number, the counter moves to the next block and the block index restarts at
					// 0.
					ad.setStepBlock(b++);
					ad.setStepBlockIndex(bi=0);
				}
			}
		}
	}

	/**
	 * Counts note, screenshot and manual actions; any other action type marks the case as mixed.
	 * @param actions
	 * @return the updater describing whether and how the actions need updating
	 */
	public static Updater getTestCaseUpdater(ArrayList<TestAction> actions){
		Updater d = new Updater();
		int noteCount = 0, shotCount = 0, manualCount = 0;
		for(int i=0; i<actions.size(); i++){
			TestAction ad = actions.get(i);
			if(ad.getActionType() == ActionType.note){
				noteCount++;
			}else if(ad.getActionType() == ActionType.screenshot){
				shotCount++;
			}else if(ad.getActionType() == ActionType.simpleManual){
				manualCount++;
			}else{
				d.setMixType(true);
			}
		}
		// Renumbering is needed only when screenshots and manual steps both appear; notes split
		// the blocks when there is exactly one note per screenshot, for example 2 notes, 2
		// screenshots and 3 manual steps.
		if(shotCount>0 && manualCount>0){
			d.setNeedToUpdate(true);
			if(noteCount==shotCount){
				d.setSeparateByNote(true);
			}
		}else{
			// This clears any mixType set in the loop, so mixType stays true only when
			// screenshots, manual steps and at least one other action type are all present.
			d.setMixType(false);
		}
		
		return d;
	}
	
	/**
	 * Renumbers the case, then prints the protocol string of each action that
	 * TestCase.isBlockTypeAction accepts.
	 */
	public static void debugNewProtocol(TestCase t){
		updateTestCaseAction(t);
		for(int i=0; i<t.getActions().size(); i++){
			TestAction ad = t.getActions().get(i);
			if(t.isBlockTypeAction(ad)){
				System.out.println(ad.toProtocolStr());
			}
			
		}
	}
	
	/**
	 * function: checks whether the script in the zip uses a manageable protocol
	 * and marks the result as valid new or old type.
	 * 
	 * @param zipFilePath
	 * @return
	 */
	public static Updater isValidTestCaseFromZip(String zipFilePath){
		Updater u = new Updater();
		try{
			// Entry names are decoded as GBK; lowercasing them below makes the two path checks
			// ignore case.
			ZipFile zf = new ZipFile(zipFilePath,"GBK");  
			boolean isNewType = false, isOldType = false;
			Enumeration<?> e = zf.getEntries();
			while(e.hasMoreElements()){
				ZipEntry ze = (ZipEntry) e.nextElement();
				String fname = ze.getName().toLowerCase();
				if("steps/testcase.txt".equals(fname)){
					isOldType = true;
				}else if("steps/testcase.json".equals(fname)){
					isNewType = true;
				}
			}
			zf.close();
			// The zip is opened a second time by StepUtils to build the case itself.
			TestCase t = StepUtils.getSingleTestCaseFromZipFile(zipFilePath);
			// An empty case returns a fresh updater without running the checks below.
			if(t.getActions().size()==0){
				System.out.println("empty test case.");
				return u;
			}
			updateTestCaseAction(t);
			u = getTestCaseUpdater(t.getActions());
			if(isNewType){
				System.out.println("new type for audit");
				// The new layout is valid only if the case mixes in other action types and has
				// both screenshots and manual steps with one note per screenshot.
				if(u.isMixType() && u.isSeparateByNote() && u.isNeedToUpdate()){
					System.out.println("valid new type protocol");
					u.setValidType(true);
					u.setNewType(true);
					return u;
				}else if(!u.isMixType()){
					System.out.println("no any auto steps.");
					return u;
				}else if(!u.isSeparateByNote()){
					System.out.println("blocks and screens are not matched.");
					return u;
				}
			}else if(isOldType){
				System.out.println("old type for audit");
				// The old layout is valid only when the case is not mixed; a mixed case returns
				// without the valid flag.
				if(u.isMixType()){
					if(u.isSeparateByNote() && u.isNeedToUpdate()){
						System.out.println("valid new type protocol, but expected oldy type");
					}
					return u;
				}
				u.setValidType(true);
				u.setOldType(true);
				return u;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return u;
	}

	public static void main(String[] args){
		if(args.length<1){
			System.out.println("need given zip file path to run.");
			return;
		}
		String casePath = args[0];
		Updater d = TestCaseUtils.isValidTestCaseFromZip(casePath);
		System.out.println("checkResult:  " + d);
		
		// Prints a label for the valid type only when the check marks the script as valid.
		if(d.isValidType()){
			if(d.isNewType()){
				System.out.println("新协议类型脚本");
			}
			if(d.isOldType()){
				System.out.println("老协议类型脚本");
			}
		}
		
	}
	
}
