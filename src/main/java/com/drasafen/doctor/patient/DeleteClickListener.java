/*
 * Handles a tap on a DeleteListView row's delete button. It first reports the touched position to
 * the view's delete listener, then removes the button and clears the deleting state.
 */
package com.drasafen.doctor.patient;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final DeleteListView deleteView;

	DeleteClickListener(DeleteListView listView) {
		deleteView = listView;
	}

	@Override
	public void onClick(View v) {
		this.deleteView.deleteListener.onDelete(this.deleteView.touchedPosition);
		this.deleteView.itemContainer.removeView(this.deleteView.deleteButton);
		this.deleteView.deleteButton = null;
		this.deleteView.isDeleting = false;
	}
}
