/*
 * Builds a popup menu from a LinearLayout inside a focusable, wrap-content PopupWindow. Each
 * addActionItem appends a TextView row whose click reports its position and the item's id to the
 * current listener and then dismisses the window; show opens the window below the anchor.
 */
package dst.net.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu of ActionItems shown by its anchor view. Orientation 1 lays the items out
 * vertically, any other value horizontally. Picking an item closes the menu.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context _context;
    private final LinearLayout _items;
    private final PopupWindow _window;
    private OnActionItemClickListener _itemClickListener;

    public QuickAction(Context context, int orientation) {
        _context = context;
        _items = new LinearLayout(context);
        _items.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        _items.setBackgroundColor(Color.DKGRAY);
        // The last argument makes the window focusable, so it takes key input while it is shown.
        _window = new PopupWindow(_items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void addActionItem(final ActionItem action) {
        // The child count before adding is this item's position: 0 for the first item, 1 for the
        // second.
        final int pos = _items.getChildCount();
        TextView v = new TextView(_context);
        v.setText(action.getTitle());
        v.setTextColor(Color.WHITE);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        v.setPadding(20, 10, 20, 10);
        v.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after the items are added still
                // gets the taps; with none set, a tap only closes the menu.
                if(_itemClickListener != null) _itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                _window.dismiss();
            }
        });
        _items.addView(v);
    }

    public void show(View anchor) {
        _window.showAsDropDown(anchor);
    }

    /** 0 shows and hides the menu without animation; any other value uses the default one. */
    public void setAnimStyle(int animStyle) {
        _window.setAnimationStyle(animStyle == 0 ? 0 : -1);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        _itemClickListener = listener;
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        // Each call replaces the previous listener, and the listener also fires after an item tap,
        // since that dismisses the window.
        _window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }
}
