/*
 * Wraps a stream with a known content length and raises an IOException when the stream ends before
 * that many bytes were read. Every read passes its count through countBytes, which keeps the
 * running total.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContentLengthInputStream extends FilterInputStream {
    private final long expectedLength;
    private int bytesRead;

    private ContentLengthInputStream(InputStream in, long contentLength) {
        super(in);
        expectedLength = contentLength;
    }

    private int countBytes(int read) throws IOException {
        // Example: with 10 bytes expected and 7 read, the next end of stream throws with expected
        // 10 and read 7. Reading more than expected raises no error.
        if (read >= 0) {
            bytesRead += read;
        } else if (expectedLength - bytesRead > 0) {
            throw new IOException(
                    "Failed to read all expected data, expected: "
                            + expectedLength
                            + ", but read: "
                            + bytesRead);
        }

        return read;
    }

    public static InputStream wrap(InputStream other, long contentLength) {
        return new ContentLengthInputStream(other, contentLength);
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and what the wrapped stream reports, so
        // callers see the remaining expected length even when the wrapped stream reports less.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int result = super.read();
        // A single-byte read counts as 1, and end of stream is passed as -1 so the length check
        // runs.
        countBytes(result >= 0 ? 1 : -1);
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return countBytes(super.read(buffer, byteOffset, byteCount));
    }
}
