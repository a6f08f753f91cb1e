/*
 * Models a test step that types text into one UI element, located by a view node. The text is
 * either literal, random (by rule), or taken from a script variable. show() gives the table label:
 * the variable name under the variable rule, otherwise the text. expr() serializes the step into a
 * bracketed key/value string in one of three layouts chosen by the rule, and isSame() compares
 * steps through that string. The variable methods report which script variables the step reads: a
 * named variable, or the fixed Account and Password names for the username and password rules.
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

/**
 * 文本输入框文字输入
 */
public class TestActionInputtext extends TestAction implements IViewNodeAction,IVariableRelAction {

	/**
	 * Locator of the target element; expr() and getComponentExpr() return null until it is set.
	 */
	private TestViewNode viewNode;
	/**
	 * Kept only through its getter and setter; neither expr() nor getComponentExpr() writes it
	 * out.
	 */
	private int rotation;
	private String text;
	/**
	 * Package-private and true by default, so a new step serializes as [clear/true] unless
	 * setClear(false) is called.
	 */
	boolean isClear = true;
	private String variable;
	
	public boolean isClear() {
		return isClear;
	}

	public void setClear(boolean isClear) {
		this.isClear = isClear;
	}

	@Override
	public String show() {
		// The rule must be non-null before this is called, since equals is invoked on it.
		if (rule.equals(ActionRule.variable)) {
			return variable;
		} else {
			return text;
		}
	}
	
	@Override
	public String expr() {
		if (viewNode == null) return null;
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		String str = null;
		// Both random rules add a [len/...] field, taken from getLen(), ahead of the locator
		// fields.
		if (rule == ActionRule.randomtext || rule == ActionRule.randomnum) {
			str = "[action/%s][rule/%s][len/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][timeout/%s][scroll/%s][clear/%s][disable/%s]";
			str = String.format(str, action.getAction(), rule.getRule(), getLen(), clazz, id, xpath, position, getText(),
					apptype,zindex,getTimeout(),needScroll(),isClear(),isDisable());
		} else if (rule == ActionRule.variable) {
			// The variable rule is the only layout that writes the variable name, placed just
			// before the text.
			str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][variable/%s][text/%s][apptype/%s][zindex/%s][timeout/%s][scroll/%s][clear/%s][disable/%s]";
			str = String.format(str, action.getAction(), rule.getRule(), clazz, id, xpath, position,getVariable(), getText(),
					apptype,zindex,getTimeout(),needScroll(),isClear(),isDisable());
		} else {
			str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][timeout/%s][scroll/%s][clear/%s][disable/%s]";
			str = String.format(str, action.getAction(), rule.getRule(), clazz, id, xpath, position, getText(),
					apptype,zindex,getTimeout(),needScroll(),isClear(),isDisable());
		}
		return str;
	}

	@Override
	public String getComponentExpr() {
		if (viewNode == null) return null;
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// Only locator fields plus timeout and scroll are written here; action, rule and clear are
		// left out so that steps on the same element share this string.
		String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][timeout/%s][scroll/%s]";
		return String.format(str, clazz, id, xpath, position, getText(), apptype,zindex,getTimeout(),needScroll());
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The text's length, or 0 for null or empty text; for example text "12345" gives 5 and an expr
	 * field of [len/5].
	 */
	public int getLen() {
		if(StringUtils.isEmpty(getText())){
			return 0;
		}
		else{
			return getText().length();
		}
	}

	public TestViewNode getViewNode() {
		return viewNode;
	}

	/**
	 * The node must be non-null, because its app type is read and copied onto the step before it
	 * is stored.
	 */
	public void setViewNode(TestViewNode viewNode) {
		setApptype(viewNode.getApptype());
		this.viewNode = viewNode;
	}
	
	/**
	 * Two input steps match only when their full expr() strings are equal and this step is not a
	 * very old action, so a different clear flag or rule alone makes them differ.
	 */
	public boolean isSame(TestAction o){
		if(o==null||!(o instanceof TestActionInputtext )){
			return false;
		}
		if(expr().equals(o.expr())&&!this.isVeryOldAction()){
			return true;
		}
		else return false;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.inputtext;
	}
	
	@Override
	public String getActionName() {
		if (rule.equals(ActionRule.variable)) {
			return ResBundleHandler.getInternationalString("inputtext.variable");
		}
		return super.getActionName();

	}

	/**
	 * For any rule other than variable, username or password, the result is an empty vector.
	 */
	@Override
	public Vector<String> getAllVariable() {
		Vector<String> vars = new Vector<String>();
		if (rule.equals(ActionRule.variable)) {
			vars.add(getVariable());
		} else if (rule.equals(ActionRule.username)) {
			vars.add("Account");
		} else if (rule.equals(ActionRule.password)) {
			vars.add("Password");
		}
		return vars;
	}

	@Override
	public Vector<VariableInScript> getAllVariableAndUses() {
		Vector<VariableInScript> vars = new Vector<VariableInScript>();
		if (rule.equals(ActionRule.variable)) {
			vars.add(new VariableInScript(getVariable(), UsesOfVar.normal));
		} else if (rule.equals(ActionRule.username)) {
			vars.add(new VariableInScript("Account", UsesOfVar.normal));
		} else if (rule.equals(ActionRule.password)) {
			vars.add(new VariableInScript("Password", UsesOfVar.normal));
		}
		return vars;

	}

	/**
	 * The step declares no variables, and the result is null rather than an empty vector, so
	 * callers must check for null.
	 */
	@Override
	public Vector<Pair<String, String>> getDeclareVariable() {
		return null;
	}

}
