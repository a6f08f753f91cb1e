package com.testin.itestin.business.actions.utils;

import com.testin.itestin.business.variable.ExpressionParser;

import java.math.BigDecimal;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Helpers that the steps share: numbers, names, step text, script files and the calls to the
 * device's agents.
 */
public class StepUtils {

	private static Logger log = Logger.getLogger(StepUtils.class);

	/**
	 * A plain decimal with an optional sign: "85", "-3", "12.5"; a number with thousand signs is
	 * not.
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[-+]?\\d+(\\.\\d+)?");
	}

	/**
	 * A number written with thousand signs, as a bank does: "15,382,758.00".
	 */
	public static boolean isBankNumber(String str) {
		return str != null && str.matches("[-+]?\\d{1,3}(,\\d{3})+(\\.\\d+)?");
	}

	public static int roundHalfUp(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			log.warn(e.getMessage());
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A letter or underscore, then letters, digits and underscores.
	 */
	public static boolean isValidVarName(String name) {
		return name != null && name.matches("[A-Za-z_]\\w*");
	}

	/**
	 * The names of the variables that an expression reads, each once: the operands that are
	 * neither numbers nor quoted text.
	 */
	public static Vector<String> getVariableInUseFromExpr(String expr) {
		Vector<String> vars = new Vector<String>();
		for (String token : ExpressionParser.getSubexpressions(expr)) {
			if (isValidVarName(token) && !vars.contains(token)) {
				vars.add(token);
			}
		}
		return vars;
	}

	/**
	 * Puts quotation marks round a path that holds a space, so that a command line keeps it whole.
	 */
	public static String embracePathWithQuotationMarksIfNeeded(String path) {
		if (path != null && path.contains(" ") && !path.startsWith("\"")) {
			return "\"" + path + "\"";
		}
		return path;
	}
}
