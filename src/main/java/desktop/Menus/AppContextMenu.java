/*
 * Shows a floating context menu for a desktop app, titled with the app's label and offering open,
 * remove and uninstall. createMenu binds the ViewItem and builds one row per action, and showMenu
 * positions the container. onClick then dispatches on the clicked view's tag before hideMenu
 * clears the rows. A tap on the main area (tag -1) instead opens the system app-details screen for
 * the item's package. Removing notifies the listener passed to the constructor so the owner can
 * react.
 */
package desktop.Menus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.model.Attributes;

import desktop.DB.ViewItemDB;
import desktop.Entity.MenuItem;
import desktop.Entity.ViewItem;
import desktop.Interfaces.OnViewItemClickListener;

import java.util.ArrayList;

public class AppContextMenu implements View.OnClickListener {
	private LinearLayout menu;
	private View viewContainer;
	private TextView titleTv;
	private Context context;
	private ViewItem viewItem;
	private OnViewItemClickListener onViewItemClickListener;

	public AppContextMenu(Context c, OnViewItemClickListener onViewItemClickListener) {
		context = c;
		this.onViewItemClickListener = onViewItemClickListener;
		viewContainer = View.inflate(context, R.layout.contex_menu, null);
		menu = (LinearLayout) viewContainer.findViewById(R.id.menu_container);
		LinearLayout main = (LinearLayout) viewContainer.findViewById(R.id.ll_main);
		titleTv = (TextView) viewContainer.findViewById(R.id.item_lable);

		main.setOnClickListener(this);
		// Tag -1 marks ll_main, so onClick sends its clicks to the app-details screen rather than
		// to a row action.
		main.setTag(-1);
		menu.removeAllViews();
	}

	private ArrayList<MenuItem> getAppMenu() {
		ArrayList<MenuItem> data = new ArrayList<MenuItem>();
		// Icons are indexed in step with the labels below; the loop bound of 3 must match this
		// array's length, or icons[j] throws.
		int[] icons = new int[] { R.drawable.folder_icon, R.drawable.remove, R.drawable.uninstall };
		for (int j = 0; j < 3; j++) {
			MenuItem item = new MenuItem();
			if (j == 0) {
				item.label = context.getString(R.string.open);
				item.icon = icons[j];
			} else if (j == 1) {
				item.label = context.getString(R.string.remove);
				item.icon = icons[j];
			} else if (j == 2) {
				item.label = context.getString(R.string.uninstall);
				item.icon = icons[j];
			}
			data.add(item);
		}
		return data;
	}

	/**
	 * Requires the context to be a MainActivity. Passes an empty string as the second argument
	 * rather than the item's time.
	 */
	private void open() {
		((MainActivity) context).onItemClickListener(new Attributes(viewItem.label, true, R.drawable.transparent, viewItem.pkg, false), "");
	}

	private void removeItem() {
		ViewItemDB.deleteItem(viewItem);
		viewItem.type = "AppEmpty";
		if (viewItem.icon != null) {
			viewItem.icon.recycle();
			viewItem.icon = null;
		}

		// Notifies the owner only after the database row is gone and the item is blanked, with
		// both arguments 0.
		onViewItemClickListener.onItemClick(0, 0);
	}

	private void startInfoActivity(String pkg) {
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start from any Context, not only an
		// Activity. The data URI is "package:" followed by the package name.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse("package:" + pkg);
		intent.setData(uri);
		context.startActivity(intent);
	}

	/**
	 * Stores the package on the activity before asking it to uninstall, so the field is already
	 * set when uninstallApp runs.
	 */
	private void unInstallApp() {
		((MainActivity) context).appToBeDeletedPkg = viewItem.pkg;
		((MainActivity) context).uninstallApp(viewItem.pkg);

	}

	public void createMenu(ViewItem i) {
		viewItem = i;
		titleTv.setText(viewItem.label);

		ArrayList<MenuItem> data = getAppMenu();
		for (int j = 0; j < data.size(); j++) {
			View container = null;
			LayoutInflater li = LayoutInflater.from(context);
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
		if ((Integer) (v.getTag()) != -1) {
			switch ((Integer) (v.getTag())) {
			case 0:
				open();
				break;
			case 1:
				removeItem();
				break;
			case 2:
				unInstallApp();
				break;
			}
		} else {

			// viewItem is set only by createMenu, so this path needs createMenu to have run first.
			startInfoActivity(viewItem.pkg);
		}

		hideMenu();
	}

	public void showMenu(int _x, int _y) {
		viewContainer.setVisibility(View.VISIBLE);
		viewContainer.setX(_x);
		viewContainer.setY(_y);

	}
}
