/*
 * Turns the JSON reply of a database query into a DbExecuteRes of rows, each row a list of
 * name/value cells. The dbDeal methods copy cells from those rows into the action's variables and
 * report the outcome as an ExeMsg. Status 0 means success and 1 means an empty result while
 * variables were expected. Status 20 stays when the reply is missing or has a nonzero code.
 * genDbExtraInfo goes the other way, packing the action's configuration, SQL and variable bindings
 * into a DbExtraInfo.
 */
package com.testin.itestin.business.db;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.TestActionDatabase;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.DbVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DbUtils {

	/**
	 * Returns null for a null or empty reply. Rows can come from data.list or from a top-level
	 * list, and both are appended to the same result. For
	 * {"code":0,"list":[[{"name":"id","value":"7"}]]} the result holds one row with id = 7.
	 */
	public static DbExecuteRes dbExecuteResultDeal(String selectResult){
		if (StringUtils.isNotEmpty(selectResult)) {
			JSONObject json = JSONObject.parseObject(selectResult);
			DbExecuteRes res = new DbExecuteRes();
			if (json.containsKey("code")) {
				res.setCode(json.getInteger("code"));
			}
			if (json.containsKey("msg")) {
				res.setMsg(json.getString("msg"));
			}
			//DbQuery response format
			if (json.containsKey("data")) {
				// Each object in data.list is one row. Its keys become column names and its values
				// are stored as strings, a null value as null.
				JSONObject dataJson = json.getJSONObject("data");
				if(dataJson.containsKey("list")){
					for (int i = 0; i < dataJson.getJSONArray("list").size(); i++) {
						ArrayList<SelectResult> seList = new ArrayList<SelectResult>();
						for (Map.Entry<String, Object> entry : dataJson.getJSONArray("list").getJSONObject(i).entrySet()) {
							SelectResult se = new SelectResult();
							se.setName(entry.getKey());
							se.setValue(entry.getValue() == null ? null : entry.getValue().toString());
							seList.add(se);
						}
						res.getList().add(seList);
					}
				}
			}
			//sqlquery response format
			if (json.containsKey("list")) {
				// In this format each row is an array of objects, and their name and value keys
				// are optional.
				for (int i = 0; i < json.getJSONArray("list").size(); i++) {
					ArrayList<SelectResult> seList = new ArrayList<SelectResult>();
					JSONArray jsonArray = json.getJSONArray("list").getJSONArray(i);
					for (int j = 0; j < jsonArray.size(); j++) {
						JSONObject obj = jsonArray.getJSONObject(j);
						SelectResult se = new SelectResult();
						if (obj.containsKey("name")) {
							se.setName(obj.getString("name"));
						}
						if (obj.containsKey("value")) {
							se.setValue(obj.getString("value"));
						}
						seList.add(se);
					}
					res.getList().add(seList);
				}
			}
			return res;
		}
		return null;
	}
	
	public static ExeMsg dbDeal(String selectResult, TestActionDatabase dbAction) {
		ExeMsg msg = new ExeMsg();
		msg.setStatus(20);
		DbExecuteRes dbRes = dbExecuteResultDeal(selectResult);
		if (dbRes != null) {
			if (dbRes.getCode() == 0) {
				// An empty result counts as a failure only if the action has variables to fill;
				// with no variables it falls through to success.
				if (dbRes.getList() == null || (dbRes.getList().size() == 0 && dbAction.getVars().size() > 0)) {
					msg.setStatus(1);
					String warningInfo = ResBundleHandler.getInternationalString("database.query.return.empty.result");
					msg.setContent(warningInfo);
				} else {
					for (DbVar dbVar : dbAction.getVars()) {
						// Each variable's row must index a returned row. If several cells share
						// the column name, the last one's value wins.
						for (SelectResult sr : dbRes.getList().get(dbVar.getRow())) {
							if (sr.getName().equals(dbVar.getColName())) {
								// 把这个值写到dbVar对象中
								dbVar.setVarValue(sr.getValue());
							}
						}
					}
					msg.setStatus(0);
					msg.setContent(dbRes.getMsg());
				}
			} else {
				msg.setContent(dbRes.getMsg());
			}
		} else {
			msg.setContent(ResBundleHandler.getInternationalString("dbquery.exe.errorinfo"));
		}
		return msg;
	}
	
	/**
	 * Same copying as the string form, for a reply already parsed, without the empty-result check.
	 */
	public static ExeMsg dbDeal(DbExecuteRes dbRes,TestActionDatabase dbAction) {
		ExeMsg msg = new ExeMsg();
		msg.setStatus(20);
		if (dbRes != null) {
			if (dbRes.getCode() == 0) {
				for (DbVar dbVar : dbAction.getVars()) {
					for (SelectResult sr : dbRes.getList().get(dbVar.getRow())) {
						if (sr.getName().equals(dbVar.getColName())) {
							// 把这个值写到dbVar对象中
							dbVar.setVarValue(sr.getValue());
						}
					}
				}
				msg.setStatus(0);
				msg.setContent(dbRes.getMsg());
			} else {
				msg.setContent(dbRes.getMsg());
			}
		} else {
			msg.setContent(ResBundleHandler.getInternationalString("dbquery.exe.errorinfo"));
		}
		return msg;
	}
	
	public static DbExtraInfo genDbExtraInfo(TestActionDatabase dbAction){
		DbExtraInfo dbExtraInfo = new DbExtraInfo();
		DbInfo dbInfo = new DbInfo();
		HashMap<String, DbVariableInfo> varHashMap = new HashMap<String, DbVariableInfo>();
		// Bindings are keyed by variable name, so a repeated name keeps only the last variable's
		// column, row and value.
		for(DbVar var : dbAction.getVars()){
			DbVariableInfo dbVarInfo = new DbVariableInfo();
			dbVarInfo.setColumn(var.getColName());
			dbVarInfo.setRow(var.getRow());
			dbVarInfo.setValue(var.getVarValue());
			varHashMap.put(var.getVarName(), dbVarInfo);
		}
		// The config id is set only when it is all digits; a digit string too large for an int
		// makes parseInt throw NumberFormatException.
		if (StringUtils.isNumeric(dbAction.getDbConfigId())){
			dbInfo.setConfigId(Integer.parseInt(dbAction.getDbConfigId()));
		}
		dbInfo.setDbName(dbAction.getDbName());
		dbInfo.setSql(dbAction.getSql());
		dbInfo.setTypeName(dbAction.getDbType());
		dbInfo.setVariableAssignment(varHashMap);
		dbExtraInfo.setDbinfo(dbInfo);
		return dbExtraInfo;
	}
}
