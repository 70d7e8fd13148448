package com.bradalor.android.utils;

import android.content.Context;

import java.util.Currency;

public class CurrencyUtils {

	/**
	 * The symbol of an ISO 4217 code in the context's locale, e.g. "CNY" gives "CN¥" or "¥"; an
	 * unknown code is shown as it is, a missing one as nothing.
	 */
	public static String getCurrencyShortname(Context context, String currencyCode) {
		if (StringUtils.isEmpty(currencyCode)) {
			return "";
		}
		try {
			// Upper-cased first because Currency.getInstance rejects lower-case codes with
			// IllegalArgumentException.
			return Currency.getInstance(currencyCode.toUpperCase()).getSymbol(
					context.getResources().getConfiguration().locale);
		} catch (IllegalArgumentException e) {
			return currencyCode;
		}
	}
}
