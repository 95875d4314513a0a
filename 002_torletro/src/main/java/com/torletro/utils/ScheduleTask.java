/*
 * A single no-argument callback; Scheduler runs it once on its own executor thread.
 */
package com.torletro.utils;

public interface ScheduleTask {
  public void run();
}
