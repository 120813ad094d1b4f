/*
 * Rounds doubles to a fixed number of decimals through their text and BigDecimal, and moves them
 * by hundredths according to their decimal digits. arrotondamentoDL70 rounds to two places, then
 * picks round5Down or round5Up from the hundredths digit; both of those read digits from the
 * value's decimal text and pass the offset to Utils.substract.
 */
package it.brasabex.utilslibrary;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

public class Precision {

	static double POSITIVE_ZERO = 0.0d;

	public static double round(double value, final int scale, final int roundingMode) {
		try {
			// "%f" writes six decimals in the default locale, and the comma swap lets BigDecimal
			// read it, so 2.345 becomes "2.345000" and then rounds half-up to 2.35.
			String dValL = String.format("%f", value).replace(",", ".");

			BigDecimal bd = new BigDecimal(dValL);
			bd = bd.setScale(scale, roundingMode);
			double d = Double.parseDouble(bd.toString());

			// -0.0 compares equal to 0.0, so a negative zero result is returned as positive zero.
			if (d == POSITIVE_ZERO)
				return POSITIVE_ZERO;
			else
				return d;
		} catch (NumberFormatException ex) {
			// NaN and infinities format as text that BigDecimal rejects; infinities are returned
			// as given and anything else as NaN.
			if (Double.isInfinite(value))
				return value;
			else
				return Double.NaN;
		}
	}

	public static double round5Down(double d) {
		try {
			String inS = String.valueOf(d);

			if (inS.contains(".")) {
				String[] res = inS.split("\\.");

				if (res[1].length() >= 2) {
					char[] cars = res[1].toCharArray();
					// Reads the second decimal digit of String.valueOf(d); text in exponent form
					// fails to parse here, and the swallowed exception leaves d unchanged.
					int val = Integer.parseInt(String.valueOf(cars[1]));

					if (val > 5) {
						double remPart = Double.parseDouble("0.0" + (val - 5));
						return round(Utils.substract(d, remPart), 2, BigDecimal.ROUND_HALF_UP);
					} else if (val < 5) {
						double remPart = Double.parseDouble("0.0" + val);

						d = round(Utils.substract(d, remPart), 2, BigDecimal.ROUND_HALF_UP);
					}

				}

			}
		} catch (Exception e) {}

		return d;
	}

	public static double round5Up(double d) {
		try {
			String inS = String.valueOf(d);

			if (inS.contains(".")) {
				String[] res = inS.split("\\.");

				if (res[1].length() >= 2) {
					char[] cars = res[1].toCharArray();

					int val = Integer.parseInt(String.valueOf(cars[0]));
					int val2 = Integer.parseInt(String.valueOf(cars[1]));

					double remPart = Double.parseDouble("0." + val + val2);

					DecimalFormat decimalFormat = new DecimalFormat("0.0");
					String pressed = decimalFormat.format(remPart);

					// A hundredths digit of 3 or 4 targets the 5 in the same tenth; other digits
					// target the value rounded to one decimal.
					double deci = Utils.zeroIfNullOrEmpty(((val2 == 3 || val2 == 4) ? ("0." + val + 5) : pressed));

					d = d + Utils.substract(deci, remPart);
				}
			}
		} catch (Exception e) {}

		return d;
	}

	public static double arrotondamentoDL70(double input) {
		try{
			double toreturn = Precision.round(input,2, BigDecimal.ROUND_HALF_UP);
			// The sign is stripped before splitting and restored with signum afterwards.
			if (toreturn % 1 != 0) {
				String[] spl = BigDecimal.valueOf(Math.abs(toreturn)).toPlainString().split("\\.");
				double segno = Math.signum(toreturn);
				String dopoDecimi = StringUtils.rightPad(spl[1],2,"0");
				String decimiCent = String.valueOf(dopoDecimi.charAt(1));
				int dec = Integer.parseInt(decimiCent);

				// Hundredths digits 6, 7, 1 and 2 go down, and 3, 4, 8 and 9 go up; 0 and 5 stay.
				// The values 0.01 and 0.02 skip the rounding for 1 and 2.
				switch (dec) {
					case 6:
					case 7:
						toreturn = segno * (Double.parseDouble(spl[0]) + Precision.round5Down(Double.parseDouble("0." + StringUtils.leftPad(spl[1], 2, "0"))));
						break;
					case 3:
					case 4:
					case 8:
					case 9:
						toreturn = segno * (Double.parseDouble(spl[0]) + Precision.round5Up(Double.parseDouble("0." + StringUtils.leftPad(spl[1], 2, "0"))));
						break;
					case 1:
					case 2:
						if(!(Integer.parseInt(spl[1]) < 10 && Integer.parseInt(spl[0])==0)){
							toreturn = segno * (Double.parseDouble(spl[0]) + Precision.round5Down(Double.parseDouble("0." + StringUtils.leftPad(spl[1], 2, "0"))));
						}
					default:
						break;
				}
			}
			return toreturn;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Any exception is printed and gives 0.0.
		return 0.0;
	}
}
