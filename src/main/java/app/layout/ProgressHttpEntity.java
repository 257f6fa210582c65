/*
 * Wraps an Apache HTTP entity so that, as its body is written, a listener hears the running byte
 * count and the entity's declared length after each write. writeTo puts a counting filter around
 * the target stream unless the stream already is one, so a nested write is not counted twice.
 */
package app.layout;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public final class ProgressHttpEntity extends HttpEntityWrapper {
    private final ProgressListener listener;

    public ProgressHttpEntity(final HttpEntity entity, final ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    @Override
    public final void writeTo(final OutputStream out) throws IOException {
        // getContentLength is negative when the length is unknown, and that value is passed
        // through as the listener's total.
        wrappedEntity.writeTo((out instanceof CountingOutputStream) ? out : new CountingOutputStream(out, getContentLength()));
    }

    // Counts the bytes written and reports each step to the listener.
    final class CountingOutputStream extends FilterOutputStream {
        private long bytesWritten = 0;
        private long totalLength;
        private ProgressHttpEntity owner;

        CountingOutputStream(OutputStream out, long totalLength) {
            super(out);
            this.owner = ProgressHttpEntity.this;
            this.totalLength = totalLength;
        }

        /**
         * FilterOutputStream's own array write sends each byte through write(int), so this
         * override forwards the whole block at once and reports once per call.
         */
        @Override
        public final void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            bytesWritten += len;
            owner.listener.onProgress(bytesWritten, totalLength);
        }

        @Override
        public final void write(int b) throws IOException {
            out.write(b);
            bytesWritten++;
            owner.listener.onProgress(bytesWritten, totalLength);
        }
    }

    public static interface ProgressListener {
        void onProgress(long transferred, long total);
    }
}
