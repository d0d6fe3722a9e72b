package com.drasafen.doctor.patient;

import com.expandablelistview.c;
import com.drasafen.doctor.MyApplication;
import com.drasafen.doctor.R;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuItem;

class DeleteMenuCreator implements c {
	final FgPatient fragment;

	DeleteMenuCreator(FgPatient fgPatient) {
		fragment = fgPatient;
	}

	/**
	 * Intentionally empty; only b builds a menu item.
	 */
	@Override
	public void a(SwipeMenu menu) {

	}

	@Override
	public void b(SwipeMenu menu) {
		createDeleteItem(menu);
	}

	private void createDeleteItem(SwipeMenu menu) {
		SwipeMenuItem item = new SwipeMenuItem(MyApplication.getInstance().getApplicationContext());

		item.e(R.color.red);
		item.c(R.string.delete);
		// 18 is passed to item.a alongside the title resource.
		item.a(18);

		item.b(fragment.getResources().getColor(R.color.white));
		// Width of 90 dp converted to pixels by the fragment for the current screen density.
		item.f(this.fragment.dipToPx(90f));
		item.d(R.drawable.delete_icon);

		menu.a(item);
	}
}
