/*
 * Wraps the raw morning string and parses its leading run of digits once, at construction.
 */
package net.galrinia.gp.androidsdk.controller;

/**
 * サーバから受け取るモーニングパラメータ（morning_param）
 * 文字列をそのまま保持し、エンジンへ渡す数値を取り出す。
 */
public class GPMorningParam {

	private final String _param;
	private final int _value;

	public GPMorningParam(String morningParamString) {
		_param = (morningParamString == null) ? "" : morningParamString.trim();
		// 先頭の数字部分を値とする（空・数字なしは0: モーニング無し）
		int i = 0;
		while (i < _param.length() && Character.isDigit(_param.charAt(i))) i++;
		int v = 0;
		try {
			// Example: " 12abc" trims to "12abc" and gives 12; a digit run too long for int throws
			// and falls back to 0.
			if (i > 0) v = Integer.parseInt(_param.substring(0, i));
		} catch (NumberFormatException e) {
			v = 0;
		}
		_value = v;
	}

	/** エンジンへ渡すモーニングの値 */
	public int getValue() { return _value; }

	@Override
	public String toString() { return _param; }
}
