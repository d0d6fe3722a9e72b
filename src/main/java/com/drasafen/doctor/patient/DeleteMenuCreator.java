/*
 * Builds swipe menus for an expandable list. Group rows get no items, while each child row gets
 * one red delete item with an icon, a white title and a width of 90 dp, which the owning fragment
 * converts to pixels.
 */
package com.drasafen.doctor.patient;

import com.expandablelistview.SwipeMenuExpandableCreator;
import com.drasafen.doctor.MyApplication;
import com.drasafen.doctor.R;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuItem;

class DeleteMenuCreator implements SwipeMenuExpandableCreator {
	final FgPatient fragment;

	DeleteMenuCreator(FgPatient fgPatient) {
		fragment = fgPatient;
	}

	/**
	 * Intentionally empty; only createChild builds a menu item.
	 */
	@Override
	public void createGroup(SwipeMenu menu) {

	}

	@Override
	public void createChild(SwipeMenu menu) {
		createDeleteItem(menu);
	}

	private void createDeleteItem(SwipeMenu menu) {
		SwipeMenuItem item = new SwipeMenuItem(MyApplication.getInstance().getApplicationContext());

		item.setBackground(R.color.red);
		item.setTitle(R.string.delete);
		item.setTitleSize(18);

		// The title color is resolved to a color value through the fragment's resources, whereas
		// the background takes the resource id itself.
		item.setTitleColor(fragment.getResources().getColor(R.color.white));
		item.setWidth(this.fragment.dipToPx(90f));
		item.setIcon(R.drawable.delete_icon);

		menu.addMenuItem(item);
	}
}
