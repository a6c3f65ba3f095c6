/*
 * Provides the open and remove context menu for a file or folder item on the desktop. The owner
 * calls createMenu with the item to bind it and build two rows, showMenu to place the container
 * and getMenu to attach it. Each tap dispatches by tag in onClick, then hideMenu empties the rows
 * for the next build. context, viewItem and removeItem are protected, so a subclass can reuse or
 * replace the remove step.
 */
package desktop.Menus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.model.Attributes;

import desktop.DB.ViewItemDB;
import desktop.Entity.MenuItem;
import desktop.Entity.ViewItem;

import java.util.ArrayList;

public class FileFolderContextMenu implements View.OnClickListener {
	private LinearLayout menu;
	private ImageView infoBtn;
	private View viewContainer;
	private TextView titleTv;
	protected Context context;
	protected ViewItem viewItem;

	public FileFolderContextMenu(Context c) {
		context = c;
		viewContainer = View.inflate(context, R.layout.contex_menu, null);
		menu = (LinearLayout) viewContainer.findViewById(R.id.menu_container);
		infoBtn = (ImageView) viewContainer.findViewById(R.id.item_info);
		titleTv = (TextView) viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		// Tag -1 marks the info button; rows receive 0 and 1, so onClick can tell them apart.
		infoBtn.setTag(-1);

		menu.removeAllViews();
	}

	/**
	 * Requires the context to be a MainActivity. Passes the directory icon, false for both boolean
	 * arguments and an empty second argument.
	 */
	private void openItem() {
		((MainActivity) context).onItemClickListener(new Attributes(viewItem.label, false, R.drawable.dir_icon, viewItem.pkg, false), "");
	}

	protected void removeItem() {

		// Deletes the database row, then blanks the ViewItem in place as AppEmpty and releases its
		// icon, nulling it so nothing reuses the recycled one.
		ViewItemDB.deleteItem(viewItem);
		viewItem.type = "AppEmpty";
		if (viewItem.icon != null) {
			viewItem.icon.recycle();
			viewItem.icon = null;
		}
	}

	public void createMenu(ViewItem i) {
		viewItem = i;
		titleTv.setText(R.string.systemMenu);

		ArrayList<MenuItem> data = new ArrayList<MenuItem>();
		int[] icons = new int[] { R.drawable.folder_icon, R.drawable.remove };
		for (int j = 0; j < 2; j++) {
			MenuItem item = new MenuItem();

			if (j == 0) {
				item.label = context.getString(R.string.open);
				item.icon = icons[j];
			} else if (j == 1) {
				item.label = context.getString(R.string.remove);
				item.icon = icons[j];
			}
			data.add(item);
		}

		for (int j = 0; j < data.size(); j++) {
			View container = null;
			LayoutInflater li = LayoutInflater.from(context);
			// With two entries, row 0 gets menu_item and row 1 gets the last_desktop_menu_item
			// layout, whose divider is then hidden.
			if (j < data.size() - 1) {
				container = li.inflate(R.layout.menu_item, null, false);
			} else {
				container = li.inflate(R.layout.last_desktop_menu_item, null, false);
			}

			((TextView) container.findViewById(R.id.item_text)).setText(data.get(j).label);
			View v = container.findViewById(R.id.item_image);
			v.setBackgroundResource(data.get(j).icon);

			menu.addView(container);

			if (j == data.size() - 1) {
				View v1 = container.findViewById(R.id.item_divider);
				v1.setVisibility(View.INVISIBLE);
			}

			container.setTag(j);
			container.setOnClickListener(this);

		}
	}

	public View getMenu() {
		return viewContainer;
	}

	public void hideMenu() {
		menu.removeAllViews();
		viewContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The tag is unboxed as Integer, so every view wired to this listener needs an int tag.
		if ((Integer) (v.getTag()) != -1) {
			switch ((Integer) (v.getTag())) {
			case 0:
				openItem();
				break;
			case 1:
				removeItem();
				break;
			}
		} else {
			startInfoActivity();
		}

		hideMenu();
	}

	public void showMenu(int _x, int _y) {
		viewContainer.setVisibility(View.VISIBLE);
		viewContainer.setX(_x);
		viewContainer.setY(_y);
	}

	public void startInfoActivity() {
		Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
	}

}
