/*
 * Checks a user-entered SQL query before it is used, returning a SqlCheckResult that carries
 * either an error message or, on success, the SQL with its variables filled in. checkSql rejects
 * full-width punctuation and replaces each $name token with the value of the matching Var. It then
 * parses the result with JSqlParser and requires a single plain SELECT of at most four named
 * columns. The resolved text, the Vars used and the selected items are attached to the successful
 * result.
 */
package com.testin.itestin.business.actions.utils;

import com.testin.itestin.business.variable.Var;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DatabaseUtils {

    static Logger log= Logger.getLogger(DatabaseUtils.class);

    public static SqlCheckResult checkSql(String sql, Hashtable<String, Var> vars){
        if(StringUtils.isEmpty(sql)){
            return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.sql.notnull"));
        }

        // Full-width punctuation is refused, and the message names the first such character found.
        String unallowedChars="（，。；：、）";
        for(char ch:sql.toCharArray()){
            for(char ua:unallowedChars.toCharArray()){
                if(ch==ua){
                    return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.unsupportchars")+ch);
                }
            }
        }
        Pattern p = Pattern.compile("(\\$\\w+)");
        Matcher m=p.matcher(sql);
        String resolvedSql=sql;

        List<Var> sqlVars=new ArrayList<Var>();
        // The matcher runs over the original text, so values substituted into resolvedSql are
        // never scanned for further tokens.
        while (m.find()){
            String item=m.group(1);
            String itemVarName=item.substring(1);
            if(!StepUtils.isValidVarName(itemVarName)){
                return new SqlCheckResult(false,item+ResBundleHandler.getInternationalString("dbquery.varname.invalid"));
            }
            // With no variable table, the loop stops after checking the first token's name,
            // leaving the SQL unresolved.
            if(vars==null){
                break;
            }
            Var var= vars.get(itemVarName);
            if(var==null){
                return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.sql.varname.notexist")+item);
            }else{
                // The lookahead keeps $id from matching inside $idx, and quoteReplacement keeps
                // "$" or "\" in a value literal; e.g. id=5 turns "where a=$id" into "where a=5". A
                // name used twice is added to sqlVars twice, and the second replaceAll finds
                // nothing left to replace.
                resolvedSql=resolvedSql.replaceAll(Pattern.quote(item)+"(?!\\w)",Matcher.quoteReplacement(var.getValueAsString()));
                sqlVars.add(var);
                continue;
            }
        }
        log.info("the last sql is: "+resolvedSql);
        try {

            Statement statement = new CCJSqlParserManager().parse(new StringReader(resolvedSql));
        // Only a PlainSelect body passes, so unions and non-SELECT statements fail here.
        if(statement instanceof  Select && ((Select)statement).getSelectBody() instanceof PlainSelect){
            Select select=(Select)statement;
            PlainSelect plainSelect=(PlainSelect)select.getSelectBody();
            if(plainSelect.getSelectItems().size()>4){
                return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.sql.fields.count.max4"));
            }
            for(Object item:plainSelect.getSelectItems()){
                // Only an item printing exactly as "*" is refused; a qualified "t.*" passes this
                // test.
                if("*".equals(item.toString())){
                    return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.sql.notallow.xin"));
                }
            }
            // On success the message slot holds the resolved SQL rather than an error text.
            SqlCheckResult result= new SqlCheckResult(true,resolvedSql);
            result.setSqlVars(sqlVars);
            result.setFields(plainSelect.getSelectItems());
            return result;
        }else{
            return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.sql.only.select"));
        }
    } catch (JSQLParserException e) {
        // The cause's message is preferred, then the exception's own message. The generic
        // syntax-error text is used only when both are missing.
        if(e.getCause()!=null){
            return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.sql.syntax.error")+"："+e.getCause().getMessage());
        }
        if(StringUtils.isEmpty(e.getMessage())){
            return new SqlCheckResult(false,ResBundleHandler.getInternationalString("dbquery.sql.syntax.error"));
        }else{
            return new SqlCheckResult(false,e.getMessage());
        }

        }

    }

}
