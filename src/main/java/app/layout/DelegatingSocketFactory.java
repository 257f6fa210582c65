/*
 * Wraps a fresh SslSocketFactory and forwards each LayeredSocketFactory call to it. Only the
 * layering call does more: it first writes the requested host name into the underlying socket's
 * InetAddress through reflection.
 */
package app.layout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

final class DelegatingSocketFactory implements LayeredSocketFactory {
	
	private SslSocketFactory delegate;

	public DelegatingSocketFactory() {
		delegate = new SslSocketFactory();
	}

	@Override
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return delegate.isSecure(sock);
	}

	@Override
	public Socket createSocket(final Socket socket, final String host, int port,
			boolean autoClose) throws IOException {
		try{
			Class cls = InetAddress.class;
			// Sets the private hostName field of the connected socket's address to the requested
			// host. Any reflection failure, or a null address, is swallowed, and layering still
			// proceeds.
			Field field = cls.getDeclaredField("hostName");
			field.setAccessible(true);
			field.set(socket.getInetAddress(), host);
		} catch (Exception e) {}
		return delegate.createSocket(socket, host, port, autoClose);
	}
}
