/*
 * Sorts JSONObject evaluation records newest first by their eval_time value, for use with
 * Collections-style sorting of untyped lists.
 */
package com.drasafen.doctor.usercenter;

import java.util.Comparator;

import org.json.JSONObject;

class EvalTimeComparator implements Comparator {
    final EvaluateManager manager;

    EvalTimeComparator(EvaluateManager manager) {
        this.manager = manager;
    }

    public int compareEvalTime(JSONObject json1, JSONObject json2) {
        // A missing eval_time reads as 0, so such records sort last; e.g. times 5 and 9 return 1,
        // placing 9 first.
        long lhsTime = json1.optLong("eval_time");
        long rhsTime = json2.optLong("eval_time");
        //时间大的排在前面
        return lhsTime > rhsTime ? -1 : lhsTime == rhsTime ? 0 : 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareEvalTime((JSONObject) lhs, (JSONObject) rhs);
    }
}
