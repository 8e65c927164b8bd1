/*
 * Header adapter for the layered scroll layout that shows the one stored name, upper-cased with
 * the default locale, in every header.
 */
package com.minovo.nicecam.ui.texture;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.ui.JBLayeredScrollLayout;

public class JBTextureListHeaderAdapter implements JBLayeredScrollLayout.HeaderAdapter {

	private String name;

	public JBTextureListHeaderAdapter(String name) {
		super();
		this.name = name;    
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		JBTextureListHeaderItemView item;

	    if (convertView == null) {
	        item = new JBTextureListHeaderItemView(parent.getContext());
	    } else {
	        // A recycled convertView is cast without a check, so it must be a
	        // JBTextureListHeaderItemView.
	        item = (JBTextureListHeaderItemView) convertView;
	    }

	    // Set data.
	    item.text.setText(name.toUpperCase());

	    return item;
	}

}
