/*
 * Wraps the platform's default TLS socket factory so that each SSL socket it hands out has only
 * TLSv1.2 enabled. The constructor loads the default X509 trust manager from the system trust
 * store. It initialises a TLS SSLContext with that manager and keeps the context's factory as the
 * delegate. Every createSocket overload forwards to the delegate and then passes the result
 * through secureSocket. getInstance caches one shared instance in a static field, and
 * getTrustManager exposes the matching trust manager so a client can be given both together.
 */
package com.garrovo.my2c2psdk.connections;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class My2c2pTLSSocketFactory extends SSLSocketFactory {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static My2c2pTLSSocketFactory mInstance = null;
    private final SSLSocketFactory delegate;
    /**
     * Holds exactly one X509TrustManager once buildTrustManager returns; getTrustManager relies on
     * index 0.
     */
    private TrustManager[] mTrustManagers;

    public My2c2pTLSSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        // Must run before context.init, which reads mTrustManagers.
        buildTrustManager();
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers means no client certificate is offered; a null SecureRandom lets the
        // provider choose its default.
        context.init(null, mTrustManagers, null);
        delegate = context.getSocketFactory();
    }

    private void buildTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        if (mTrustManagers == null) {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(
                            TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificate authorities.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Anything other than a single X509TrustManager fails here with IllegalStateException,
            // so the cast in getTrustManager cannot fail later.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            mTrustManagers = trustManagers;
        }
    }

    public static My2c2pTLSSocketFactory getInstance() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        if (mInstance == null) {
            mInstance = new My2c2pTLSSocketFactory();
        }
        return mInstance;
    }

    private Socket secureSocket(Socket socket){
        // The instanceof test already rejects null, and non-SSL sockets pass through untouched.
        // Setting the list to TLSv1.2 alone replaces the delegate's defaults, so servers without
        // TLSv1.2 fail the handshake.
        if(socket != null && socket instanceof SSLSocket){
            ((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.2" });
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is still unconnected here, so the protocol limit is in place before any later
        // handshake.
        return secureSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket ss = delegate.createSocket(host, port);
        return secureSocket(ss);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket ss = delegate.createSocket(host, port, localHost, localPort);
        return secureSocket(ss);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ss = delegate.createSocket(host, port);
        return secureSocket(ss);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket ss = delegate.createSocket(address, port, localAddress, localPort);
        return secureSocket(ss);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already open socket s; autoClose decides whether closing the returned
        // socket also closes s.
        Socket ss = delegate.createSocket(s, host, port, autoClose);
        return secureSocket(ss);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites come straight from the delegate; only the protocol version is narrowed.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public X509TrustManager getTrustManager() {
        return (X509TrustManager) mTrustManagers[0];
    }

}
