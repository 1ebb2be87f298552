/*
 * Holds at most one cheer message in shared static state and draws it as two lines on a canvas.
 * setMessage swaps the message and asks the data panel view, when one exists, to redraw, and draw
 * paints it.
 */
package net.galrinia.gp.androidsdk.material;

import android.graphics.Canvas;
import android.graphics.Paint;

import net.galrinia.gp.androidsdk.controller.GPOuenMessage;

/**
 * おうえん広告パネル（表示中のおうえんメッセージを描く）
 */
public class GPOuenPanel {

	private static final int MARGIN = 8;

	/** 表示中のメッセージ（無ければnull） */
	private static volatile GPOuenMessage _current;

	/**
	 * 表示するメッセージを設定し、データパネルを描き直す（GPOuenMessage.start()から）
	 */
	public static void setMessage(GPOuenMessage msg) {
		_current = msg;
		GPDatapanelView view = GPDatapanelView.getInstance();
		if (view != null) view.panelUpDate();
	}

	/**
	 * 表示中のメッセージを canvas の左上に描く（1行目 名前（太字）、2行目 本文）
	 */
	public static void draw(Canvas c, Paint p) {
		// The volatile field is read once, so a message set during drawing cannot mix one
		// message's name with another's text.
		GPOuenMessage m = _current;
		if (m == null) return;

		// The paint is shared, so its color, size and bold flag are saved here and restored at the
		// end.
		int color = p.getColor();
		float size = p.getTextSize();
		boolean bold = p.isFakeBoldText();

		p.setColor(m.getColor());
		p.setTextSize(m.getSize());
		p.setFakeBoldText(true);
		c.drawText(m.getName(), MARGIN, MARGIN + m.getSize(), p);
		p.setFakeBoldText(false);
		c.drawText(m.getText(), MARGIN, MARGIN * 2 + m.getSize() * 2, p);

		p.setColor(color);
		p.setTextSize(size);
		p.setFakeBoldText(bold);
	}
}
