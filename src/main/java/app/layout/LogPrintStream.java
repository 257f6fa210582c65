package app.layout;

import com.solvavo.android.KonyApplication;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * What ConsoleRedirect puts in place of System.out and System.err: each line printed goes to the
 * app's logger (level 0, tag "Console"). A line the logger itself prints while logging (its
 * fallback writes to standard output) goes to the given stream instead of looping back.
 */
public final class LogPrintStream extends PrintStream {
    private static final String TAG = "Console";
    private final ThreadLocal<Boolean> logging = new ThreadLocal<Boolean>();
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LogPrintStream(OutputStream out) {
        super(out, true);
    }

    @Override
    public void write(int b) {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        if (Boolean.TRUE.equals(logging.get())) {
            super.write(buf, off, len);
            return;
        }
        String text = null;
        synchronized (line) {
            for (int i = off; i < off + len; i++) {
                if (buf[i] == '\n') {
                    text = (text == null ? "" : text + "\n") + line.toString();
                    line.reset();
                } else if (buf[i] != '\r') {
                    line.write(buf[i]);
                }
            }
        }
        if (text != null) {
            logging.set(Boolean.TRUE);
            try {
                KonyApplication.getLogger().log(0, TAG, text);
            } finally {
                logging.set(Boolean.FALSE);
            }
        }
    }
}
