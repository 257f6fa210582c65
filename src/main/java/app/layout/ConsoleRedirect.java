/*
 * Points System.out and System.err at one shared LogPrintStream over an in-memory buffer, silently
 * ignoring any exception during setup.
 */
package app.layout;

import java.io.ByteArrayOutputStream;

public final class ConsoleRedirect {
	public static void redirectOutput() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			LogPrintStream myStream = new LogPrintStream(baos);
			System.setOut(myStream);
			System.setErr(myStream);
		} catch (Exception e) {

		}
	}
}
