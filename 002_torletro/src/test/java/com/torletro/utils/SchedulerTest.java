/*
 * Runs one task through Scheduler after 10 ms, takes the thread that ran it from a queue, and
 * checks that the thread ends within five seconds.
 */
package com.torletro.utils;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The one-shot scheduler behind the scheduled items.
 */
public class SchedulerTest {

	@Test
	public void threadOfARunTaskEnds() throws Exception {
		LinkedBlockingQueue<Thread> ran = new LinkedBlockingQueue<Thread>();
		new Scheduler().schedule(() -> ran.add(Thread.currentThread()), 10, TimeUnit.MILLISECONDS);
		// If the task never runs, poll returns null and join throws, which fails the test.
		Thread thread = ran.poll(5, TimeUnit.SECONDS);
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
