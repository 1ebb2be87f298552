/*
 * Builds the debug root's page list: a bare header entry, then two text pages whose rows are
 * rebuilt on every update(). One page lists the sound codes from the running activity's SndMng and
 * the other shows the native heap figures from UtilMng. Each TextPage clears its rows before
 * calling its own fill(), and clicking a row copies that row's text into the selector view.
 */
package debug;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import debug.Lib.AbstractDebugLayout;
import debug.Lib.AbstractDebugList;
import debug.Lib.TextListData;

import java.util.ArrayList;

import synorel.snd.SndMng;
import synorel.util.UtilMng;

/**
 * デバッグルートのページ(DebugRoot.mDebugList)。行0は一覧の見出し(DebugRootが選択不可にする)、
 * 以下はエンジン側の各部が出せる情報: サウンドコード(SndMng)、ネイティブヒープ(UtilMng)。
 */
final class DebugPages {
	static void addTo(ArrayList<AbstractDebugLayout> list, Context context) {
		AbstractDebugLayout head = new AbstractDebugLayout(context) { };
		head.setTitle("ページ");
		list.add(head);
		list.add(new TextPage(context, "サウンドコード") {
			@Override
			void fill() {
				SndMng snd = DebugRoot.getActivity().getSysMng().mcSoundMng;
				// If the activity has no sound manager yet, the loop runs over an empty array, so
				// the page shows no rows instead of failing.
				for (int code : snd == null ? new int[0] : snd.GetSoundCodeList()) mListView.add(new TextListData(String.valueOf(code), code));
			}
		});
		list.add(new TextPage(context, "ネイティブヒープ") {
			@Override
			void fill() {
				mListView.add(new TextListData("size " + UtilMng.getNativeHeapSize()));
				mListView.add(new TextListData("free " + UtilMng.getNativeHeapFreeSize()));
				mListView.add(new TextListData("allocated " + UtilMng.getNativeHeapAllocatedSize()));
			}
		});
	}

	/** 文字列の行の一覧。メニューを開くたびに作り直し、押した行をセレクタに出す */
	private abstract static class TextPage extends AbstractDebugList<TextListData> {
		TextPage(Context context, String title) {
			super(context);
			setTitle(title);
		}

		abstract void fill();

		@Override
		public void update() {
			// Clearing first keeps repeated opens of the menu from stacking duplicate rows.
			mListView.clear();
			fill();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSelectView.setText(mListView.getItem(position).text);
		}
	}
}
