/*
 * Lets one thread wait, for up to ten seconds, until another stores a value with setResult and
 * releases it with signal.
 */
package app.sync;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BlockingResult {
    private final CountDownLatch latch;
    private Object result;

    public BlockingResult() {
        // With a count of one, the first signal releases every waiter and later signals change
        // nothing.
        this.latch = new CountDownLatch(1);
    }

    private void await(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        this.latch.await(timeout, unit);
        // The timed await does not throw on timeout, so a nonzero count is what marks it.
        if(0L < this.latch.getCount()) {
            throw new TimeoutException("CountDownLatch.await() is timeout.");
        }
    }

    /**
     * Waits up to 10 seconds; timeout or interrupt prints the trace (an interrupt also keeps the
     * thread's interrupt status), so getResult may return null.
     */
    public void waitResult() {
        try {
            this.await(10000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | InterruptedException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }

    }

    /**
     * Call this before signal, so the latch's release makes the value visible to the waiting
     * thread.
     */
    public void setResult(Object result) {
        this.result = result;
    }

    public void signal() {
        this.latch.countDown();
    }

    public Object getResult() {
        return this.result;
    }
}
