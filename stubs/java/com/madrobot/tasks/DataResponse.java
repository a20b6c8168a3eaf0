/*
 * Stand-in for the MadRobot library's com.madrobot.tasks.DataResponse, which no registry serves:
 * what a task hands its notifier.
 */
package com.madrobot.tasks;

public class DataResponse {
}
