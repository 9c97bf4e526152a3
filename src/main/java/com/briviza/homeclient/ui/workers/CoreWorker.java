/*
 * Runs each submitted task on a shared static cached thread pool that reuses idle threads.
 */
package com.briviza.homeclient.ui.workers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreWorker {
	
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	public static void execute(Runnable runnable)
	{
		executor.execute(runnable);
	}

}
