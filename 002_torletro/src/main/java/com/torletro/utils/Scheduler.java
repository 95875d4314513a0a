package com.torletro.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one-shot tasks; the locked flag is set when a task starts and cleared only by unlock().
 */
public class Scheduler {
  private static final int NUM_THREADS = 1;
  private ScheduledExecutorService service;
  /**
   * Volatile, since it is read and written from the caller and executor threads.
   */
  private volatile boolean locked = false;
  
  /**
   * Verifica se o serviço está ocupado
   * @return true caso o serviço esteja ocupado
   */
  public boolean running() {
    return this.locked;
  }
  
  /**
   * Bloqueia serviço.
   */
  public void lock() {
    this.locked = true;
  }
  
  /**
   * Desbloqueia serviço.
   */
  public void unlock() {
    this.locked = false;
  }
  
  /**
   * Agenda tarefa.
   * @param task ScheduleTask
   */
  public void schedule(final ScheduleTask task, long num, TimeUnit unit) {
    // Each call creates a new one-thread pool and overwrites the previous reference; the pool is
    // shut down at once, so it runs its delayed task and then its thread ends.
    service = Executors.newScheduledThreadPool(NUM_THREADS);
    service.schedule(new Runnable() {
      public void run() {
        // Locks before the task runs, so running() is true for the task's duration and afterwards
        // until unlock() is called.
        lock();
        task.run();
      }
    }, num, unit);
    service.shutdown();
  }
  
  /**
   * Agenda tarefa.
   * @param task ScheduleTask
   * @param time ScheduleTime
   */
  public void schedule(ScheduleTask task, ScheduleTime time) {
    // For time-of-day schedules the delay is computed once, at the moment of this call.
    schedule(task, time.value(), time.unit());
  }
  
  /**
   * Agenda tarefa.
   * @param task ScheduleTask
   * @param sec long
   */
  public void schedule(ScheduleTask task, long sec) {
    schedule(task, sec, TimeUnit.SECONDS);
  }
}
