/*
 * Defines the six add-on item indices, the product ID for each index, and the per-item owned flags
 * that Addon fills and native code reads.
 */
package util;

public class AddonID {
	static final Integer ITEM_ADDFUNC1 = Integer.valueOf(0);
	// 追加機能
	static final Integer ITEM_ADDFUNC2 = Integer.valueOf(1);
	// セーブパック
	static final Integer ITEM_SAVEPACK = Integer.valueOf(2);
	// コース
	static final Integer ITEM_ROUNDPACK = Integer.valueOf(3);
	static final Integer ITEM_ADDMODEPACK = Integer.valueOf(4);
	static final Integer ITEM_STVALUEPACK = Integer.valueOf(5);
	/**
	 * Sizes both arrays and bounds every item loop in Addon.
	 */
	static final Integer ITEM_MAX = Integer.valueOf(6);
	

	// ITEM ID

	static final String item_ID[] = new String[ITEM_MAX];
	static {
		item_ID[ITEM_ADDFUNC1] = "net.galrinia.puof.functin1pack";
		item_ID[ITEM_ADDFUNC2] = "net.galrinia.puof.functin2pack";
		item_ID[ITEM_SAVEPACK] = "net.galrinia.puof.savepack"; // セーブパック
		item_ID[ITEM_ROUNDPACK] = "net.galrinia.puof.roundpack"; // コースパック
		item_ID[ITEM_ADDMODEPACK] = "net.galrinia.puof.addmodepack";
        item_ID[ITEM_STVALUEPACK] = "net.galrinia.puof.valuepack"; // 変動パック
	}

	// 機能制限フラグ
	// 0 未購入
	// 0 以外 購入済み
	public static int addon_val_purchased[] = new int[ITEM_MAX]; // 0:未購入 1:購入済
	static {
		addon_val_purchased[AddonID.ITEM_ADDFUNC1] = 0;
		addon_val_purchased[AddonID.ITEM_ADDFUNC2] = 0;
		addon_val_purchased[AddonID.ITEM_SAVEPACK] = 0;
		addon_val_purchased[AddonID.ITEM_ROUNDPACK] = 0;
	}

}
