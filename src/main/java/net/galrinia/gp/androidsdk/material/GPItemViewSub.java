/*
 * Builds the item popup, registers it with GPItemView, and asks the controller for the
 * carried-item list; a successful response sets _loaded and calls fill, which makes one button per
 * item from GPPlayStorage. Tapping a row sends a use request and closes at once, while the close
 * button closes without using anything. _list also works as an open flag: onPopupDestroy nulls it
 * so late responses and fill calls are dropped. _closing lets only the first close or use through.
 */
package net.galrinia.gp.androidsdk.material;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPItem;
import net.galrinia.gp.androidsdk.network.GPNetworkListenerIF;
import net.galrinia.gp.androidsdk.network.GPNetworkRequest;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;

/**
 * アイテムポップアップ：所持アイテム（3001）を一覧し、タップしたアイテムを1つ使用（3002）して閉じる。
 * 閉じても遊技は再開しない（GPSimulatorSceneBase.closePopup）。
 */
public class GPItemViewSub implements GPPopupLayerIF {

	private final Context _context;
	private GPActivity _activity;
	/** 行を並べるレイアウト（閉じたらnull） */
	private LinearLayout _list;
	private TextView _msg;
	/** 所持アイテムリストを受信済みか */
	private boolean _loaded;
	/** 使用・閉じる操作済み（二重タップ防止） */
	private boolean _closing;

	public GPItemViewSub(Context context) {
		_context = context;
	}

	@Override
	public View onPopupCreate(GPActivity activity) {
		_activity = activity;
		// Converts 12 dp to pixels; for example, density 3 gives 36 px.
		int pad = (int)(12 * activity.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(_context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xE0000000);
		root.setPadding(pad, pad, pad, pad);
		// 下の遊技画面へタッチを通さない
		root.setClickable(true);

		TextView title = new TextView(_context);
		title.setText("所持アイテム");
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		root.addView(title);

		_msg = new TextView(_context);
		_msg.setText("読み込み中…");
		_msg.setTextColor(Color.LTGRAY);
		_msg.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(_msg);

		ScrollView scroll = new ScrollView(_context);
		_list = new LinearLayout(_context);
		_list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(_list);
		// Zero height with weight 1 gives the scroll area whatever height is left between the
		// messages and the close button.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		Button close = new Button(_context);
		close.setText("閉じる");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(close);

		// Registers before requesting so that panelUpDate calls during loading reach this popup;
		// fill ignores them until the list has arrived.
		GPItemView.open(this);

		// 所持アイテムリストを要求し、受信したら行を作る
		activity.getController().requestTransCarryItemList(new GPNetworkListenerIF() {
			@Override
			public boolean onResponse(GPNetworkRequest request) {
				if (_list == null) return true;	// 受信前に閉じた
				if (request.isSuccess()) {
					_loaded = true;
					// Rows are built only after a successful response.
					fill();
				} else {
					_msg.setText("アイテムリストを取得できませんでした");
				}
				return true;
			}
		});
		return root;
	}

	@Override
	public void onPopupDestroy(GPActivity activity) {
		GPItemView.close(this);
		_list = null;
	}

	/**
	 * 所持アイテムの行をGPPlayStorageから作り直す（メインスレッド）
	 */
	void fill() {
		// Does nothing after the popup is destroyed or before the item list has been received.
		if (_list == null || !_loaded) return;
		// Rows are rebuilt from scratch, so repeated calls never duplicate them.
		_list.removeAllViews();

		List<GPItem> items = GPPlayStorage.getIns().getCarryItemList();
		int n = 0;
		if (items != null) {
			for (final GPItem item : items) {
				Button row = new Button(_context);
				row.setAllCaps(false);
				String text = item.getName() + "  ×" + item.getAmount();
				if (item.getDetail().length() > 0) text += "\n" + item.getDetail();
				row.setText(text);
				// Items with a zero amount stay listed but cannot be tapped.
				row.setEnabled(item.getAmount() > 0);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						use(item);
					}
				});
				_list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				n++;
			}
		}
		// A null item list counts as empty.
		_msg.setText(n == 0 ? "所持アイテムはありません" : "タップしたアイテムを1つ使用します");
	}

	/**
	 * アイテムを1つ使用して閉じる（使用結果はコントローラが反映する）
	 */
	private void use(GPItem item) {
		// Once a use or close has happened, further taps are ignored.
		if (_closing) return;
		final GPActivity activity = _activity;
		// The response may come after the popup has closed, so it uses only the captured activity
		// and shows a toast just on failure.
		activity.getController().requestTransUseItem(item, new GPNetworkListenerIF() {
			@Override
			public boolean onResponse(GPNetworkRequest request) {
				if (!request.isSuccess()) {
					Toast.makeText(activity, "アイテムを使用できませんでした", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		// The popup closes without waiting for the use response.
		close();
	}

	private void close() {
		if (_closing) return;
		// The flag is set before closePopup so any call that re-enters here returns at once.
		_closing = true;
		((GPSimulatorSceneBase)_activity.getScene()).closePopup();
	}
}
