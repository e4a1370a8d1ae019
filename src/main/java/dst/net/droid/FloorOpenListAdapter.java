/*
 * Shows a list of GenericResult entries as white text rows and tracks one selected row, which gets
 * a blue color resource as background while the others get black. Tapping a row stores its
 * position, redraws the list, then calls LoadTables(true) on the context, which must therefore be
 * a SelectOpenTablesAct.
 */
package dst.net.droid;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dst.net.jsonObj.GenericResult;

import java.util.ArrayList;

public class FloorOpenListAdapter extends ArrayAdapter<GenericResult>
{
	private ArrayList<GenericResult> items;
	private Context _context;
	/**
	 * -1 means no row is selected, so getSelectedID returns -1.
	 */
	private int _selectedPos=-1;
	
	public FloorOpenListAdapter(Context context, ArrayList<GenericResult> items)
	{
		super(context, 0, items);
		this.items=items;
		_context=context;		
	}
	
	public int getSelectedID()
	{
		int rv=-1;		
		if(_selectedPos>-1) 
		{
			rv=items.get(_selectedPos).Result;			
		}
		return rv;
	}
	
	public void setSelectedPosition(int pos)
	{
		_selectedPos=pos;
		// Redraws the rows so the highlight moves to the new position.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		TextView v=null;
		// Only new views get the 18sp size and padding; recycled views keep theirs.
		if(convertView==null)
		{
			v= new TextView(_context);
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			v.setPadding(0, 5, 0, 5);
		}
		else 
		{
			v=(TextView)convertView;
		}
		GenericResult gr=items.get(position);				
		if(gr!=null)
		{
			if(v!=null) 
			{
				v.setText(gr.Description);
				v.setTextColor(Color.WHITE);
			}
			if(_selectedPos==position) v.setBackgroundColor(_context.getResources().getColor(R.color.blueColor));
			else v.setBackgroundColor(Color.BLACK);
		}
		v.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The selection is stored before LoadTables runs, so getSelectedID already returns
				// the tapped entry's Result.
				setSelectedPosition(position);				
				((SelectOpenTablesAct)_context).LoadTables(true);				
			}
		});		
		return v;
	}
	
	public int getPosition()
	{
		return _selectedPos;
	}
}
