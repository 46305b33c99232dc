/*
 * Checks that AsyncHttpRequest reports an error, not success, when a server sends a 200 header and
 * then closes in the middle of the body. A local ServerSocket on a free port serves the single
 * connection from a helper thread. The handler's callbacks are collected into a thread-safe list
 * that the test polls until one arrives.
 */
package com.galnelix.requests;

import static org.junit.Assert.assertEquals;

import com.galnelix.SdkTestSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpRequestTest {

    @Test
    public void connectionDroppedInTheBodyIsAnError() throws Exception {
        // Port 0 asks the system for a free port, and a backlog of 1 covers the single connection.
        // The bind address can be changed through the stub.address property.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")))) {
            // Answers 200 with the first chunk of a chunked body, then closes the connection.
            Thread answer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads the request headers up to the blank line that ends them before
                    // replying.
                    while (!in.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // The chunk size 6 announces six bytes, "first\n", but no zero-length closing
                    // chunk follows, so the body is incomplete when the socket closes.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\nfirst\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            answer.start();
            List<String> events = new CopyOnWriteArrayList<>();

            AsyncHttpRequest.executeRequest("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/",
                    new AsyncHttpRequest.ResponseHandler() {
                        public void onSuccess(int statusCode, String responseContent) {
                            events.add("success " + statusCode + " " + responseContent);
                        }

                        public void onError(int statusCode, String statusMessage, String responseContent) {
                            events.add("error " + statusCode);
                        }
                    });

            SdkTestSupport.waitFor(() -> !events.isEmpty());
            // onError is still given the 200 from the status line, and onSuccess is never called.
            assertEquals("[error 200]", events.toString());
            // Joining lets the helper thread finish before the server socket closes at the end of
            // the try block.
            answer.join();
        }
    }
}
