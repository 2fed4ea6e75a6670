/*
 * Checks three stream wrappers. ContentLengthInputStream must fail when fewer bytes arrive than
 * the declared length, and LimitedInputStream must cap reads at a mark limit until reset.
 * PooledInputStream must turn read errors into -1 while keeping the exception, and must be handed
 * out again after release.
 */
package io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

public class StreamsTest {

    @Test
    public void contentLengthFailsWhenTheStreamEndsShort() throws IOException {
        // 7 bytes arrive against a declared 10. The first read returns all 7, and the next one,
        // hitting the end short, throws instead of returning -1.
        InputStream in = ContentLengthInputStream.wrap(new ByteArrayInputStream(new byte[7]), 10);
        assertEquals(7, in.read(new byte[20]));
        try {
            in.read(new byte[20]);
            fail();
        } catch (IOException e) {
            assertEquals("Failed to read all expected data, expected: 10, but read: 7", e.getMessage());
        }
    }

    @Test
    public void markLimitsReadsUntilReset() throws IOException {
        LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[20]));
        // mark(5) caps available, read and skip at 5 bytes: once 5 are read, read gives -1 and
        // skip 0. After reset, a full 8-byte read works.
        in.mark(5);
        assertEquals(5, in.available());
        assertEquals(5, in.read(new byte[8], 0, 8));
        assertEquals(-1, in.read());
        assertEquals(0, in.skip(3));
        in.reset();
        assertEquals(8, in.read(new byte[8], 0, 8));
    }

    @Test
    public void pooledStreamReportsTheExceptionAndIsReused() {
        IOException broken = new IOException("broken");
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw broken;
            }
        };
        PooledInputStream in = PooledInputStream.obtain(failing);
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[4], 0, 4));
        assertSame(broken, in.getException());
        // release puts the instance back, so the next obtain returns the same object, with its
        // exception cleared, reading the new stream.
        in.release();
        PooledInputStream again = PooledInputStream.obtain(new ByteArrayInputStream(new byte[] {9}));
        assertSame(in, again);
        assertNull(again.getException());
        assertEquals(9, again.read());
        assertTrue(again.read() < 0);
        again.release();
    }
}
