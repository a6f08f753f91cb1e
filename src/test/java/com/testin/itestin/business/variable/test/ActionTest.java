/*
 * Checks that action objects give the same fastjson output whether they are serialized directly or
 * through a TestAction reference. The database case also rebuilds the action from its expr()
 * string and compares only the lengths of the two JSON strings, not their content.
 */
package com.testin.itestin.business.variable.test;

import com.alibaba.fastjson.JSON;
import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionDatabase;
import com.testin.itestin.business.actions.TestActionIf;
import com.testin.itestin.business.actions.TestActionVariableAssignment;
import com.testin.itestin.business.entity.DbVar;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ActionTest extends TestCase {

	// TestActionDatabase
	public void testDatabase() {
		TestActionDatabase db = new TestActionDatabase();
		db.setDbType("mysql");
		db.setDbName("mydb");
		db.setDbConfigId(String.valueOf(1001));
		db.setSql("select kkk from tb where ...");
		List<DbVar> dbVars = new ArrayList<DbVar>();

		// The bound of 1 makes the loop run once. It builds a single DbVar with row 0, names
		// ending in 0, and the global flag true, since 0 % 2 == 0.
		for (int i = 0; i < 1; i++) {
			DbVar var = new DbVar();
			var.setRow(i);
			var.setVarName("varname" + i);
			var.setVarValue("varvalue" + i);
			var.setColName("colname" + i);
			var.setGolobal((i % 2 == 0) ? true : false);
			dbVars.add(var);
		}
		db.setVars(dbVars);

		// The action is rebuilt through TestAction.newInstance from the database action's
		// expression. Equal JSON length is the only check, so a change that keeps the length but
		// alters content would still pass.
		TestAction testAction = TestAction.newInstance(db.expr());
		String str1 = JSON.toJSONString(db);
		String str2 = JSON.toJSONString(testAction);
		char[] chars1 = str1.toCharArray();
		char[] chars2 = str2.toCharArray();
		assertEquals(chars1.length, chars2.length);
	}

	// TestActionIf

	public void testActionIf() {
		TestActionIf testActionIf = new TestActionIf();
		testActionIf.setText("hello");
		testActionIf.setExpression("expr");

		// The same instance is seen through the supertype, so both serializations are expected to
		// match exactly.
		TestAction testAction = testActionIf;
		assertEquals(JSON.toJSONString(testActionIf), JSON.toJSONString(testAction));
	}
	
	public void testActionVariableAssignment() {
		TestActionVariableAssignment testActionVariavleAssignment = new TestActionVariableAssignment();
		testActionVariavleAssignment.setRule( ActionRule.varDeal_cut );
		testActionVariavleAssignment.setNeedOCR( true );
		testActionVariavleAssignment.setSimpleName( "TestActionVariableAssignment" );
		
		TestAction testAction = testActionVariavleAssignment;
		assertEquals(JSON.toJSONString( testActionVariavleAssignment ), JSON.toJSONString( testAction ));
	}
}
