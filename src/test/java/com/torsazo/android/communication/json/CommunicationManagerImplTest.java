/*
 * Runs the JSON manager against an HttpServer on a free loopback port that serves two paths: /echo
 * returns the request body unchanged, and /garbled returns text the translator rejects. The test's
 * translator sends a wrapper as its id followed by its request ids. It parses a reply into a
 * wrapper with one ok response per id, so an echoed message satisfies the request it came from. A
 * listener records each event as "action/result", and the command engine keeps each matched
 * local/remote pair; the tests assert on both.
 */
package com.torsazo.android.communication.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torsazo.android.start.MerchantSession;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON messaging library against a small HTTP server of the test's own on loopback (job 17). */
@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerImplTest {
    private HttpServer server;
    private CommunicationManagerImpl manager;
    private final List<String> events = new ArrayList<String>();
    private final List<MessageWrapper[]> answered = new ArrayList<MessageWrapper[]>();

    /** The test's own wire format: "wrapperId request1 request2 ..." out, "wrapperId response1 ..." back. */
    private static final class LineTranslator implements IMessageWrapperTranslator {
        /**
         * Returns null unless the first word is all digits, e.g. "?!" gives null, while "5 9 10"
         * gives wrapper 5 holding responses 9 and 10, each marked ok; a later word that is not a
         * number throws NumberFormatException.
         */
        public MessageWrapper TranslateToMessageWrapper(String content) {
            String[] words = content.trim().split(" ");
            if (!words[0].matches("\\d+")) {
                return null;
            }
            ServerMessageWrapper wrapper = new ServerMessageWrapper(Long.parseLong(words[0]), null, null);
            for (int i = 1; i < words.length; i++) {
                wrapper.addResponse(new Response(Long.parseLong(words[i]), false, "ok", null));
            }
            return wrapper;
        }

        /**
         * For example, wrapper 5 with requests 9 and 10 becomes "5 9 10", which /echo returns as a
         * reply that parses back to responses 9 and 10.
         */
        public String translateToString(MessageWrapper messageWrapper) {
            StringBuilder text = new StringBuilder().append(messageWrapper.getId());
            for (Request request : messageWrapper.getRequests()) {
                text.append(' ').append(request.getId());
            }
            return text.toString();
        }
    }

    @Before
    public void serve() throws Exception {
        // Port 0 takes any free port, which request() reads back; a backlog of 0 leaves the queue
        // length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            // The \A delimiter makes the whole body a single token, which is sent back with its
            // exact byte length.
            byte[] body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.createContext("/garbled", exchange -> {
            byte[] body = "?!".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        manager = new CommunicationManagerImpl("test");
        manager.addMessageWrapperTranslator(new LineTranslator());
        manager.addCommunicationEventListener(event -> events.add(event.getAction() + "/" + event.getResult()));
        // Only handleResponses records anything; the other methods do nothing, so they cannot add
        // to what is asserted.
        manager.setCommandEngine(new CommandEngine() {
            public void handleRequests(MessageWrapper remoteMessageWrapper) {
            }

            public void handleResponses(MessageWrapper local, MessageWrapper remote) {
                answered.add(new MessageWrapper[] {local, remote});
            }

            public boolean addCommandEventListener(CommandEventListener listener) {
                return false;
            }

            public boolean removeCommandEventListener(CommandEventListener listener) {
                return false;
            }
        });
    }

    @After
    public void stop() {
        manager.destroy();
        server.stop(0);
    }

    private ClientMessageWrapper request(String path) {
        // The URL uses the port the server actually bound; a path with no context, such as
        // /missing, gets a 404 from HttpServer.
        ClientMessageWrapper wrapper = new ClientMessageWrapper(MessageWrapper.getNextAvailableId(MessageWrapper.TERMINAL_CODE_CLIENT),
                URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path));
        wrapper.addRequest(new Request(Message.getNextAvailableId(Message.TYPE_REQUEST), null));
        return wrapper;
    }

    /** put() raises its own event on the caller's thread, so it may come after the handler thread's. */
    private String sortedEvents() {
        List<String> sorted = new ArrayList<String>(events);
        // Sorting makes the comparison independent of thread order, e.g. [2/11, 1/11] and [1/11,
        // 2/11] both give "[1/11, 2/11]"; the sort compares strings, so "10/11" would come before
        // "2/11".
        Collections.sort(sorted);
        return sorted.toString();
    }

    private void awaitEvents(int count) {
        // Polls for up to 10 s while the looper runs, and fails with the events seen so far.
        assertTrue("events: " + events, MerchantSession.waitFor(10000, () -> events.size() >= count));
    }

    @Test
    public void aPutMessageIsSentMatchedToItsReplyAndHandedToTheEngine() {
        ClientMessageWrapper sent = request("/echo");
        manager.put(sent);
        // One round trip raises four events, all with the same result.
        awaitEvents(4);
        assertEquals("[1/11, 2/11, 3/11, 4/11]", sortedEvents());
        assertEquals(1, answered.size());
        assertSame(sent, answered.get(0)[0]);
        // The engine got the very wrapper that was put, together with a reply that satisfies it.
        assertTrue(MessageWrapper.checkSatisfaction(sent, answered.get(0)[1]));

        // the same reply again finds no pending request
        manager.process(answered.get(0)[1]);
        assertEquals(1, answered.size());
    }

    @Test
    public void failedSendsAndUnreadableRepliesAreReported() {
        manager.put(request("/missing"));
        awaitEvents(2);
        assertEquals("[1/11, 2/12]", sortedEvents());

        events.clear();
        manager.put(request("/garbled"));
        awaitEvents(2);
        // Extra time so that a late event or engine call would show up: the garbled reply parses
        // to null and nothing reaches the engine.
        MerchantSession.waitFor(300, () -> false);
        assertEquals("[1/11, 2/11]", sortedEvents());
        assertEquals(0, answered.size());
    }

    @Test
    public void destroyStopsSending() throws Exception {
        // After destroy, put() still raises its caller-thread event, but nothing else follows
        // within 500 ms.
        assertEquals(0, manager.destroy());
        manager.put(request("/echo"));
        MerchantSession.waitFor(500, () -> false);
        assertEquals("[1/11]", events.toString());
    }
}
