/*
 * Builds a one-row popup from the shared context-menu layout, with the info button hidden and a
 * wallpapers title. createMenu adds the rows, and showMenu makes the container visible at the
 * given position. A tap on row 0 launches the image picker, and any tap then calls hideMenu, which
 * empties the rows and also closes the desktop menu. isWallpaperMenuShowing counts the menu as
 * shown only while its view is visible and attached to a parent.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.util.Constants;

import desktop.CustomViews.DesktopView;
import desktop.Entity.MenuItem;

import java.util.ArrayList;

/**
 * Submenu of the desktop menu's Wallpapers row, shown beside it. Its row starts the gallery picker;
 * MainActivity sets the picked image (request code GALLERY_CODE) as the wallpaper.
 */
public class WallpaperContextMenu implements View.OnClickListener {
	private LinearLayout menu;
	private View viewContainer;
	private TextView titleTv;
	private Context context;
	private final DesktopView desktopView;

	public WallpaperContextMenu(Context c, DesktopView desktopView) {
		this.desktopView = desktopView;
		context = c;
		viewContainer = View.inflate(context, R.layout.contex_menu, null);
		menu = (LinearLayout) viewContainer.findViewById(R.id.menu_container);
		ImageView infoBtn = (ImageView) viewContainer.findViewById(R.id.item_info);
		titleTv = (TextView) viewContainer.findViewById(R.id.item_lable);
		infoBtn.setVisibility(View.GONE);

		// Clears any rows the layout brings, so that only createMenu's rows appear.
		menu.removeAllViews();
	}

	/**
	 * The context must be an Activity, since it is cast to start the picker for a result.
	 */
	private void pickFromGallery() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		((Activity) context).startActivityForResult(i, Constants.GALLERY_CODE);
	}

	public void createMenu() {
		titleTv.setText(R.string.wallpapers);
		ArrayList<MenuItem> data = new ArrayList<MenuItem>();
		MenuItem item = new MenuItem();
		item.label = context.getString(R.string.choose_from_gallery);
		item.icon = R.drawable.picture;
		data.add(item);

		for (int j = 0; j < data.size(); j++) {
			View container = null;
			LayoutInflater li = LayoutInflater.from(context);
			// Every row but the last uses the plain row layout. The last uses the final-row
			// layout, and its divider is hidden below.
			if (j < data.size() - 1) {
				container = li.inflate(R.layout.menu_item, null, false);
			} else {
				container = li.inflate(R.layout.last_desktop_menu_item, null, false);
			}

			((TextView) container.findViewById(R.id.item_text)).setText(data.get(j).label);
			View v = container.findViewById(R.id.item_image);
			v.setBackgroundResource(data.get(j).icon);
			// No row here opens a submenu, so the arrow is hidden.
			container.findViewById(R.id.iv_right_arrow).setVisibility(View.GONE);

			menu.addView(container);

			if (j == data.size() - 1) {
				View v1 = container.findViewById(R.id.item_divider);
				v1.setVisibility(View.INVISIBLE);
			}

			// The tag is the row's index, which onClick reads back to choose the action.
			container.setTag(j);
			container.setOnClickListener(this);
		}
	}

	public View getMenu() {
		return viewContainer;
	}

	public boolean isWallpaperMenuShowing() {
		return viewContainer.getVisibility() == View.VISIBLE && viewContainer.getParent() != null;
	}

	/**
	 * Closes this menu and the desktop menu it belongs to.
	 */
	public void hideMenu() {
		// Removing the rows lets the next createMenu start empty rather than add a second set.
		menu.removeAllViews();
		viewContainer.setVisibility(View.GONE);
		desktopView.hideMenu();
	}

	@Override
	public void onClick(View v) {
		// Row 0 is the gallery row, and every tap closes the menu afterward.
		if ((Integer) (v.getTag()) == 0) {
			pickFromGallery();
		}
		hideMenu();
	}

	public void showMenu(int _x, int _y) {
		viewContainer.setVisibility(View.VISIBLE);
		viewContainer.setX(_x);
		viewContainer.setY(_y);
	}
}
