/*
 * Implements every TaskNotifier callback as an empty method, so a subclass overrides only the
 * events it needs and the rest are ignored.
 */
package com.velririx.android.ndnet.utils;

import com.madrobot.tasks.DataResponse;
import com.madrobot.tasks.TaskNotifier;

public class BaseTaskNotifier
        implements TaskNotifier {

    @Override
    public void onSuccess(final DataResponse response) {
    }

    @Override
    public void onError(DataResponse response) {
    }

    @Override
    public void onCarrierChanged(int carrierid) {
    }

    @Override
    public void onTaskStarted(DataResponse response) {
    }

    @Override
    public void onUpdateProgress(DataResponse response) {
    }

    @Override
    public void onTaskCompleted(DataResponse response) {
    }
}
