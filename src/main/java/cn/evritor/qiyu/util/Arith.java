package cn.evritor.qiyu.util;

import java.math.BigDecimal;

/**
 * Decimal arithmetic on doubles, free of binary rounding noise (0.1 + 0.2 gives 0.3). A division
 * by zero, and any sum with Infinity or NaN, gives what plain double arithmetic gives.
 */
public class Arith {

	/** Scale of div when none is given. */
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		if (!finite(v1, v2)) {
			return v1 + v2;
		}
		return decimal(v1).add(decimal(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		if (!finite(v1, v2)) {
			return v1 - v2;
		}
		return decimal(v1).subtract(decimal(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		if (!finite(v1, v2)) {
			return v1 * v2;
		}
		return decimal(v1).multiply(decimal(v2)).doubleValue();
	}

	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/** Rounded half up to scale decimals. */
	public static double div(double v1, double v2, int scale) {
		if (v2 == 0 || !finite(v1, v2)) {
			return v1 / v2;
		}
		return decimal(v1).divide(decimal(v2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** Rounded half up to scale decimals. */
	public static double round(double v, int scale) {
		if (!finite(v, 0)) {
			return v;
		}
		return decimal(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static boolean finite(double v1, double v2) {
		return !Double.isNaN(v1) && !Double.isInfinite(v1) && !Double.isNaN(v2) && !Double.isInfinite(v2);
	}

	private static BigDecimal decimal(double v) {
		return new BigDecimal(Double.toString(v));
	}
}
