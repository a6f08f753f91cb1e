/*
 * Models the start of a loop that repeats its body getNum() times, 1 by default. The loop can stop
 * early on a condition: a view node existing or not existing, or an expression being true.
 * ControlName() builds a short label for the loop's target, and show() combines it with the count
 * and the break condition for display. expr() picks one of three serialized layouts, depending on
 * whether the expression rule applies and whether a node is set. The variables the step reads are
 * found by parsing the expression with StepUtils.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;
import com.testin.itestin.business.interfaces.IViewNodeAction;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class TestActionLoop extends TestAction implements IViewNodeAction,IVariableRelAction {

	private TestViewNode viewNode;
	private int num = 1;
	private String text;
	private String expression;

	/**
	 * The label is chosen in this order: the expression under the expression rule; the step text
	 * when there is no node; the node's text; the node's id; and finally the short class name with
	 * an index. For example, "android.widget.Button" with no text or id and position 2 gives
	 * "Button(2)".
	 */
	public String ControlName(){
		if (rule == ActionRule.assertExpression) {
			return getExpression();
		}
		if(viewNode == null) return getText();
		
		String clazz = viewNode.getClazz();
		String text = viewNode.getText();
		String index = viewNode.getIndex();
		int position = viewNode.getPosition();
		String id = viewNode.getId();
		int zindex = viewNode.getZindex();
		String apptype=viewNode.getApptype();
		
		if(StringUtils.isNotEmpty(text)){
			return text;
		}
		if(StringUtils.isNotEmpty(id)){
			return id;
		}

		// A null class leaves the type empty, so the label becomes something like "(3)".
		String type = "";
			if(clazz!=null && clazz.contains(".")){
				type = clazz.substring(clazz.lastIndexOf(".") + 1);
			}else if(clazz!=null){
				type = clazz;
			}
	
			String str = "%s(%s)";
			// Game apps are indexed by zindex, and other apps by position. A value of -1 falls
			// back to the node's own index string.
			if("game".equals(apptype)){
				index = zindex == -1 ? index : Integer.toString(zindex);
			}else{
				index = position == -1 ? index : Integer.toString(position);
			}
			str = String.format(str, type,index);
		return str;
	}
	
	@Override
	public String show() {
		// For example, num 3 with the exist rule gives the times label, then "3", then the
		// break-condition text and the exist text, and then "(Button(2))". Other rules add only
		// the control name.
		String show = ResBundleHandler.getInternationalString("emulatorcontroller.for.times.value") + this.getNum();
		String ctrlName =  ControlName();
		if(rule == ActionRule.exist){
			show = show + " " + ResBundleHandler.getInternationalString("scriptshowcontroller.for.break.condition");
			show = show + ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.if.exist");
		}
		else if(rule == ActionRule.nonexist){
			show = show + " " + ResBundleHandler.getInternationalString("scriptshowcontroller.for.break.condition");
			show = show + ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.if.nonexist");
		}
		else if (rule == ActionRule.assertExpression) {
			show = show + " " + ResBundleHandler.getInternationalString("scriptshowcontroller.for.break.conditionexpression");
		}
		show = show +  String.format("(%s)", ctrlName);
		return show;
	}

	@Override
	public String expr() {
		String str;
		// The expression layout has no locator, timeout or scroll fields, and its apptype comes
		// from the step itself rather than from a node.
		if (getRule() == ActionRule.assertExpression) {
			str = "[action/%s][rule/%s][loopNum/%s][expression/%s][apptype/%s][disable/%s]";
			str = String.format(str, action.getAction(), rule.getRule(), String.valueOf(this.getNum()),
					this.getExpression(),this.getApptype(),isDisable());
			return str;
		}
		// With no node, the loop is identified only by its text, together with timeout and scroll.
		if (viewNode == null) {
			str = "[action/%s][rule/%s][loopNum/%s][timeout/%s][text/%s][scroll/%s][disable/%s]";
			str = String.format(str, action.getAction(), rule.getRule(), String.valueOf(this.getNum()),getTimeout(),getText(), needScroll(),isDisable());
			return str;
		}
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		
		 str = "[action/%s][rule/%s][loopNum/%s][timeout/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][scroll/%s][disable/%s]";
		str = String.format(str, action.getAction(), rule.getRule(), String.valueOf(this.getNum()),getTimeout(),clazz,
				id, xpath, position, getText(), apptype,zindex,needScroll(),isDisable());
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
		String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][timeout/%s][scroll/%s]";
		return String.format(str, clazz, id, xpath, position, getText(), apptype,zindex,getTimeout(),needScroll());
	}

	
	public TestViewNode getViewNode() {
		return viewNode;
	}

	public void setViewNode(TestViewNode viewNode) {
		this.viewNode = viewNode;
	}

	public String getText() {
		return text;
	}

	/**
	 * The text is also pushed into the current node, which keeps the node's text equal to the
	 * step's text. Because ControlName() prefers the node's text, this changes the label. A node
	 * attached after this call does not receive the text.
	 */
	public void setText(String text) {
		if(viewNode!=null){
			viewNode.setText(text);
		}
		this.text = text;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.loopstart;
	}

	@Override
	public String getActionName() {
		if (rule.equals(ActionRule.assertExpression)) {
			return ResBundleHandler.getInternationalString("scriptshowcontroller.for.expressionstart");
		}
		return ResBundleHandler.getInternationalString("scriptshowcontroller.for.start");
	}
	
	/**
	 * Loop starts are never critical, whatever the inherited flag says.
	 */
	@Override
	public boolean isCritical(){
		return false;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * Only the expression is searched for variable names, so the node and text add none.
	 */
	@Override
	public Vector<String> getAllVariable() {
		Vector<String> vars = new Vector<String>();
		vars.addAll(StepUtils.getVariableInUseFromExpr(getExpression()));
		return vars;
	}

	@Override
	public Vector<VariableInScript> getAllVariableAndUses() {
		Vector<VariableInScript> vars = new Vector<VariableInScript>();
		Vector<String> varList = StepUtils.getVariableInUseFromExpr(getExpression());
		for (String var : varList) {
			vars.add(new VariableInScript(var, UsesOfVar.normal));
		}
		return vars;

	}

	/**
	 * No variables are declared here; the result is null, not an empty vector.
	 */
	@Override
	public Vector<Pair<String, String>> getDeclareVariable() {
		return null;
	}
}
