package com.testin.itestin.business.variable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an expression into its operands and operators, and shows it with the values of its
 * variables.
 */
public class ExpressionParser {

	private static final Pattern TOKEN = Pattern
			.compile("\"[^\"]*\"|'[^']*'|\\|\\||&&|==|!=|>=|<=|[-+*/()<>!=|&]|[^-+*/()<>!=|&\\s]+");

	/**
	 * The tokens in order: "a+b*(2)" gives a, +, b, *, (, 2, ).
	 */
	public static List<String> getSubexpressions(String expr) {
		List<String> list = new ArrayList<String>();
		if (expr != null) {
			Matcher m = TOKEN.matcher(expr);
			while (m.find()) {
				list.add(m.group());
			}
		}
		return list;
	}

	/**
	 * The tokens joined by spaces, each variable followed by its value: "a[5] + 2".
	 */
	public static String getExpressionShow(String expr, Hashtable<String, Var> vars) {
		StringBuilder sb = new StringBuilder();
		for (String token : getSubexpressions(expr)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(token);
			if (vars != null && vars.containsKey(token)) {
				sb.append('[').append(vars.get(token).getValueAsString()).append(']');
			}
		}
		return sb.toString();
	}
}
