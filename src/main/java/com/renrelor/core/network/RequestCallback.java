/*
 * Network-layer task callback that adds nothing to TaskCallback's completion and failure methods.
 */
package com.renrelor.core.network;

import com.renrelor.core.task.TaskCallback;

public interface RequestCallback extends TaskCallback {
}
