/*
 * Holds one cheer message whose color and text size are resolved once in the constructor; start
 * makes it the panel's current message.
 */
package net.galrinia.gp.androidsdk.controller;

import android.graphics.Color;

import net.galrinia.gp.androidsdk.material.GPOuenPanel;

/**
 * おうえん広告のメッセージ（名前・本文・色・文字サイズ）
 */
public class GPOuenMessage {

	/** サイズ指定が無い時の文字サイズ(px) */
	private static final int DEFAULT_SIZE = 22;

	private final String _name;
	private final String _text;
	private final int _color;
	private final int _size;

	/**
	 * @param color	"#RRGGBB" / "RRGGBB" / 色名（空・不正は白）
	 * @param size	文字サイズ。1～9は段階（1 小 18px、2 中 22px、3 大 26px…）、10以上はpx、空・不正は22px
	 */
	public GPOuenMessage(String name, String text, String color, String size) {
		_name = (name == null) ? "" : name;
		_text = (text == null) ? "" : text;

		int c = Color.WHITE;
		if (color != null && color.trim().length() > 0) {
			String s = color.trim();
			// Bare 6 or 8 hex digits get a leading "#" so Color.parseColor accepts them, e.g.
			// "FF0000" becomes red; other strings go to parseColor as given.
			if (s.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) s = "#" + s;
			try {
				c = Color.parseColor(s);
			} catch (IllegalArgumentException e) {
				c = Color.WHITE;
			}
		}
		_color = c;

		int textSize = DEFAULT_SIZE;
		try {
			// A null size throws NullPointerException, which is caught as a RuntimeException, so
			// it also gives 22px.
			int v = Integer.parseInt(size.trim());
			// A level v maps to 14 + 4v, e.g. 3 gives 26px; 0 or a negative value keeps 22px.
			if (v >= 10) textSize = v;
			else if (v > 0) textSize = 14 + v * 4;
		} catch (RuntimeException e) {
			textSize = DEFAULT_SIZE;
		}
		_size = textSize;
	}

	public String getName() { return _name; }
	public String getText() { return _text; }
	public int getColor() { return _color; }
	public int getSize() { return _size; }

	/**
	 * このメッセージをおうえんパネルの表示中メッセージにする
	 */
	public void start() {
		GPOuenPanel.setMessage(this);
	}
}
