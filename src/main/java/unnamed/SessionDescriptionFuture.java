/*
 * Turns the WebRTC callback for creating a session description into a blocking Future. A
 * single-count latch is released by whichever of onSuccess or onFailure runs. get waits on it,
 * then either throws ExecutionException carrying the failure text or returns the stored
 * description. Checked exceptions from waiting, such as InterruptedException and TimeoutException,
 * are rethrown through sneakyThrow without being declared, so callers can get them even though the
 * signatures list none.
 */
package unnamed;

import dev.onvoid.webrtc.CreateSessionDescriptionObserver;
import dev.onvoid.webrtc.RTCSessionDescription;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class SessionDescriptionFuture implements CreateSessionDescriptionObserver, Future<RTCSessionDescription> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private RTCSessionDescription description;
    private String error;

    @Override
    public void onSuccess(RTCSessionDescription description) {
        this.description = description;
        latch.countDown();
    }

    @Override
    public void onFailure(String error) {
        this.error = error;
        latch.countDown();
    }

    /**
     * Cancellation is not supported: cancel always returns false and isCancelled stays false.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        // Done once either callback has counted the latch down to zero.
        if (latch.getCount() == 0) {
            return true;
        }
        return false;
    }

    private void checkError() throws ExecutionException {
        if (Objects.nonNull(error)) {
            throw new ExecutionException(error, new IllegalStateException());
        }
    }

    @Override
    public RTCSessionDescription get(long timeout, TimeUnit unit) {
        try {
            // A false await result means the timeout ran out before any callback, which is
            // reported as TimeoutException.
            if (latch.await(timeout, unit)) {
                checkError();

                return description;
            } else {
                throw new TimeoutException();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public RTCSessionDescription get() {
        try {
            latch.await();

            checkError();

            return description;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
