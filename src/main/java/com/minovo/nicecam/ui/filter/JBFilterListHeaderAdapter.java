/*
 * Supplies the header view for each filter group, reusing a recycled header view when one is given
 * and showing that group's name in upper case.
 */
package com.minovo.nicecam.ui.filter;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.ui.JBLayeredScrollLayout;
import com.minovo.nicecam.action.ActionFilterController;

public class JBFilterListHeaderAdapter implements JBLayeredScrollLayout.HeaderAdapter
{
	
	public JBFilterListHeaderAdapter()
	{
		
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		
		JBFilterListHeaderItemView headerItemView = null;
		
		if (convertView == null)
		{
			
			headerItemView = new JBFilterListHeaderItemView(parent.getContext());
			
		}
		
		else
		{
			
			headerItemView = (JBFilterListHeaderItemView)convertView;
			
		}
		
		// The position is used directly as an index into the themes list, so it must be a valid
		// group index.
		headerItemView.text.setText(ActionFilterController.themes.get(position).getFilterGroupName().toUpperCase());
	
		return headerItemView;
		
	}
	
}
