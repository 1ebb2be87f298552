/*
 * Comparator that ranks items by a fixed table of type codes and breaks ties by type, expiry and
 * id.
 */
package net.galrinia.gp.androidsdk.controller;

import java.util.Comparator;

/**
 * アイテムをパネルの並び順に並べる
 * 設定 → ボーナスカット → オート → ブレイク・覚醒 → 天皇 → その他（リーチカット・モーニング・1302/1303・レートアップ）。
 * 同じ枠の中はパネルで優先される種別が先、同じ種別は期限の早い順、ID順。
 */
public class GPItemComparator implements Comparator<GPItem> {

	/**
	 * An item's rank is its index here; unlisted types all share rank ORDER.length and sort after
	 * every listed type.
	 */
	private static final int[] ORDER = {
		1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009,
		105, 1100,
		107, 1102, 106, 1101,
		1401, 108, 1103,
		109, 1400,
		1201, 1301, 1302, 1303,
	};

	private static int rank(GPItem item) {
		int t = item.getItemType();
		for (int i = 0; i < ORDER.length; i++) {
			if (ORDER[i] == t) return i;
		}
		return ORDER.length;
	}

	@Override
	public int compare(GPItem a, GPItem b) {
		int c = Integer.compare(rank(a), rank(b));
		// Listed codes are unique, so a rank tie means the same type or two unlisted types, which
		// this orders by code.
		if (c == 0) c = Integer.compare(a.getItemType(), b.getItemType());
		if (c == 0) {
			// 期限のあるものを先に、早い順
			long la = a.hasLimitTime() ? a.getLimitTime().getTime() : Long.MAX_VALUE;
			// Undated items use Long.MAX_VALUE and so sort after dated ones; two undated items tie
			// and fall through to the id compare.
			long lb = b.hasLimitTime() ? b.getLimitTime().getTime() : Long.MAX_VALUE;
			c = Long.compare(la, lb);
		}
		if (c == 0) c = Integer.compare(a.getItemId(), b.getItemId());
		return c;
	}
}
