/*
 * Holds an expression's value, message and success flag, and converts the value on demand. A value
 * counts as a number if it is plain or has thousand separators. Numbers are parsed through double
 * into a BigDecimal. Booleans come from a Boolean value, from a nonzero number, or from a
 * non-empty string form.
 */
package com.testin.itestin.business.variable;

import com.testin.itestin.business.actions.utils.StepUtils;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class ExprResult {
	private Object value;
	private String message;
	private boolean success;
	
	public ExprResult()
	{
	}

	public ExprResult(Object value, String message, boolean success)
	{
		this.value = value;
		this.message = message;
		this.success = success;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}
	
	public boolean isBoolen()
	{
		return this.value instanceof Boolean;
	}
	
	/**
	 * The value is tested through its string form, so a null value is checked as the text "null".
	 */
	public boolean isNumber()
	{
		return StepUtils.isNumber(String.valueOf(getValue())) || ExpressionUtil.isNumberWithThounsandSeperator(String.valueOf(getValue()));
	}
    
	/**
	 * Parsing goes through Double, so precision is that of a double. It returns null when the
	 * value is not numeric.
	 */
	public BigDecimal getValueAsNumber()
	{
		if (isNumber())
			return BigDecimal.valueOf(Double.parseDouble(ExpressionUtil.removeThousandSeparator(getValueAsString())));
		return null;
	}
	
	public String getValueAsString()
	{	
		return String.valueOf(getValue());
	}
	
	public String getValueAsStringWithoutQuotationMark()
	{
		return ExpressionUtil.removeQuotationMark(String.valueOf(getValue()));
	}
	
	/**
	 * The checks run in order: Boolean, then number (0 gives false, 2.5 gives true), then
	 * non-empty string. A null value becomes "null", which is non-empty, so it gives true.
	 */
	public Boolean getValueAsBoolean()
	{
		if (isBoolen())
			return (Boolean)this.value;
		if (isNumber())
			return getValueAsNumber().compareTo(BigDecimal.ZERO) != 0;
		return StringUtils.isNotEmpty(getValueAsString());
	}

	@Override
	public String toString()
	{
		return String.format("status:%s  value:%s  message:%s ", success, value, message);
	}
	
	
}
