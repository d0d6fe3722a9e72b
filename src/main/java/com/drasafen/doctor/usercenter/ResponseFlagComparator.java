/*
 * Sorts JSONObject evaluation records by ascending eval_response_flag, so records with lower flags
 * come first.
 */
package com.drasafen.doctor.usercenter;

import java.util.Comparator;

import org.json.JSONObject;

class ResponseFlagComparator implements Comparator {
    final EvaluateManager manager;

    ResponseFlagComparator(EvaluateManager manager) {
        this.manager = manager;
    }

    public int compareResponseFlag(JSONObject json1, JSONObject json2) {

        // A missing flag counts as 0; e.g. flags 1 and 0 return 1, so the flag-0 record sorts
        // ahead.
        int lhsFlag = json1.optInt("eval_response_flag", 0);
        int rhsFlag = json2.optInt("eval_response_flag", 0);
        //标志值大的排在后面
        return lhsFlag > rhsFlag ? 1 : lhsFlag == rhsFlag ? 0 : -1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareResponseFlag((JSONObject) lhs, (JSONObject) rhs);
    }
}
