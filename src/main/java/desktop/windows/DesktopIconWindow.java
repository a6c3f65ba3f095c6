/*
 * Shows a panel from the system_icon_select layout. The panel swallows clicks on its background,
 * reports its close button to one listener as id 0, position 0, and lets the user drag its title
 * bar. The class is its own touch listener for that bar. ACTION_DOWN stores the pointer's offset
 * from the bar's margins in _xDelta and _yDelta. Each ACTION_MOVE then rewrites the margins from
 * that offset, so the down event must come first in a gesture.
 */
package desktop.windows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroro.w10launcher.R;

import desktop.Entity.ViewItem;
import desktop.Interfaces.OnViewItemClickListener;

import java.util.ArrayList;

public class DesktopIconWindow implements View.OnTouchListener {
    ArrayList<ViewItem> viewItem;
    private View viewContainer;
    ViewGroup _root;
    private int _xDelta;
    private int _yDelta;
    ImageView closeBtn;
    Context context;
    int itemIndex;
    TextView _view;

    private OnViewItemClickListener mOnViewClickListener;

    public DesktopIconWindow(Context context){
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        viewContainer = inflater.inflate(R.layout.system_icon_select, null, false);
        viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // don't let touch to pass through
            }
        });
        _root = (ViewGroup) viewContainer;
        closeBtn = (ImageView) viewContainer.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnViewClickListener.onItemClick(0,0);
            }
        });
        // Only the title bar starts a drag, and dragging moves that bar by its margins inside the
        // panel, not the panel itself.
        viewContainer.findViewById(R.id.titleBar).setOnTouchListener(this);
    }

    public View getMenu(){
        return viewContainer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The title bar must sit in a LinearLayout, since its layout params are cast to
                // LinearLayout.LayoutParams here and on move. For example, a press at raw X 300
                // with leftMargin 20 stores _xDelta 280.
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Continuing the example, a move to raw X 350 sets leftMargin 70, so the bar
                // shifts the same 50 pixels as the finger.
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                layoutParams.rightMargin = -250;
                layoutParams.bottomMargin = -250;
                view.setLayoutParams(layoutParams);
                break;
        }
        _root.invalidate();
        // Returning true for every action, ACTION_DOWN included, keeps the gesture's later move
        // and up events coming to this listener.
        return true;
    }

    public void setOnViewClickListener(OnViewItemClickListener listener){
        mOnViewClickListener = listener;
    }

    public void showMenu(int x, int y) {
        // Positions the whole panel by its X and Y. This is separate from the title bar margins
        // changed while dragging.
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }
}
