package com.bradalor.android.wiki.logic;

import android.content.Context;

/**
 * The exchange-rate keypad's amount: digits, one decimal point, backspace and clear. The integer
 * part takes at most integerBitLength digits and has no leading zero.
 */
public class Calculator {

	private final StringBuilder expression = new StringBuilder();
	private int integerBitLength = Integer.MAX_VALUE;

	public Calculator(Context context) {
	}

	public void setIntegerBitLength(int integerBitLength) {
		this.integerBitLength = integerBitLength;
	}

	public void selectDigit(int digit) {
		int dot = expression.indexOf(".");
		if (dot < 0) {
			// A lone "0" is dropped before a digit, so "0" then 7 gives "7", never "07".
			if (expression.toString().equals("0")) {
				expression.setLength(0);
			}
			// The limit counts integer digits only: with 3, "123" ignores 4, but "123." takes any
			// number of decimals.
			if (expression.length() >= integerBitLength) {
				return;
			}
		}
		expression.append(digit);
	}

	public void selectDecimal() {
		if (expression.indexOf(".") < 0) {
			// A point typed first becomes "0.".
			if (expression.length() == 0) {
				expression.append('0');
			}
			expression.append('.');
		}
	}

	public void selectRightArrow() {
		if (expression.length() > 0) {
			expression.setLength(expression.length() - 1);
		}
	}

	public void selectAc() {
		expression.setLength(0);
	}

	public String getExpression() {
		return expression.toString();
	}
}
