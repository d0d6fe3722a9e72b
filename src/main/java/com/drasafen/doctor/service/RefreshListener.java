/*
 * When the user pulls to refresh, starts a follow-up query task for the held service, passing the
 * service's doctorId and an empty second argument.
 */
package com.drasafen.doctor.service;

import com.drasafen.doctor.request.FollowupQueryTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener {

	final FgService service;
	RefreshListener(FgService service){
		this.service = service;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		new FollowupQueryTask(service).execute(new String[]{service.doctorId, ""});		
	}
}
