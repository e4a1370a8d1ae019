/*
 * Shows each payment method string as a white 18sp TextView, reusing the row view it is handed,
 * and paints the row at the selected position blueColor and every other row black;
 * setSelectedPosition stores the index and calls notifyDataSetChanged so the list repaints.
 */
package dst.net.droid;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The payment methods of ShowPayment, one row each, the selected one in blueColor. */
public class PayMethodsAdapter extends ArrayAdapter<String> {
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int _selectedPos = -1;

    public PayMethodsAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
    }

    public void setSelectedPosition(int pos) {
        _selectedPos = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView)convertView;
        if(v == null) {
            v = new TextView(getContext());
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            v.setPadding(0, 5, 0, 5);
            v.setTextColor(Color.WHITE);
        }
        v.setText(getItem(position));
        v.setBackgroundColor(position == _selectedPos ? getContext().getResources().getColor(R.color.blueColor) : Color.BLACK);
        return v;
    }
}
