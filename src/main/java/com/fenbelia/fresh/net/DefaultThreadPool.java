/*
 * Process-wide pool with three daemon worker threads for request tasks; extra tasks wait in the
 * executor's queue.
 */
package com.fenbelia.fresh.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求线程池（固定 3 个后台线程）
 */
public class DefaultThreadPool {

	private static DefaultThreadPool instance;

	private final ExecutorService mPool = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "DefaultThreadPool");
					// Daemon threads do not keep the JVM alive.
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * Created lazily and synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized DefaultThreadPool getInstance() {
		if (instance == null) {
			instance = new DefaultThreadPool();
		}
		return instance;
	}

	public void execute(Runnable task) {
		mPool.execute(task);
	}
}
