/*
 * Reuses wrapper objects from a shared pool to read another stream without throwing. read and skip
 * catch IOException, store it, and report end of stream or 0 instead. A caller gets a wrapper from
 * obtain, reads from it, and checks getException to tell a failure from a real end of stream. It
 * then calls release to return the wrapper to the pool.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class PooledInputStream extends InputStream {

    /**
     * Shared by all instances; every access is guarded by synchronizing on the queue itself.
     */
    private static final Queue<PooledInputStream> pool = Util.createQueue(0);

    private InputStream wrapped;
    /**
     * Holds the most recent read or skip failure; a later failure replaces it, and only release
     * clears it.
     */
    private IOException exception;

    PooledInputStream() {
    }

    public static PooledInputStream obtain(InputStream toWrap) {
        PooledInputStream result;
        synchronized (pool) {
            result = pool.poll();
        }
        if (result == null) {
            result = new PooledInputStream();
        }
        result.setInputStream(toWrap);
        return result;
    }

    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    void setInputStream(InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int read() {
        int result;
        try {
            result = wrapped.read();
        } catch (IOException e) {
            exception = e;
            result = -1;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) {
        int result;
        try {
            result = wrapped.read(buffer);
        } catch (IOException e) {
            exception = e;
            result = -1;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        int result;
        try {
            result = wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            result = -1;
        }
        return result;
    }

    /**
     * Clears the wrapped stream and the stored exception before pooling so the next obtain starts
     * fresh. The wrapped stream is not closed here, and the instance must not be used again until
     * it is obtained, since its methods would hit a null stream.
     */
    public void release() {
        exception = null;
        wrapped = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) {
        long result;
        try {
            result = wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            // A failed skip reports 0 bytes skipped rather than -1.
            result = 0;
        }
        return result;
    }
}
