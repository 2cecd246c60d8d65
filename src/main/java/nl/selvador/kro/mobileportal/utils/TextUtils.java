package nl.selvador.kro.mobileportal.utils;

import java.text.DecimalFormat;

public class TextUtils {
	public static String makePriceString(final double price) {
		// Always prints two decimals in the default locale's format, for example 3.5 as "3.50".
		DecimalFormat df = new DecimalFormat("##.00");
		return df.format(price);
	}
}
