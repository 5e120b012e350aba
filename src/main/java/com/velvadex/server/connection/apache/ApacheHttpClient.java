/*
 * Sends the app's GET, POST and PUT requests through one static pooled HttpClient, after target
 * rewrites the url when the foodtrack.server property is set. POST and PUT bodies are url-encoded
 * UTF-8 forms built by form, and send returns the status code with the body text in a
 * ResponseObject. GET returns the body as an in-memory stream only for status 200. https goes
 * through PlatformTlsSocketFactory, which wraps plain sockets in the platform's TLS with host name
 * checking.
 */
package com.velvadex.server.connection.apache;

import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP requests of the app. When the system property foodtrack.server is set (for example
 * http://127.0.0.1:8080), every request goes to that server with the same path and query.
 */
public class ApacheHttpClient {

    /**
     * The platform holds old copies of some org.apache.http.conn.ssl classes, which the library's
     * own TLS factory needs new, so https goes through the platform's TLS sockets.
     */
    private static final CloseableHttpClient client = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", new PlatformTlsSocketFactory())
                    .build()))
            .build();

    /**
     * Posts the form and returns the answer.
     */
    public static ResponseObject requestPOST(String url, Map<String, String> params) throws IOException {
        return send(form(new HttpPost(target(url)), params));
    }

    /**
     * Puts the form with the user's token; null when the server can't be reached.
     */
    public static ResponseObject requestPUT(String url, Map<String, String> params, String token) {
        try {
            HttpPut put = new HttpPut(target(url));
            // The header reads "Token token=" followed by the token, and a null token is sent as
            // the text "null".
            put.setHeader("Authorization", "Token token=" + token);
            return send(form(put, params));
        } catch (IOException e) {
            // Connection failures give null, so callers must check for it before reading the
            // status.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body of a GET, or null when the server refuses it.
     */
    public static InputStream requestGetForRESTContent(String url) throws IOException {
        return requestGetForRESTContent(url, null);
    }

    /**
     * The body of a GET sent with the user's token, or null when the server refuses it.
     */
    public static InputStream requestGetForRESTContent(String url, String token) throws IOException {
        HttpGet get = new HttpGet(target(url));
        if (token != null) {
            get.setHeader("Authorization", "Token token=" + token);
        }
        HttpResponse response = client.execute(get);
        // Reading the body in full, even on a refusal, releases the connection back to the pool;
        // the returned stream then reads from memory.
        byte[] body = EntityUtils.toByteArray(response.getEntity());
        // Any status other than 200 gives null, including other 2xx codes such as 201.
        return response.getStatusLine().getStatusCode() == 200 ? new ByteArrayInputStream(body) : null;
    }

    private static HttpRequestBase form(HttpEntityEnclosingRequestBase request, Map<String, String> params) {
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        // Each map entry becomes one form field, in the map's iteration order. Example: {nome=Açaí
        // Bom} is sent as nome=A%C3%A7a%C3%AD+Bom.
        for (Map.Entry<String, String> param : params.entrySet()) {
            fields.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        request.setEntity(new UrlEncodedFormEntity(fields, Consts.UTF_8));
        return request;
    }

    private static ResponseObject send(HttpRequestBase request) throws IOException {
        HttpResponse response = client.execute(request);
        // UTF-8 applies only when the response names no charset of its own.
        return new ResponseObject(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), "UTF-8"));
    }

    private static String target(String url) {
        // The property is read on every request, so setting or clearing it takes effect on the
        // next call.
        String server = System.getProperty("foodtrack.server");
        if (server == null) {
            return url;
        }
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    /**
     * Hands the library plain sockets and adds the TLS layer itself with the platform's default
     * SSLSocketFactory.
     */
    private static class PlatformTlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeout);
            // Layering uses the host name rather than the resolved address, so the certificate
            // check compares against the name that was asked for.
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // With autoClose true, closing the TLS socket also closes the plain socket under it.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            // Turns on host name checking, so the handshake fails when the certificate does not
            // match target.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // Handshaking here makes certificate and protocol errors surface as IOException while
            // connecting, not on the first read or write.
            tls.startHandshake();
            return tls;
        }
    }
}
