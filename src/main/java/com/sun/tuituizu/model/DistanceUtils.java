/*
 * Turns a distance string in kilometres into display text. Values above 1 become kilometres with
 * two decimals, and others become whole metres, truncated. For example, "3.5" gives "3.50公里" and
 * "0.4567" gives "456米".
 */
package com.sun.tuituizu.model;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DistanceUtils {
	public static String format(String distance){
		String dis = "";
		String pattern = "[0-9]*(\\.)[0-9]*";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(distance);
		// Input with no decimal point, such as "5", returns "".
		if(m.find()){
			pattern = "\\.*[a-zA-Z]+\\.*";
			Pattern ptn = Pattern.compile(pattern);
			Matcher matcher = ptn.matcher(distance);
			if (matcher.find()) {
				//包含字母
				float f_str =Float.valueOf(distance);
				if (f_str > 1)
				{
					DecimalFormat fnum  = new DecimalFormat("#0.00公里");
					dis = fnum.format(f_str).toString();
				}else {
					dis = String.format("%d米", (int)(f_str*1000));
				}
			} else
			{
				double d_str = Double.parseDouble(distance); 
				if (d_str > 1)
				{
					DecimalFormat fnum  = new DecimalFormat("#0.00公里");
					dis = fnum.format(d_str).toString();
				}else {
					dis = String.format("%d米", (int)(d_str*1000));
				}
			}
		}
		return dis;
	}
}
