/*
 * Receives a task's result object or the BaseException that ended it.
 */
package com.renrelor.core.task;

import com.renrelor.core.exception.BaseException;

public interface TaskCallback {
    void onComplete(Object obj);

    void onFailure(BaseException exception);
}
