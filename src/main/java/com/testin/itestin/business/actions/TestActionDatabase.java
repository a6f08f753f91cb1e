/*
 * Holds a database-query step: connection settings, an SQL string and a list of DbVar entries that
 * map result cells to variable names. expr writes the common action fields, then the query
 * settings, with the DbVar list encoded as a JSON array by varsToJson. jsonToVars turns such an
 * array back into objects. Variable tracking reports both the declared DbVar names and each $name
 * token found in the SQL, and addVar and removeVar match entries by name.
 */
package com.testin.itestin.business.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.DbVar;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据库查询
 */
public class TestActionDatabase extends TestAction implements IVariableRelAction {
    private String dbType;
    private String dbName;
    private String dbConfigId;
    private String sql;
    /**
     * Created lazily by getVars, so it can be null until first read. The variable-tracking methods
     * check it for null instead of calling getVars.
     */
    private List<DbVar> vars;

    @Override
    public String show() {
        return sql;
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public String expr() {
        String commonFmt = "[action/%s][rule/%s][text/%s][disable/%s]";
        // Formats the enum constants themselves rather than calling getAction and getRule as other
        // actions do. The rule is always none, and text is written as "null" because getText
        // returns null.
        String commonExpr = String.format(commonFmt, getActionType(), ActionRule.none, getText(), isDisable());
        String selfFmt = "[dbtype/%s][dbname/%s][dbConfigId/%s][sql/%s][vars/%s]";
        // vars is always written as JSON, "[]" when there are none, because varsToJson goes
        // through getVars.
        String selfExpr = String.format(selfFmt, getDbType(), getDbName(), getDbConfigId(), getSql(), varsToJson());
        return commonExpr + selfExpr;
    }

    /**
     * 将vars转json
     */
    private String varsToJson() {

        // The keys varname, varvalue, colname, row and global are read back by jsonToVars, so the
        // two methods have to change together.
        JSONArray data = new JSONArray();

        for (DbVar var : getVars()) {
            JSONObject obj = new JSONObject();
            obj.put("varname", var.getVarName());
            obj.put("varvalue", var.getVarValue());
            obj.put("colname", var.getColName());
            obj.put("row", var.getRow());
            obj.put("global", var.isGolobal());

            data.add(obj);
        }
        return data.toString();
    }

    /**
     * json转vars
     */
    public List<DbVar> jsonToVars(String vars) {
        // Reverses varsToJson. A missing row key reads as 0 through getIntValue.
        JSONArray data = JSONArray.parseArray(vars);
        List<DbVar> dbVars = new ArrayList<>();

        for (Object obj : data.toArray()) {
            // Every array element must be a JSON object, or this cast throws ClassCastException.
            JSONObject json = (JSONObject) obj;
            DbVar var = new DbVar();
            var.setVarName(json.getString("varname"));
            var.setVarValue(json.getString("varvalue"));
            var.setColName(json.getString("colname"));
            var.setRow(json.getIntValue("row"));
            var.setGolobal(json.getBoolean("global"));

            dbVars.add(var);
        }
        return dbVars;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.dbquery;
    }

    /**
     * 获取操作名称：数据库查询-类型-库名
     */
    @Override
    public String getActionName() {
        // For example, type "mysql" and name "test" give "<dbquery label>-mysql-test". Unset
        // values appear as "null" through string concatenation.
        return ResBundleHandler.getInternationalString("dbquery") + "-" + getDbType() + "-" + getDbName();
    }

    /// 以下是getter/setter
    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbConfigId() {
        return dbConfigId;
    }

    public void setDbConfigId(String dbConfigId) {
        this.dbConfigId = dbConfigId;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<DbVar> getVars() {
        // Never returns null. After setVars(null), the next call creates a new empty list.
        if (vars == null) {
            vars = new ArrayList<DbVar>();
        }
        return vars;
    }

    public void setVars(List<DbVar> vars) {
        this.vars = vars;
    }

    /**
     * 添加一个var，同名变量已存在时忽略
     */
    public void addVar(DbVar var) {
        // Null entries and entries whose name is already present are ignored without error. A var
        // with a null or empty name is still added, because isExistVar returns false for those
        // names.
        if (var == null) {
            return;
        }
        if (isExistVar(var.getVarName())) {
            return;
        }

        getVars().add(var);
    }

    /**
     * 删除一个变量
     */
    public void removeVar(DbVar var) {
        if (var == null) {
            return;
        }
        removeVar(var.getVarName());
    }

    /**
     * 根据变量名删除变量
     */
    public void removeVar(String varName) {
        if (varName == null || "".equals(varName)) {
            return;
        }
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException. Every entry with the name is removed,
        // not only the first.
        List<DbVar> existedVars = new ArrayList<>();
        for (DbVar var : getVars()) {
            if (varName.equals(var.getVarName())) {
                existedVars.add(var);
            }
        }

        if (existedVars.size() > 0) {
            getVars().removeAll(existedVars);
        }
    }

    /**
     * 判断是否存在该变量
     */
    public boolean isExistVar(String varName) {
        // A null or empty name never counts as existing.
        if (varName == null || "".equals(varName)) {
            return false;
        }

        for (DbVar var : getVars()) {
            if (varName.equals(var.getVarName())) {
                return true;
            }
        }

        return false;
    }


    @Override
    public String toString() {
        // Prints the raw vars field, so it shows null before getVars has created the list.
        return "TestActionDatabase{" +
                "dbType='" + dbType + '\'' +
                ", dbName='" + dbName + '\'' +
                ", dbConfigId='" + dbConfigId + '\'' +
                ", sql='" + sql + '\'' +
                ", vars=" + vars +
                '}';
    }

    /**
     * 从sql字段中解析出所有的变量
     */
    private List<String> parseSqlVars() {
        // A variable is "$" followed by word characters, e.g. "where id=$uid and n=$name2" gives
        // "uid" and "name2". A null sql has none.
        Pattern p = Pattern.compile("(\\$\\w+)");
        // A null sql is matched as an empty string, so no variables are found.
        Matcher m = p.matcher(sql == null ? "" : sql);

        List<String> sqlVars = new ArrayList<>();
        while (m.find()) {
            String item = m.group(1);

            // 去掉开头的'$'
            String itemVarName = item.substring(1);
            sqlVars.add(itemVarName);
        }
        return sqlVars;
    }


    @Override
    public Vector<Pair<String, String>> getDeclareVariable() {
        // Maps each DbVar name to its value. Returns an empty vector, not null, when there are no
        // vars, unlike the other actions here.
        Vector<Pair<String, String>> variables = new Vector<Pair<String, String>>();
        if (vars != null) {
            for (DbVar var : vars) {
                Pair<String, String> pair = new Pair<String, String>();
                pair.setKey(var.getVarName());
                pair.setValue(var.getVarValue());
                variables.add(pair);
            }
        }
        return variables;
    }

    @Override
    public Vector<VariableInScript> getAllVariableAndUses() {
        Vector<VariableInScript> vars_script = new Vector<VariableInScript>();

        // Declared DbVar names come first, then SQL tokens in order of appearance. A name found in
        // both places is listed twice, since nothing removes duplicates.
        if (vars != null) {
            for (DbVar var : vars) {
                vars_script.add(new VariableInScript(var.getVarName(), UsesOfVar.normal));
            }
        }

        // 解析出sql字段中所有变量
        for (String var : parseSqlVars()) {
            vars_script.add(new VariableInScript(var, UsesOfVar.normal));
        }

        return vars_script;
    }

    @Override
    public Vector<String> getAllVariable() {
        // Same names, order and duplicates as getAllVariableAndUses, but as plain strings.
        Vector<String> allvarNames = new Vector<>();
        if (vars != null) {
            for (DbVar var : vars) {
                allvarNames.add(var.getVarName());
            }
        }

        // 解析出sql字段中所有变量
        for (String var : parseSqlVars()) {
            allvarNames.add(var);
        }

        return allvarNames;
    }
}
