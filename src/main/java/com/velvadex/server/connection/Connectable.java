/*
 * Contract for a connection that returns a response stream for a get or posted bytes, reports
 * content length, and disconnects.
 */
package com.velvadex.server.connection;

import java.io.IOException;
import java.io.InputStream;

public interface Connectable {
    InputStream doGet() throws IOException;
    InputStream doPost(byte[] p) throws IOException;
    int getContentLength();
    void disconnect();
}
