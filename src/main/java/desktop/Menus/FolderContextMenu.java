/*
 * Offers open, rename and remove for a desktop folder and works on the folder by its label. The
 * ViewItem and DesktopView are fixed at construction, so one instance serves one folder and
 * createMenu takes no argument. Opening asks the DesktopView for a folder window, renaming shows a
 * dialog that also gets the DesktopView, and removing deletes the folder by label before blanking
 * the item. Rows are tagged 0 to 2, the info button -1, and every click ends with hideMenu.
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
import com.calroro.w10launcher.dialogs.FolderRenameDialog;

import desktop.CustomViews.DesktopView;
import desktop.DB.ViewItemDB;
import desktop.Entity.MenuItem;
import desktop.Entity.ViewItem;

import java.util.ArrayList;

public class FolderContextMenu implements View.OnClickListener {
	private LinearLayout menu;
	private ImageView infoBtn;
	private View viewContainer;
	private TextView titleTv;
	private Context context;
	/**
	 * Final and bound once, so this menu cannot be reused for another folder.
	 */
	private final ViewItem viewItem;
	private final DesktopView desktopView;

	public FolderContextMenu(Context c, ViewItem vi, DesktopView desktopView) {
		this.viewItem = vi;
		this.desktopView = desktopView;
		context = c;
		viewContainer = View.inflate(context, R.layout.contex_menu, null);
		menu = (LinearLayout) viewContainer.findViewById(R.id.menu_container);
		infoBtn = (ImageView) viewContainer.findViewById(R.id.item_info);
		titleTv = (TextView) viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		infoBtn.setTag(-1);

		menu.removeAllViews();
	}

	private void openItem() {
		// Identifies the folder to open only by its label.
		desktopView.createFolderWindow(viewItem.label);
	}

	private void removeItem() {

		// Deletion goes by label rather than by the ViewItem; then the item is marked AppEmpty and
		// its icon is recycled and cleared.
		ViewItemDB.deleteAppFolder(viewItem.label);
		viewItem.type = "AppEmpty";
		if (viewItem.icon != null) {
			viewItem.icon.recycle();
			viewItem.icon = null;
		}
	}

	private void renameItem() {
		FolderRenameDialog dialog = new FolderRenameDialog(context, viewItem.label, desktopView);
		dialog.showDialog();
	}

	public void createMenu() {
		titleTv.setText(R.string.systemMenu);

		ArrayList<MenuItem> data = new ArrayList<MenuItem>();
		// The index order open, rename, remove must match the switch in onClick, and the loop
		// bound 3 must equal this array's length.
		int[] icons = new int[] { R.drawable.folder_icon, R.drawable.transparent_icon, R.drawable.remove };
		for (int j = 0; j < 3; j++) {
			MenuItem item = new MenuItem();
			if (j == 0) {
				item.label = context.getString(R.string.open);
				item.icon = icons[j];
			} else if (j == 1) {
				item.label = context.getString(R.string.rename);
				item.icon = icons[j];
			} else if (j == 2) {
				item.label = context.getString(R.string.remove);
				item.icon = icons[j];
			}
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

			// Only the third row (j = 2) hides its divider, keeping its space with INVISIBLE.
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
				renameItem();
				break;
			case 2:
				removeItem();
				break;
			}
		} else {
			startInfoActivity();
		}

		// Runs after every branch, including rename, so the rename dialog opens while this menu
		// closes.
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
