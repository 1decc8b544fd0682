/*
 * Blocking Future for the WebRTC callback that applies a session description, which carries no
 * value. One latch count is released by onSuccess or onFailure. get waits for it and throws
 * ExecutionException with the failure text if onFailure ran; otherwise it returns null. An expired
 * timed get throws TimeoutException, and an interrupted wait throws InterruptedException, both
 * rethrown unchecked through sneakyThrow.
 */
package unnamed;

import dev.onvoid.webrtc.SetSessionDescriptionObserver;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class SetSessionDescriptionFuture implements SetSessionDescriptionObserver,
        Future<Void> {
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Set only by onFailure; after success it stays null, which checkError reads as no error.
     */
    private String error;

    @Override
    public final void onSuccess() {
        latch.countDown();
    }

    @Override
    public final void onFailure(String error) {
        this.error = error;
        latch.countDown();
    }

    /**
     * Cancel never takes effect; it and isCancelled always report false.
     */
    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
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
    public final Void get(long timeout, TimeUnit unit) {
        try {
            if (latch.await(timeout, unit)) {
                checkError();
            } else {
                throw new TimeoutException();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        return null;
    }

    @Override
    public final Void get() {
        try {
            latch.await();

            checkError();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        return null;
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
