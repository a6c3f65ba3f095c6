/*
 * Builds the desktop context menu with six fixed entries: wallpapers, desktop icons, lock screen,
 * more apps, remove ads and device name. createMenu fills the rows, showMenu positions the
 * container, and onClick runs the entry chosen by the view's tag. An entry may open a dialog, a
 * ThemesActivity tab, the wallpaper submenu on the DesktopView, or an ad-removal call on
 * MainActivity. The shared preferences and a single editor are created once in the constructor and
 * handed to each dialog. hideMenu also tells the DesktopView to hide its menu, so both stay in
 * step.
 */
package desktop.Menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.calroro.w10launcher.activity.ThemesActivity;
import com.calroro.w10launcher.dialogs.DesktopIconsDialog;
import com.calroro.w10launcher.dialogs.UserNameDialog;
import com.calroro.w10launcher.util.Constants;

import desktop.CustomViews.DesktopView;
import desktop.Entity.MenuItem;

import java.util.ArrayList;

public class DesktopContextMenu implements View.OnClickListener {
	private LinearLayout menu;
	private View viewContainer;
	private TextView titleTv;
	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * Public; one editor is obtained in the constructor and reused by every dialog this menu
	 * opens.
	 */
	public SharedPreferences.Editor editor;
	private final DesktopView desktopView;

	public DesktopContextMenu(Context c, DesktopView desktopView) {
		this.desktopView = desktopView;
		context = c;
		viewContainer = View.inflate(context, R.layout.contex_menu, null);
		menu = (LinearLayout) viewContainer.findViewById(R.id.menu_container);
		ImageView infoBtn = (ImageView) viewContainer.findViewById(R.id.item_info);
		titleTv = (TextView) viewContainer.findViewById(R.id.item_lable);
		infoBtn.setOnClickListener(this);
		infoBtn.setTag(-1);

		menu.removeAllViews();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();
	}

	private void DesktopIcons() {
		DesktopIconsDialog dialog = new DesktopIconsDialog(context, sharedPreferences, editor);
		dialog.showDialog();
	}

	private void MoreApps() {
		Intent i = new Intent(context, ThemesActivity.class);
		// This opens tab 2 of ThemesActivity for a result with THEME_ACTIVITY_CODE. lockScreen
		// opens tab 1 without expecting a result.
		i.putExtra("tab_pos", 2);
		((Activity) context).startActivityForResult(i, Constants.THEME_ACTIVITY_CODE);
		((Activity) context).overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
	}

	private void WallPapers() {
		// A new wallpaper menu is made when none exists or the existing one is not showing, so
		// repeated taps do not stack a second one over an open one.
		if (desktopView.wallpaperMenu == null) {
			desktopView.createWallpaperMenu();
		} else {
			if (!desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
				desktopView.createWallpaperMenu();
			}
		}

	}

	private void lockScreen() {
		// Starts tab 1 with a plain startActivity. overridePendingTransition must follow the start
		// call for the slide animation to apply to it.
		Intent i = new Intent(context, ThemesActivity.class);
		i.putExtra("tab_pos", 1);
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
	}

	public void createMenu() {
		titleTv.setText(R.string.desktopMenu);
		ArrayList<MenuItem> data = new ArrayList<MenuItem>();
		// Entries map by index: 0 wallpapers, 1 desktop icons, 2 lock screen, 3 more apps, 4
		// remove ads, 5 device name. The icons, the labels and the onClick switch all use these
		// numbers, so reordering needs all three changed.
		int[] icons = new int[] { R.drawable.change_bg, R.drawable.desktop_icon, R.drawable.lock_screen_black, R.drawable.more_apps_icon,
				R.drawable.remove_ads, R.drawable.user_device };

		for (int j = 0; j < 6; j++) {
			MenuItem item = new MenuItem();
			if (j == 0) {
				item.label = context.getString(R.string.wallpapers);
				item.icon = icons[j];
			} else if (j == 1) {
				item.label = context.getString(R.string.desktop_icons);
				item.icon = icons[j];
			} else if (j == 2) {
				item.label = context.getString(R.string.lock_screen);
				item.icon = icons[j];
			} else if (j == 3) {
				item.label = context.getString(R.string.more_apps);
				item.icon = icons[j];
			} else if (j == 4) {
				item.label = context.getString(R.string.remove_ads);
				item.icon = icons[j];
			} else {
				item.label = context.getString(R.string.device_name);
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

			// Only the wallpapers row shows the right arrow, matching the submenu it opens beside
			// this menu.
			if (j == 0) {
				View v1 = container.findViewById(R.id.iv_right_arrow);
				v1.setVisibility(View.VISIBLE);
			} else {
				View v1 = container.findViewById(R.id.iv_right_arrow);
				v1.setVisibility(View.GONE);
			}

			menu.addView(container);

			// The last row (j = 5) hides its divider with INVISIBLE, keeping its space.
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
		desktopView.hideMenu();
		viewContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if ((Integer) (v.getTag()) != -1) {
			switch ((Integer) (v.getTag())) {
			case 0:
				WallPapers();
				break;
			case 1:
				DesktopIcons();
				break;
			case 2:
				lockScreen();
				break;
			case 3:
				MoreApps();
				break;
			// Requires the context to be a MainActivity and passes the fixed key no_ads.
			case 4:
				((MainActivity) context).onRemoveAdButtonClicked("no_ads");
				break;
			case 5:
				// Shares this menu's preferences and editor with the dialog and passes null as its
				// last argument.
				UserNameDialog dialog = new UserNameDialog((MainActivity) context, sharedPreferences, editor, null);
				dialog.showDialog();
				break;
			}
		} else {
			startInfoActivity();
		}

		// The wallpapers entry keeps this menu open next to its submenu
		if ((Integer) (v.getTag()) != 0) {
			// hideMenu also runs for the info button, because its tag -1 differs from 0.
			hideMenu();
		}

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
