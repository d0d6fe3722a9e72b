/*
 * Each pull-to-refresh gesture builds a new EvaluationListTask around the manager and runs it with
 * the manager's doctorId, so every pull issues a fresh request.
 */
package com.drasafen.doctor.usercenter;

import com.drasafen.doctor.request.EvaluationListTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class EvaluateRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final EvaluateManager manager;

    EvaluateRefreshListener(EvaluateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        new EvaluationListTask(manager).execute(manager.doctorId);
    }
}
