/*
 * Builds and handles a small floating context menu with two actions, open and remove, for one
 * desktop item. The caller fills it with createMenu for an item, places it with showMenu and
 * attaches the view from getMenu. Any click runs the matching action, then hideMenu clears the
 * rows, so the next createMenu starts from an empty list. Removing also stores the item's package
 * in the default shared preferences before deleting it from the database.
 */
package desktop.Menus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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

public class AdAppContextMenu implements View.OnClickListener {
	private LinearLayout menu;
	private ImageView infoBtn;
	private View viewContainer;
	private TextView titleTv;
	private Context context;
	private ViewItem viewItem;

	public AdAppContextMenu(Context c) {
		context = c;
		viewContainer = View.inflate(context, R.layout.contex_menu, null);
		menu = (LinearLayout) viewContainer.findViewById(R.id.menu_container);
		infoBtn = (ImageView) viewContainer.findViewById(R.id.item_info);
		titleTv = (TextView) viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		// The info button is tagged -1 so onClick can tell it apart from the rows, which get tags
		// 0 and up.
		infoBtn.setTag(-1);

		menu.removeAllViews();
	}

	/**
	 * Requires the context to be a MainActivity, or the cast fails. Passes the item's time along
	 * with its label and package.
	 */
	private void openItem() {
		((MainActivity) context).onItemClickListener(new Attributes(viewItem.label, true, R.drawable.transparent, viewItem.pkg, false), viewItem.time);
	}

	private void removeItem() {
		// Remember the removed promotion app
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = p.edit();
		e.putString("promotionAppPkg", viewItem.pkg);
		e.apply();

		ViewItemDB.deleteItem(viewItem);
		// Marking the slot AppEmpty and nulling the icon after recycling it leaves the ViewItem in
		// place but blank, so nothing later reads the released icon.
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
			} else {
				item.label = context.getString(R.string.remove);
				item.icon = icons[j];
			}
			data.add(item);
		}

		for (int j = 0; j < data.size(); j++) {
			View container = null;
			LayoutInflater li = LayoutInflater.from(context);
			// Every row but the last uses menu_item; with two entries, j = 0 gets menu_item and j
			// = 1 gets last_desktop_menu_item.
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
				// INVISIBLE rather than GONE hides the last divider while keeping its space.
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
		// The tag is cast to Integer, so every view wired to this listener must carry an int tag.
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
