/*
 * Stand-in for the MadRobot library's com.madrobot.tasks.TaskNotifier, which no registry serves:
 * the callbacks a task makes, as the app's BaseTaskNotifier implements them.
 */
package com.madrobot.tasks;

public interface TaskNotifier {

	void onSuccess(DataResponse response);

	void onError(DataResponse response);

	void onCarrierChanged(int carrierid);

	void onTaskStarted(DataResponse response);

	void onUpdateProgress(DataResponse response);

	void onTaskCompleted(DataResponse response);
}
