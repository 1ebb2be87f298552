/*
 * Builds SDK dialogs as a vertical LinearLayout with an optional title view, an optional white
 * message and an optional content view, shown in a GPCustomDialog. Each createDialog overload
 * builds its own kind of title and passes it to build. Every size is a fixed pixel value times
 * screen width / 750, so a 1080-px-wide screen gets rate 1.44. The context must be a GPActivity
 * because build casts it.
 */
package net.galrinia.gp.androidsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.R;
import net.galrinia.gp.androidsdk.material.GPCustomDialog;

/**
 * タイトル・メッセージ・内容ビューからなる SDK のダイアログを作る.
 * 寸法は画面幅 750 を基準に拡大する.
 */
public class GPDialogViewUtil {

	/** タイトル画像(R.drawable)のダイアログ. */
	public static Dialog createDialog(Context context, int titleImageResId, String message, View content) {
		ImageView title = new ImageView(context);
		title.setImageResource(titleImageResId);
		title.setAdjustViewBounds(true);
		return build(context, title, message, content);
	}

	/** タイトル文字列のダイアログ(空ならタイトルなし). */
	public static Dialog createDialog(Context context, String title, String message, View content) {
		TextView titleView = null;
		if (title != null && title.length() > 0) {
			titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
			// At rate 1.44 the title text is 36 × 1.44 = 51.84 px.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * rate(context));
			titleView.setGravity(Gravity.CENTER);
		}
		return build(context, titleView, message, content);
	}

	private static float rate(Context context) {
		// Example: a 1500-px-wide screen gives 2.0, and a 750-px-wide screen gives 1.0.
		return context.getResources().getDisplayMetrics().widthPixels / 750f;
	}

	private static Dialog build(Context context, View title, String message, View content) {
		float rate = rate(context);
		// At rate 1.44 this is 28.8, truncated to 28 px.
		int pad = (int)(20 * rate);

		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundResource(R.drawable.gpsdk_14_000);
		body.setPadding(pad, pad, pad, pad);
		// The minimum width is 700/750 of the screen width, for example 1008 px on a 1080-px-wide
		// screen.
		body.setMinimumWidth((int)(700 * rate));

		if (title != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			body.addView(title, lp);
		}
		if (message != null && message.length() > 0) {
			TextView msg = new TextView(context);
			msg.setText(message);
			msg.setTextColor(Color.WHITE);
			msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * rate);
			// Half padding on the sides and full padding above and below; at pad 28 that is 14 and
			// 28.
			msg.setPadding(pad / 2, pad, pad / 2, pad);
			body.addView(msg);
		}
		if (content != null) {
			// A view can have only one parent, so a content view that is still attached elsewhere
			// is detached first; otherwise addView would throw.
			if (content.getParent() instanceof ViewGroup) ((ViewGroup)content.getParent()).removeView(content);
			body.addView(content);
		}

		// Throws ClassCastException if the context is not a GPActivity, for example an application
		// context.
		Dialog dialog = new GPCustomDialog((GPActivity)context);
		dialog.setContentView(body);
		return dialog;
	}
}
