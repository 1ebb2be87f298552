/*
 * Configures a bare dialog with no title bar and a transparent window background, so only the
 * content's own background shows. Both touching outside it and the back key are prevented from
 * closing it.
 */
package net.galrinia.gp.androidsdk.material;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import net.galrinia.gp.androidsdk.GPActivity;

/**
 * SDK の画像ダイアログ. タイトルバーと枠を持たず、内容の背景画像だけを表示する.
 * 外側のタップでも戻るキーでも閉じない(ボタンで閉じる).
 */
public class GPCustomDialog extends Dialog {

	public GPCustomDialog(GPActivity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
}
