package desktop.Menus;

import android.content.Context;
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
import com.calroro.w10launcher.util.Constants;

import desktop.CustomViews.DesktopView;
import desktop.DB.ViewItemDB;
import desktop.Entity.MenuItem;
import desktop.Entity.ViewItem;

import java.util.ArrayList;

/**
 * Context menu for a system icon (This PC, User, Recycle Bin, Network), with Open and Remove rows.
 * Remove also clears the icon's "is...ShortcutPresent" flag, which DesktopIconsDialog reads.
 */
public class SystemContextMenu implements View.OnClickListener {
	private LinearLayout menu;
	private ImageView infoBtn;
	private View viewContainer;
	private TextView titleTv;
	private Context context;
	private ViewItem viewItem;
	private final DesktopView desktopView;

	public SystemContextMenu(Context c, DesktopView desktopView) {
		context = c;
		this.desktopView = desktopView;
		viewContainer = View.inflate(context, R.layout.contex_menu, null);
		menu = (LinearLayout) viewContainer.findViewById(R.id.menu_container);
		infoBtn = (ImageView) viewContainer.findViewById(R.id.item_info);
		titleTv = (TextView) viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		infoBtn.setTag(-1);

		menu.removeAllViews();
	}

	private void openItem() {
		((MainActivity) context).onItemClickListener(new Attributes(viewItem.label, false, R.drawable.transparent, viewItem.pkg, false), "");
	}

	private void removeItem() {
		ViewItemDB.deleteItem(viewItem);
		String key = null;
		if (Constants.THIS_PC_PKG.equals(viewItem.pkg)) {
			key = "isThisPcShortcutPresent";
		} else if (Constants.USER_PKG.equals(viewItem.pkg)) {
			key = "isUserShortcutPresent";
		} else if (Constants.RECYCLE_BIN_PKG.equals(viewItem.pkg)) {
			key = "isRecycleBinShortcutPresent";
		} else if (Constants.NETWORK_PKG.equals(viewItem.pkg)) {
			key = "isNetworkShortcutPresent";
		}
		if (key != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, false).apply();
		}
		viewItem.type = "AppEmpty";
		if (viewItem.icon != null) {
			viewItem.icon.recycle();
			viewItem.icon = null;
		}
		desktopView.invalidate();
	}

	public void createMenu(ViewItem i) {
		viewItem = i;
		titleTv.setText(viewItem.label);

		ArrayList<MenuItem> data = new ArrayList<MenuItem>();
		// Icon order must match the labels and the onClick cases: 0 is Open, 1 is Remove.
		int[] icons = new int[] { R.drawable.folder_icon, R.drawable.remove };
		int[] labels = new int[] { R.string.open, R.string.remove };
		for (int j = 0; j < 2; j++) {
			MenuItem item = new MenuItem();
			item.label = context.getString(labels[j]);
			item.icon = icons[j];
			data.add(item);
		}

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

	/**
	 * The info button tells what the icon opens.
	 */
	public void startInfoActivity() {
		Toast.makeText(context, context.getString(R.string.opens_window, viewItem.label), Toast.LENGTH_LONG).show();
	}
}
