package desktop.Menus;

import android.content.Context;
import android.preference.PreferenceManager;

import com.calroro.w10launcher.util.Constants;

import desktop.CustomViews.DesktopView;

/**
 * Context menu for a system icon (This PC, User, Recycle Bin, Network): the Open and Remove rows of
 * FileFolderContextMenu. Remove also clears the icon's "is...ShortcutPresent" flag, which
 * DesktopIconsDialog reads.
 */
public class SystemContextMenu extends FileFolderContextMenu {
	private final DesktopView desktopView;

	public SystemContextMenu(Context c, DesktopView desktopView) {
		super(c);
		this.desktopView = desktopView;
	}

	@Override
	protected void removeItem() {
		super.removeItem();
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
		desktopView.invalidate();
	}
}
