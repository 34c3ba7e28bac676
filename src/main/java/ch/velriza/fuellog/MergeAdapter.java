package ch.velriza.fuellog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows, in the order they were added, single views and the rows of other adapters as one list.
 * Added views are not clickable; rows of an added adapter keep that adapter's item ids.
 */
public class MergeAdapter extends BaseAdapter {

	/** A piece is either a view (adapter null) or an adapter (view null). */
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();

	public void addView(View view) {
		views.add(view);
		adapters.add(null);
	}

	public void addAdapter(ListAdapter adapter) {
		views.add(null);
		adapters.add(adapter);
	}

	private int pieceSize(int piece) {
		return adapters.get(piece) == null ? 1 : adapters.get(piece).getCount();
	}

	/** Returns the piece holding the position and turns the position into one inside it. */
	private int findPiece(int[] position) {
		int piece = 0;
		while (position[0] >= pieceSize(piece)) {
			position[0] -= pieceSize(piece);
			piece++;
		}
		return piece;
	}

	public int getCount() {
		int count = 0;
		for (int piece = 0; piece < views.size(); piece++) {
			count += pieceSize(piece);
		}
		return count;
	}

	public Object getItem(int position) {
		int[] inner = {position};
		int piece = findPiece(inner);
		return adapters.get(piece) == null ? views.get(piece) : adapters.get(piece).getItem(inner[0]);
	}

	public long getItemId(int position) {
		int[] inner = {position};
		int piece = findPiece(inner);
		return adapters.get(piece) == null ? position : adapters.get(piece).getItemId(inner[0]);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] inner = {position};
		int piece = findPiece(inner);
		if (adapters.get(piece) == null) {
			return views.get(piece);
		}
		return adapters.get(piece).getView(inner[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (ListAdapter adapter : adapters) {
			if (adapter != null) {
				count += adapter.getViewTypeCount();
			}
		}
		return count;
	}

	/** Added views are never recycled; each adapter gets its own range of view types. */
	@Override
	public int getItemViewType(int position) {
		int[] inner = {position};
		int piece = findPiece(inner);
		if (adapters.get(piece) == null) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		int offset = 0;
		for (int i = 0; i < piece; i++) {
			if (adapters.get(i) != null) {
				offset += adapters.get(i).getViewTypeCount();
			}
		}
		int type = adapters.get(piece).getItemViewType(inner[0]);
		return type < 0 ? type : offset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] inner = {position};
		int piece = findPiece(inner);
		return adapters.get(piece) != null && adapters.get(piece).isEnabled(inner[0]);
	}
}
