/*
 * Immutable holder of one menu entry's id, title and icon; QuickAction shows the title and icon
 * and reports the id when the entry is tapped.
 */
package dst.net.tools;

import android.graphics.drawable.Drawable;

/** One entry of a QuickAction menu. */
public class ActionItem {
    private final int _actionId;
    private final String _title;
    private final Drawable _icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        _actionId = actionId;
        _title = title;
        _icon = icon;
    }

    public int getActionId() { return _actionId; }

    public String getTitle() { return _title; }

    public Drawable getIcon() { return _icon; }
}
