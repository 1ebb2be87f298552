/*
 * Parses a server date string with a formatter the caller supplies. It locks on that formatter so
 * threads sharing one instance parse one at a time, and null or empty input returns null instead
 * of reaching parse.
 */
package net.galrinia.gp.androidsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日付ユーティリティ
 */
public class GPDateUtil {

	/**
	 * サーバの日時文字列を Date にする。null か空文字は「期限なし」として null を返す。
	 */
	public static Date getDate(String dateString, SimpleDateFormat formatter) throws ParseException {
		if (dateString == null || dateString.length() == 0) return null;
		// SimpleDateFormat はスレッドセーフではない
		synchronized (formatter) {
			return formatter.parse(dateString);
		}
	}
}
