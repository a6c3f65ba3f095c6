/*
 * Builds a floating folder panel from the apps_folder layout. The constructor wires its FolderView
 * to the desktop view, the icon background and the scroll container, and sets the folder title.
 * Clicks on the close button and on the folder's items all go to the one listener stored by
 * setOnViewClickListener; the close button reports id 0, position 0. showMenu places and shows the
 * panel at once and fills the FolderView a moment later.
 */
package desktop.windows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calroro.w10launcher.R;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.FolderView;
import desktop.CustomViews.LockableScrollView;
import desktop.Entity.ViewItem;
import desktop.Interfaces.OnViewItemClickListener;
import desktop.Util.Utils;

import java.util.ArrayList;

public class AppFolderWindow {

    private ArrayList<ViewItem> viewItem;
    private View viewContainer;
    private FolderView folderView;
    private Context context;

    private OnViewItemClickListener mOnViewClickListener;

    public AppFolderWindow(final Context context, ArrayList<ViewItem> viewItem, String folderName, DesktopView desktopView){
        this.context = context;
        this.viewItem = viewItem;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the view is not attached anywhere; the caller must add the
        // view returned by getMenu to a container itself.
        viewContainer = inflater.inflate(R.layout.apps_folder, null, false);

        folderView = (FolderView) viewContainer.findViewById(R.id.folderView);
        folderView.enableShadow = true;
        folderView.desktopView = desktopView;
        folderView.setIconBg(desktopView.getIconBg());
        folderView.setFolderViewScroll((LockableScrollView) viewContainer.findViewById(R.id.folderViewScroll));

        viewContainer.findViewById(R.id.cross_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button has no id of its own to report, so it reuses the same listener
                // with 0 for both id and position.
                mOnViewClickListener.onItemClick(0,0);
            }
        });
        ((TextView)viewContainer.findViewById(R.id.item_lable)).setText(folderName);

        folderView.setOnViewClickListener(new OnViewItemClickListener() {
            @Override
            public void onItemClick(int id, int position) {
                mOnViewClickListener.onItemClick(id, position);
            }
        });
    }

    public View getMenu(){
        return viewContainer;
    }

    public void setOnViewClickListener(OnViewItemClickListener listener){
        mOnViewClickListener = listener;
    }

    public void showMenu(int x, int y) {
        // Filling is posted with a 100 ms delay on the FolderView, so it runs after this method
        // has already made the panel visible and set its position.
        folderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list returned by setViews replaces the stored one, so a later showMenu
                // passes that result rather than the constructor's list. The two sizes are 80 and
                // 30 dp, each run through Utils.convertDpToPixel.
                viewItem = folderView.setViews(viewItem, Utils.convertDpToPixel(context, 80), Utils.convertDpToPixel(context, 30));
                folderView.invalidate();
            }
        }, 100);
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }
}
