/*
 * Builds thread pools whose threads are named from a prefix, are non-daemon and run at normal
 * priority. The cached pool grows without bound and the fixed pools cap at a set size; in both,
 * idle threads end after 15 seconds.
 */
package filedownloader.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static ThreadPoolExecutor newCachedThreadPool(String threadName) {
        // Core size 0 and a SynchronousQueue mean each task takes an idle thread or gets a new
        // one, so a burst of 10 tasks can make 10 threads.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                15L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new NamedThreadFactory(threadName));
    }

    public static ThreadPoolExecutor newFixedThreadPool(int threadNum, String threadName) {
        return newFixedThreadPool(threadNum, new LinkedBlockingQueue<Runnable>(), threadName);
    }

    public static ThreadPoolExecutor newFixedThreadPool(final int threadNum, final LinkedBlockingQueue<Runnable> queue,
                                                        final String prefix) {
        final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(threadNum,
                threadNum,
                15L, TimeUnit.SECONDS,
                queue,
                new NamedThreadFactory(prefix));
        // Lets even core threads end after 15 idle seconds, so an unused pool holds no threads;
        // tasks beyond threadNum wait in the queue, which has no bound in the two-argument
        // overload.
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(final String namePrefix) {
            group = Thread.currentThread().getThreadGroup();
            this.namePrefix = FileDownloadUtils.formatPrefix(namePrefix);
        }

        @Override
        public Thread newThread(final Runnable r) {
            // Names run prefix+1, prefix+2 and so on per factory; a stack size of 0 leaves the
            // size to the VM.
            final Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0L);
            // New threads inherit daemon state and priority from the creating thread, so both are
            // reset to keep pool threads from varying with their caller.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
