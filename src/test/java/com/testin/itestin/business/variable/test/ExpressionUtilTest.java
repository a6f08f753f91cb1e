/*
 * Unit tests for ExpressionUtil.calcExpr and testExpression, run against a table of named string
 * variables. It covers arithmetic precedence and parentheses, string concatenation with quoted
 * literals and Chinese text, comparisons, and && and ||. It also checks that malformed expressions
 * and division by zero report failure rather than a value. Results are read through ExprResult as
 * a number, a string or a boolean.
 */
package com.testin.itestin.business.variable.test;

import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.variable.ExprResult;
import com.testin.itestin.business.variable.ExpressionUtil;
import com.testin.itestin.business.variable.Var;

import java.math.BigDecimal;
import java.util.Hashtable;

import junit.framework.TestCase;

public class ExpressionUtilTest extends TestCase {
	/**
	 * The field is static but is rebuilt in setUp before every test, so each test starts from the
	 * same values.
	 */
	static Hashtable<String, Var> vars;

	protected void setUp() throws Exception {

		vars = new Hashtable<String, Var>();
		vars.put("a", new Var("a", "5"));
		vars.put("b", new Var("b", "5.5"));
		vars.put("c", new Var("c", "5.99"));
		vars.put("d", new Var("d", "108"));
		vars.put("e", new Var("e", "10"));
		vars.put("f", new Var("f", "20"));
		vars.put("g", new Var("g", "30"));
		vars.put("h", new Var("h", "40"));
		vars.put("i", new Var("i", "50"));
		vars.put("j", new Var("j", "j"));
		vars.put("k", new Var("k", "k"));
		vars.put("l", new Var("l", "l"));
		vars.put("m", new Var("m", "m"));
		// The key "o" holds a Var named "p". testEqual3 expects "o" to resolve to this value, so
		// lookup goes by table key. The comma grouping is expected to parse as a number.
		vars.put("o", new Var("p", "15,382,758.00"));
		vars.put("p", new Var("p", "15,392,758.00"));

		// The value includes literal double quotes. testStrConcat expects "13" + 811776436 to give
		// "13811776436", which is concatenation, not the sum 811776449.
		vars.put("str", new Var("str", "\"13\""));
		vars.put("randomtext", new Var("randomtext", "811776436"));

	}

	/**
	 * 加法运算
	 */
	public void testAdd() {
		String expr = "a + b";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// 5 + 5.5 = 10.5.
		assertEquals(msg.getValueAsNumber().doubleValue(), 10.5);
	}
	
	public void testNumber1(){
		String expr = "123+(123)/2";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// 123 + 123/2 = 123 + 61.5 = 184.5, so division must not truncate to an integer.
		assertEquals(msg.getValueAsNumber().doubleValue(), 184.5);		
	}

	public void testStrConcat() {
		String expectedStr = "13811776436";
		ExprResult msg = ExpressionUtil.calcExpr("str + randomtext", vars);
		assertTrue(msg.isSuccess());
		System.err.println(msg);
		assertEquals(msg.getValue().toString(), expectedStr);
	}

	public void testStrConcatStrIsNumberInExpressionSingleQuotation() {
		String expectedStr = "13811776436";
		// A single-quoted numeric literal is expected to act as a string, so it concatenates with
		// the variable instead of adding to it.
		ExprResult msg = ExpressionUtil.calcExpr("'13' + randomtext", vars);
		assertTrue(msg.isSuccess());
		System.err.println(msg);
		assertEquals(msg.getValue().toString(), expectedStr);
	}

	public void testStrConcatStrIsNumberInExpressionDoubleQuotation() {
		String expectedStr = "13811776436";
		ExprResult msg = ExpressionUtil.calcExpr("\"13\" + randomtext", vars);
		assertTrue(msg.isSuccess());
		System.err.println(msg);
		assertEquals(msg.getValue().toString(), expectedStr);
	}

	/**
	 * 加法运算
	 */
	public void testComplexAdd() {
		String expr = "(a + b) + (c + d)";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// (5 + 5.5) + (5.99 + 108) = 10.5 + 113.99 = 124.49.
		assertEquals(msg.getValueAsNumber().doubleValue(), 124.49);
	}

	/**
	 * 加法运算
	 */
	public void testAddStrVar() {
		String expr = "j + k";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// Non-numeric string variables are joined by + into "jk".
		assertEquals(msg.getValueAsString(), "jk");
	}

	/**
	 * 加法运算
	 */
	public void testAddStr() {
		String expr = "'j' + 'kkkk'";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertEquals(msg.getValueAsString(), "jkkkk");
	}

	/**
	 * 减法运算
	 */
	public void testSubtract() {
		String expr = "b - a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertEquals(msg.getValueAsNumber().doubleValue(), 0.5);
	}

	/**
	 * 减法运算运算 - 错误表达式
	 */
	public void testSubtractStr() {
		String expr = "m - l";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		// Subtracting non-numeric strings must give a failed result, not a value.
		assertFalse(msg.isSuccess());
	}

	/**
	 * 括号不匹配 - 错误表达式
	 */
	public void testUnbalancedParenthesis() {
		assertFalse(ExpressionUtil.calcExpr("(a * 3", vars).isSuccess());
	}

	/**
	 * 乘法运算
	 */
	public void testMultiply() {
		String expr = "a + b * e";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// Multiplication binds first: 5 + 5.5*10 = 60. BigDecimal.equals compares scale, so the
		// result must be 60.0 with scale 1, not 60.
		assertEquals(msg.getValueAsNumber(), BigDecimal.valueOf(60.0));
	}

	/**
	 * 乘法运算 - 用括号改变优先级
	 */
	public void testMultiplyComplex() {
		String expr = "(a + b) * e";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// (5 + 5.5) * 10 = 105.0, also compared with scale 1.
		assertEquals(msg.getValueAsNumber(), BigDecimal.valueOf(105.0));
	}

	/**
	 * 除法运算
	 */
	public void testDivide() {
		String expr = "a + b / e * a * a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// Evaluation runs left to right within * and /: 5.5/10 = 0.55, then 0.55*5*5 = 13.75, then
		// 5 + 13.75 = 18.75.
		assertEquals(msg.getValueAsNumber(), BigDecimal.valueOf(18.75));
	}

	/**
	 * 除法运算 - 用括号改变优先级
	 */
	public void testDivideComplex() {
		String expr = "(a + b) / e * a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// 10.5/10 = 1.05, and 1.05*5 = 5.25.
		assertEquals(msg.getValueAsNumber(), BigDecimal.valueOf(5.25));
	}

	/**
	 * 除法运算 - 用括号改变优先级
	 */
	public void testDivideComplex2() {
		String expr = "(a + b) / (e * a)";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// 10.5 / (10*5) = 10.5/50 = 0.21.
		assertEquals(msg.getValueAsNumber(), BigDecimal.valueOf(0.21));
	}

	/**
	 * 等值比较运算
	 */
	public void testEqual() {
		String expr = "(a + b) == b + a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertEquals(msg.getValueAsBoolean(), new Boolean(true));
	}

	/**
	 * 等值比较运算
	 */
	public void testEqual2() {
		String expr = "(a + b) /a == a +b/a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// The left side is 10.5/5 = 2.1 and the right side is 5 + 5.5/5 = 6.1, so the equality is
		// false.
		assertFalse(msg.getValueAsBoolean());
	}

	/**
	 * 变量等值比较
	 */
	public void testEqual3() {
		// 15,382,758 + 10,000 = 15,392,758, which equals p.
		String expr = "p==o+10000";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertEquals(msg.getValueAsBoolean(), new Boolean(true));
	}

	/**
	 * 不等值比较运算
	 */
	public void testNotEqual() {
		String expr = "(a + b) /a != a +b/a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * 不等值比较运算
	 */
	public void testNotEqual2() {
		String expr = "a+b  != b+a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// Both sides are 10.5, so != yields false.
		assertFalse(msg.getValueAsBoolean());
	}

	/**
	 * 等值比较运算
	 */
	public void testAddEqual3() {
		String expr = "2 + 1 == 3";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * >运算
	 */
	public void testGreaterThan() {
		String expr = "a>b";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		// 5 > 5.5 is false. The next test swaps the operands.
		assertFalse(msg.getValueAsBoolean());
	}

	/**
	 * >运算2
	 */
	public void testGreaterThan2() {
		String expr = "b>a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * <运算
	 */
	public void testlessThan() {
		String expr = "a<b";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * <运算
	 */
	public void testlessThan2() {
		String expr = "b<a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertFalse(msg.getValueAsBoolean());
	}

	/**
	 * 且逻辑运算
	 */
	public void testAndLogic() {
		String expr = "b<a && b>a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertFalse(msg.getValueAsBoolean());
	}

	/**
	 * 且逻辑运算
	 */
	public void testAndLogic2() {
		// 5.5 < 10 and 5.5 > 5 are both true.
		String expr = "b<e && b>a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * 或逻辑运算
	 */
	public void testOrLogic() {
		String expr = "b<a || b>a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * 或逻辑运算
	 */
	public void testOrLogic2() {
		// 5.5 > 10 and 5.5 < 5 are both false.
		String expr = "b>e || b<a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertFalse(msg.getValueAsBoolean());
	}

	/**
	 * 或逻辑运算
	 */
	public void testOrLogic3() {
		String expr = "b<e || b>a";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * 复杂逻辑运算
	 */
	public void testLogic() {
		// With b>e false and b>a and b<e true, the expression reduces to false || true && true ==
		// true && true || false, which is expected to be true.
		String expr = "b>e || b>a && b<e == b>a && b<e || b>e";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertTrue(msg.getValueAsBoolean());
	}

	/**
	 * 非法表达式处理
	 */
	public void testException1() {
		// Dangling, doubled or unknown operators, unclosed parentheses, and single & or | must all
		// report failure.
		String expr = "b<e || b>";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertFalse(msg.isSuccess());
	}

	/**
	 * 非法表达式处理2
	 */
	public void testException2() {
		String expr = "b<e ||  || b>";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertFalse(msg.isSuccess());
	}

	/**
	 * 非法表达式处理3
	 */
	public void testException3() {
		String expr = "b<e <> b";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertFalse(msg.isSuccess());
	}

	/**
	 * 非法表达式处理4
	 */
	public void testException4() {
		String expr = "(b<e || b>";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertFalse(msg.isSuccess());
	}

	/**
	 * 非法表达式处理5
	 */
	public void testException5() {
		String expr = "b& e | b";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertFalse(msg.isSuccess());
	}

	/**
	 * 非法表达式处理6
	 */
	public void testException6() {
		String expr = "b >b +";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertFalse(msg.isSuccess());
	}

	/**
	 * 中文测试
	 */
	public void testChinese() {
		// Quoted non-ASCII text concatenates like any other string literal.
		String expr = "'你好' + '世界'";
		ExprResult msg = ExpressionUtil.calcExpr(expr, vars);
		assertTrue(msg.isSuccess());
		assertEquals(msg.getValueAsString(), "你好世界");
	}

	/**
	 * 运算优先级、带引号的字符串比较、除数为0
	 */
	public void testPrecedenceQuotedComparisonAndDivisionByZero() {
		// 10 - 6 + 1 = 5. As a string the result is expected with two decimals, "5.00".
		assertEquals("5.00", ExpressionUtil.calcExpr("10 - 2 * 3 + 1", vars).getValueAsString());
		// Both comparisons hold, since j equals 'j' and k differs from "j". getValue is expected
		// to return Boolean.TRUE itself.
		assertEquals(Boolean.TRUE, ExpressionUtil.calcExpr("j == 'j' && k != \"j\"", vars).getValue());
		// b - 5.5 = 0, so the divisor is zero. The result must fail with the localized text for
		// the unexpect.divisor key.
		ExprResult msg = ExpressionUtil.calcExpr("a / (b - 5.5)", vars);
		assertFalse(msg.isSuccess());
		assertEquals(ResBundleHandler.getInternationalString("unexpect.divisor"), msg.getMessage());
	}

	/**
	 * 测试验证表达式
	 */
	public void testValidExpression() {
		// testExpression only reports whether an expression is valid. Comma-grouped variables are
		// accepted with every arithmetic and comparison operator below.
		String expr = "'13' + o";
		boolean valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "\"13\" + o";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "\"13\" + \"o\"";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		// 验证数值类型
		expr = "o + p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "o - p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "o * p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "o / p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "o == p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "o != p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "o >= p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "o <= p";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		// 验证没有使用的类型
		expr = "(a + b) - c";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		// 异常类型
		expr = "";
		// An empty expression is invalid, and so is any expression when the variable table is
		// null.
		valid = ExpressionUtil.testExpression(expr, vars);
		assertFalse(valid);

		// 异常类型
		expr = "a";
		valid = ExpressionUtil.testExpression(expr, null);
		assertFalse(valid);

		// 异常类型
		expr = "";
		valid = ExpressionUtil.testExpression(expr, null);
		assertFalse(valid);

		// A bare literal with no operator is still valid.
		expr = "13";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);

		expr = "a==5";
		valid = ExpressionUtil.testExpression(expr, vars);
		assertTrue(valid);
	}

	/**
	 * Nothing is set up outside the static table, so there is nothing to release.
	 */
	protected void tearDown() throws Exception {

	}

}
