/*
 * Evaluates infix expressions over numbers, quoted strings and named variables, and returns an
 * ExprResult that holds either the value or a localized error message. calcExpr reads the text one
 * character at a time. It gathers operand characters in one buffer and operator characters in
 * another. Each time the kind of character changes, handleStrVar turns the finished operand into a
 * value on varStack, or handleOpt applies the finished operator to opStack by precedence. Whenever
 * an operator is applied, calc pops two values and one operator and pushes the result, so the two
 * stacks are shared state for a single evaluation. testExpression and the thousand-separator and
 * quote helpers are separate string checks.
 */
package com.testin.itestin.business.variable;

import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 解析表达式
 * 
 */
public class ExpressionUtil {

	/**
	 * 操作符 ：包括 || && == != ！ < <= > >= + - * /
	 */
	public static Hashtable<String, Integer> operators = new Hashtable();

	static {
		// Higher numbers bind tighter. Operators that share a number are applied left to right,
		// because handleOpt reduces on equal precedence. Parentheses are not in this table and are
		// checked separately.
		operators.put("||", 1);
		operators.put("&&", 2);
		operators.put("==", 3);
		operators.put("!=", 3);
		operators.put(">=", 4);
		operators.put("<=", 4);
		operators.put(">", 4);
		operators.put("<", 4);
		operators.put("+", 5);
		operators.put("-", 5);
		operators.put("*", 6);
		operators.put("/", 6);
	}
	/**
	 * Characters that end an operand and start or extend an operator token. Adjacent ones merge
	 * into one token, so a=b gives the token = and a*-1 gives *-, and handleOpt rejects both as
	 * unknown.
	 */
	private static Vector<Character> opratorsChars = new Vector<Character>();

	static {
		opratorsChars.add('|');
		opratorsChars.add('&');
		opratorsChars.add('=');
		opratorsChars.add('!');
		opratorsChars.add('>');
		opratorsChars.add('<');
		opratorsChars.add('+');
		opratorsChars.add('-');
		opratorsChars.add('*');
		opratorsChars.add('/');
	}

	/**
	 * 判断一个字符是否是字符串中有效字符
	 * 
	 * @param ch
	 * @return
	 */
	public static boolean checkIsValidateChar(Character ch) {
		return ch != null
				&& (ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z'
						|| ch >= 'A' && ch <= 'Z' || ch == '_' || ch == '.'
						|| ch == '\'' || ch == '"' || ch == ' ');
	}

	/**
	 * 判断是不是操作符
	 * 
	 * @param ch
	 * @return
	 */
	private static boolean checkIsValidateOperatorChar(Character ch) {
		// Vector.contains returns false for null, so the null that calcExpr passes at end of input
		// is never taken as an operator.
		return opratorsChars.contains(ch);
	}

	/**
	 * 处理当前字符串变量或者常量，将其解析之后压栈
	 * 
	 * @param varStack
	 * 
	 * @param str
	 * @param vars
	 * @return
	 */
	private static ExprResult handleStrVar(
			Stack<ExprResult> varStack, StringBuilder str,
			Hashtable<String, Var> vars) {
		// Starts as a failure. Only the accept paths reach the setSuccess(true) at the end, so an
		// empty or all-space buffer also succeeds with nothing pushed.
		ExprResult exprResult = new ExprResult("",
				"", false);
		if (str.length() != 0) {
			String strVar = str.toString().trim();//去掉空格
			if(StringUtils.isNotEmpty(strVar))
			{
			// An operand is accepted if StepUtils.isNumber takes it, if vars has it as a key, or
			// if it is longer than two characters and starts and ends with the same quote mark.
			// For example 'ab' passes, but '' does not.
			if (!StepUtils.isNumber(strVar) && !vars.containsKey(strVar)
					&& !((strVar.startsWith("\"") || strVar.startsWith("'"))
							&& strVar.length() > 2 && strVar.charAt(0) == strVar
							.charAt(strVar.length() - 1))) {
				exprResult.setMessage(ResBundleHandler
						.getInternationalString("unexpect.charter")
						+ "\""
						+ strVar + "\"");
				return exprResult;
			} else {
				// Quoted literals keep their quote marks on the stack. calc reads them through
				// getValueAsStringWithoutQuotationMark when comparing or concatenating.
				if (strVar.startsWith("\"") || strVar.startsWith("'")) {
					ExprResult var = new ExprResult(strVar, "", true);// 这里表达式解析出来是字符串
					varStack.push(var);
				} else {
					if (StepUtils.isNumber(strVar)
							|| isNumberWithThounsandSeperator(strVar)) {// 如果当前是数字常量，则直接压栈
						ExprResult var = new ExprResult(
								removeThousandSeparator(strVar), "", true);
						varStack.push(var);
					} else {// 是变量，则从vars里面取出
						// A variable contributes its current value as a string, so the name is
						// resolved at evaluation time and the value is then treated like a literal
						// of that text.
						String value = vars.get(strVar).getValueAsString();
						ExprResult var = new ExprResult(value, "", true);
						varStack.push(var);
					}
				}
			}
		}
			// Clearing the buffer lets calcExpr start the next operand empty.
			str.delete(0, str.length());
	}
			exprResult.setSuccess(true);
		return exprResult;
	}

	/**
	 * 处理当前的操作符，将其压栈，如果是右括号的话；则将操作栈里面的操作符，连和操作变量栈里面的操作进行运算，将结果压栈，知道遇到左括号
	 * 
	 * @param varStack
	 * @param opStack
	 * @param opStr
	 * @return
	 */
	private static ExprResult handleOpt(Stack<ExprResult> varStack,
			Stack<String> opStack, StringBuilder opStr) {
		ExprResult exprResult = new ExprResult("",
				"", false);
		if (opStr.length() > 0) {
			String operatorStr = opStr.toString().trim();

			if(StringUtils.isNotEmpty(operatorStr))
			{
			// Only the twelve operators in the precedence table and single parentheses are valid
			// tokens. A lone ! or a lone | is rejected here.
			if (!operators.containsKey(operatorStr)
					&& !operatorStr.equals("(") && !operatorStr.equals(")")) {
				exprResult.setMessage(ResBundleHandler
						.getInternationalString("unexpect.charter")
						+ "\""
						+ operatorStr + "\"");
				return exprResult;
			}
			// Pushes without reducing when the stack is empty, its top is (, the token is (, or
			// the token binds tighter than the top. In a+b*c, for example, * (6) is pushed over +
			// (5). The earlier checks keep operators.get from ever looking up ( as the top.
			if (!operatorStr.equals(")")
					&& (opStack.isEmpty() || opStack.peek().equals("(")
							|| operatorStr.equals("(")
							|| operators.containsKey(operatorStr)
							&& operators.get(operatorStr) > operators
									.get(opStack.peek()))) {
				opStack.push(operatorStr);
			} else if (operatorStr.equals(")")) {
				// A ) reduces until its ( is on top. A missing ( gives unexpect.expr. The ( is
				// then popped, so matched parentheses leave nothing on opStack.
				while (varStack.size() >= 2 && !opStack.isEmpty()
						&& !opStack.peek().equals("(")) {
					ExprResult res = calc(varStack, opStack);
					if (!res.isSuccess()) {
						return res;
					}
				}
				if (opStack.isEmpty() || !opStack.peek().equals("(")) {
					exprResult.setMessage(ResBundleHandler
							.getInternationalString("unexpect.expr"));
					return exprResult;
				} else {
					opStack.pop();
				}
			} else if (!opStack.isEmpty() && varStack.size() >= 2
					&& operators.containsKey(operatorStr)
					&& operators.get(operatorStr) <= operators.get(opStack
							.peek())) {
				// A token of equal or lower precedence first reduces the top, repeating while the
				// top still binds at least as tightly, and then it is pushed. For 8-3-2, the
				// second - reduces 8-3 to 5.00 before it is pushed, which gives left-to-right
				// order. The loop stops at ( because operators has no key for it.
				do {
					ExprResult res = calc(varStack, opStack);
					if (!res.isSuccess()) {
						return res;
					}
				} while (varStack.size() >= 2 && !opStack.isEmpty() && operators.containsKey(opStack.peek())
						&& operators.get(operatorStr) <= operators.get(opStack.peek()));
				opStack.push(operatorStr);
			}
		}
			}
		// Every successful path ends here, including an empty token, so callers can call handleOpt
		// to flush a buffer that holds nothing.
		opStr.setLength(0);
		exprResult.setSuccess(true);
		return exprResult;
	}

	/**
	 * 计算表达式,本函数针对数字、字符串、布尔变量/常量的相关计算，不支持三类混合计算
	 * 
	 * @param expr
	 * @param vars
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ExprResult calcExpr(String expr,
			Hashtable<String, Var> vars) {


		ExprResult exprResult = new ExprResult("",
				"", false);

		if (StringUtils.isNotEmpty(expr)) {
			Stack<String> opStack = new Stack<String>();// 操作符栈
			Stack<ExprResult> varStack = new Stack<ExprResult>();// 用来表示当前常量/变量的值的栈
			// The copy is used up from the front. The loop keeps running after it is empty, with
			// ch left null, until both token buffers have been flushed.
			StringBuilder sbexpr = new StringBuilder(expr);// 表达式快照
			
			StringBuilder str = new StringBuilder();
			StringBuilder opStr = new StringBuilder();// 当前处理的操作符
			while (sbexpr.length() > 0 || str.length() > 0 || opStr.length() > 0) {
				Character ch = null;
				if (sbexpr.length() > 0) {
					ch = sbexpr.charAt(0);
					sbexpr.deleteCharAt(0);
				}
				// A pending single parenthesis is flushed before the new character is examined, so
				// ( and ) never merge with a following operator character into a token such as (-.
				if (opStr.toString().equals("(")
						|| opStr.toString().equals(")")) {
					exprResult = handleOpt(varStack, opStack, opStr);
					if (!exprResult.isSuccess()) {
						return exprResult;
					}
				}
				if (checkIsValidateOperatorChar(ch)
						|| new Character('(').equals(ch)
						|| new Character(')').equals(ch)) {
					exprResult = handleStrVar(varStack, str, vars);
					if (!exprResult.isSuccess()) {
						return exprResult;
					}
					// Before a parenthesis is appended, any pending operator is flushed, so a&&(
					// yields && and ( as separate tokens.
					if (ch == '(' || ch == ')') {
						exprResult = handleOpt(varStack, opStack, opStr);
						if (!exprResult.isSuccess()) {
							return exprResult;
						}
					}
					opStr.append(ch);
				} else if (ch != null) {// 正常字符,组织在str里面
					// Any other character joins the operand, including spaces and characters
					// outside checkIsValidateChar. handleStrVar later trims the operand and
					// rejects unknown text.
					exprResult = handleOpt(varStack, opStack, opStr);
					if (!exprResult.isSuccess()) {
						return exprResult;
					}
					str.append(ch);
				} else {// 当前引用没有值了，则处理当前剩余的字符串/操作符
					// At end of input, a trailing operand is resolved and a trailing ) is applied.
					// Any other trailing operator, such as the + in a+, is an error.
					if (str.length() > 0) {
						exprResult = handleStrVar(varStack, str, vars);
					} else if (opStr.length() > 0) {
						if (opStr.toString().equals(")")) {
							exprResult = handleOpt(varStack, opStack, opStr);
						} else {
							exprResult.setSuccess(false);
							exprResult.setMessage(ResBundleHandler
									.getInternationalString("unexpect.expr"));
						}
					}
					if (!exprResult.isSuccess()) {
						return exprResult;
					}
				}
			}
			// 将剩余的操作符与变量栈中的常量/变量计算完毕
			while (!opStack.isEmpty()) {
				// Each remaining operator needs two values. For example, -5 fails here because -
				// is binary and only 5 was pushed.
				if (varStack.size() < 2) {
					exprResult.setSuccess(false);
					exprResult.setMessage(ResBundleHandler
							.getInternationalString("unexpect.expr"));
					return exprResult;
				}
				ExprResult res = calc(varStack, opStack);
				if (!res.isSuccess()) {
					return res;
				}
			}
			// Exactly one value must remain. For example, (1)(2) leaves two values and no
			// operator.
			if (opStack.size() != 0 || varStack.size() != 1) {
				exprResult.setSuccess(false);
				exprResult.setMessage(ResBundleHandler
						.getInternationalString("unexpect.expr"));
				return exprResult;
			}
			// The single entry is returned as the result object itself, so its value may be a
			// number, a Boolean or a quoted string that still has its quote marks.
			return varStack.get(0);
		} else {// 表达式为空,或者表达式不合法
			exprResult.setMessage(ResBundleHandler
					.getInternationalString("unexpect.expr"));
			return exprResult;
		}
	}

	/**
	 * Callers make sure there are two values and one operator. The right operand is popped first,
	 * so every operation is var2 op var1: for 7-2, var1 is 2 and var2 is 7, which gives 5.00. The
	 * result is pushed back even on failure, so the stack shrinks by exactly one value per call.
	 */
	@SuppressWarnings("unchecked")
	private static ExprResult calc(Stack<ExprResult> varStack,
			Stack<String> opStack) {
		ExprResult result = new ExprResult("", "",
				true);
		ExprResult var1 = varStack.pop();
		ExprResult var2 = varStack.pop();
		String op = opStack.pop();
		// When both sides are numbers or pass StepUtils.isBankNumber, commas are removed from both
		// before numFlag is computed, so such values take the numeric paths below.
		if ((var1.isNumber() || StepUtils.isBankNumber(var1.getValueAsString()))
				&& (var2.isNumber() || StepUtils.isBankNumber(var2.getValueAsString()))) {//支持逗号分割的银行格式运算
			var1.setValue(var1.getValueAsString().replace(",", ""));
			var2.setValue(var2.getValueAsString().replace(",", ""));
		}
		boolean numFlag = var1.isNumber() && var2.isNumber();
		// Two numbers compare by value. Otherwise the strings, without their quotes, compare
		// lexicographically, so a number against a string compares text, and "10" sorts before "9".
		int compareTo = numFlag ? var2.getValueAsNumber().compareTo(
				var1.getValueAsNumber()) : var2.getValueAsStringWithoutQuotationMark().compareTo(
				var1.getValueAsStringWithoutQuotationMark());
		// Both sides were fully evaluated before this point, so || and && do not skip either
		// operand.
		if (op.equals("||")) {
			result.setValue(new Boolean(var1.getValueAsBoolean()
					|| var2.getValueAsBoolean()));
		} else if (op.equals("&&")) {
			result.setValue(new Boolean(var1.getValueAsBoolean()
					&& var2.getValueAsBoolean()));
		} else if (op.equals("==")) {
			// On the numeric path BigDecimal.compareTo ignores scale, so 2==2.00 is true.
			result.setValue(new Boolean(compareTo == 0));
		} else if (op.equals("!=")) {
			result.setValue(new Boolean(compareTo != 0));
		} else {
			// Ordering and arithmetic operators reject a boolean operand on either side, and the
			// generic message is added below.
			if (var1.isBoolen() || var2.isBoolen()) {
				result.setSuccess(false);
			} else {
				if (">=".equals(op)) {
					result.setValue(new Boolean(compareTo >= 0));
				} else if ("<=".equals(op)) {
					result.setValue(new Boolean(compareTo <= 0));
				} else if (">".equals(op)) {
					result.setValue(new Boolean(compareTo > 0));
				} else if ("<".equals(op)) {
					result.setValue(new Boolean(compareTo < 0));
				} else if ("+".equals(op)) {
					// If both sides are numbers, + adds them and rounds half-up to two places.
					// Otherwise it joins the unquoted texts, so 'ab'+'cd' gives abcd and 'n'+1
					// gives n1.
					result
							.setValue(numFlag ? var2.getValueAsNumber().add(
									var1.getValueAsNumber()).setScale(2,
									BigDecimal.ROUND_HALF_UP) : var2
									.getValueAsStringWithoutQuotationMark()
									+ var1
											.getValueAsStringWithoutQuotationMark());
				} else if (numFlag) {
					// Products and differences are rounded half-up to two places, so 2.345*1 gives
					// 2.35.
					if ("-".equals(op)) {
						result.setValue(var2.getValueAsNumber().subtract(
								var1.getValueAsNumber()).setScale(2,
								BigDecimal.ROUND_HALF_UP));
					} else if ("*".equals(op)) {
						result.setValue(var2.getValueAsNumber().multiply(
								var1.getValueAsNumber()).setScale(2,
								BigDecimal.ROUND_HALF_UP));
					} else if ("/".equals(op)) {
						// A zero divisor fails with unexpect.divisor. Otherwise the quotient is
						// rounded to two places, so 10/3 gives 3.33.
						if (var1.getValueAsNumber().compareTo(BigDecimal.ZERO) == 0) {
							result.setSuccess(false);
							result.setMessage(ResBundleHandler
									.getInternationalString("unexpect.divisor"));
						} else {
							BigDecimal value = var2.getValueAsNumber().divide(
									var1.getValueAsNumber(), 2,
									BigDecimal.ROUND_HALF_UP);
							result.setValue(value);
						}
					}
				} else {// 不是字符串也不是数字
					// Non-numeric operands for -, * and / end here as a failure.
					result.setSuccess(false);
				}
			}
		}
		// Only failures that set no specific message get the generic unexpect.expr text, so the
		// divisor message is kept.
		if (!result.isSuccess() && StringUtils.isEmpty(result.getMessage())) {
			result.setMessage(ResBundleHandler
					.getInternationalString("unexpect.expr"));
		}
		varStack.push(result);
		return result;
	}

	/**
	 * 测试expression是否可以计算通过的测试函数
	 * 
	 * @param expression
	 * @param var
	 * @return
	 */
	public static boolean testExpression(String expression,
			Hashtable<String, Var> var) {
		if (StringUtils.isEmpty(expression) || var == null)
			return false;
		boolean ret = true;

		// Only checks that every word is known and evaluates nothing. Inside the character class,
		// +-/ is a range that covers + , - . and /, so commas and dots also split words. & and |
		// do not split, so a&&b stays one word that must itself be a key.
		String[] words = expression.split("[\\(\\)\\*+-/!=><\\s]");
		for (int i = 0; i < words.length; i++) {
			System.err.println(i + ": " + words[i]);
			// StringUtils.isNumeric accepts digits only. Empty words, which appear between
			// adjacent separators, are skipped.
			if (StringUtils.isNumeric(words[i])
					|| StringUtils.isEmpty(words[i])
					|| isTextEnclosedWithQuotationMark(words[i])) {
				ret = true;
			} else {
				if (var.containsKey(words[i])) {

				} else {
					// The first unknown word decides the result.
					ret = false;
					break;
				}
			}

		}
		return ret;
	}

	/**
	 *  
	 * @param numberStr 带千分位的数字
	 * @return 不带千分位的数字
	 */
    public static String removeThousandSeparator(String numberStr) {  
      // All commas are removed only when the string matches the pattern. For example,
      // -1,234,567.89 becomes -1234567.89.
      String numWithThousandSeparator = "^(-)?\\d{1,3}(,\\d{3})*(.\\d+)?$";// 带千分位符的数字,支持负数,千分位前为1~3位数字，只支持','做千分位符,支持任意小数位,长度不限
      Pattern numWithThousandSeparatorPattern = Pattern.compile(numWithThousandSeparator);  
      Matcher numWithThousandSeparatorMatcher = numWithThousandSeparatorPattern.matcher(numberStr);  
      if(numWithThousandSeparatorMatcher.find())  
      {  
          return numberStr.replaceAll(",", "");		
      }  
      return numberStr;
  }


    
    /**
     * 
     * @param numberStr
     * @return
     */
    public static boolean isNumberWithThounsandSeperator(String numberStr) {  
      // Uses the same pattern as removeThousandSeparator. handleStrVar uses the two together, so a
      // matching operand is pushed without commas.
      String numWithThousandSeparator = "^(-)?\\d{1,3}(,\\d{3})*(.\\d+)?$";// 带千分位符的数字,支持负数,千分位前为1~3位数字，只支持','做千分位符,支持任意小数位,长度不限
      Pattern numWithThousandSeparatorPattern = Pattern.compile(numWithThousandSeparator);  
      Matcher numWithThousandSeparatorMatcher = numWithThousandSeparatorPattern.matcher(numberStr);  
      if(numWithThousandSeparatorMatcher.find())  
      {  
		return true;
      }  
      return false;
  }
	
	/**
     *  
     * @param str 带引号的文本串
     * @return 去掉引号的文本串
     */
    public static String removeQuotationMark(String str) {  
      // Either quote mark may open or close without pairing, and at least two characters are
      // needed. 'abc" yields abc, and '' yields an empty string.
      String quotationMarkExpr = "^[\"'](.*)[\"']$";  // 是引号包括的字符串
      Pattern quotationMarkPattern = Pattern.compile(quotationMarkExpr);  
      Matcher quotationMarkMacher = quotationMarkPattern.matcher(str);  
      if(quotationMarkMacher.find())  
      {  
          return quotationMarkMacher.group(1);		
      }  
      return str;
  }
    
    /**
     *  
     * @param str 带引号的文本串
     * @return 是否有引号笼罩
     */
   public static boolean isTextEnclosedWithQuotationMark(String str) {  
     String quotationMarkExpr = "^[\"'](.*)[\"']$";  // 是引号包括的字符串
     Pattern quotationMarkPattern = Pattern.compile(quotationMarkExpr);  
     Matcher quotationMarkMacher = quotationMarkPattern.matcher(str);  
     if(quotationMarkMacher.find())  
     {  
          return true;		
     }  
     return false;
 }
	/**
	 * Evaluates the chained comparison 2<1>0 and prints the result. Because < and > share
	 * precedence 4, 2<1 is reduced to false when > arrives, and that Boolean is then compared with
	 * 0.
	 */
	public static void main(String[] args) {
		Hashtable<String, Var> vars = new Hashtable<String, Var>();
		vars.put("ye_b", new Var("ye_b", "99.56"));
		vars.put("ye", new Var("ye", "99.57"));
		String expr = "2<1>0";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		System.err.println(msg.toString());
	}
}
