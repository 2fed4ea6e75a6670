/*
 * Caps how many bytes can be read or skipped after mark. mark sets the limit to its readlimit,
 * each read or skip subtracts what it consumed, and reset lifts the cap again. Integer.MIN_VALUE
 * in limit means no cap is active.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    private int limit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    private long bytesAllowed(long reading) {
        // A used-up limit is reported as -1, which read turns into end of stream and skip turns
        // into 0 skipped bytes. Example: after mark(5), read(buf, 0, 8) asks the wrapped stream
        // for 5 bytes, leaving 0, so the next read returns -1.
        if (limit == 0) {
            return -1;
        } else if (limit != Integer.MIN_VALUE && reading > limit) {
            return limit;
        } else {
            return reading;
        }
    }

    private void consumeLimit(long bytesRead) {
        // End of stream (-1) and the no-cap state leave the limit unchanged.
        if (limit != Integer.MIN_VALUE && bytesRead != -1) {
            limit -= bytesRead;
        }
    }

    @Override
    public int available() throws IOException {
        if (limit == Integer.MIN_VALUE) {
            return super.available();
        } else {
            return Math.min(limit, super.available());
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        limit = readlimit;
    }

    @Override
    public int read() throws IOException {
        if (bytesAllowed(1) == -1) {
            return -1;
        }
        int result = super.read();
        consumeLimit(1);
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int capped = (int) bytesAllowed(byteCount);
        if (capped == -1) {
            return -1;
        }
        int read = super.read(buffer, byteOffset, capped);
        consumeLimit(read);
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // Reset restores the unlimited state, so bytes read again after a reset are not counted
        // against the old mark.
        limit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long capped = bytesAllowed(byteCount);
        if (capped == -1) {
            return 0;
        }
        long read = super.skip(capped);
        consumeLimit(read);
        return read;
    }
}
