/*
 * Exercises the two layers beneath ConsoleAPI: XmlMaker, checked against exact request strings,
 * and Conn, run against a CManagerStub for its return codes, its charset handling and the order
 * connect, send, receive, close. exchange replaces the stub with a raw socket peer that reads one
 * request and answers with a hand-made 12-byte head (an int body length, then a short version), so
 * a test can set a wrong version, a length longer than the body, or a head sent in two parts.
 */
package IxlaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cmanager.CManagerStub;

/** XmlMaker and Conn as ConsoleAPI uses them. */
class ConnTest {

    @Test
    void buildingARequest() {
        XmlMaker xml = new XmlMaker();
        XmlMaker.Tag tag = new XmlMaker.Tag("File");
        tag.addAttr("name", "a");
        tag.addCDATABody("x");
        // The tag's attribute and CDATA body end up inside a Request element whose type attribute
        // is the first argument.
        String req = xml.makeRequest("writefile", tag.getTag());
        assertEquals("<Request type=\"writefile\"><File name=\"a\"><![CDATA[x]]></File></Request>", req);
        assertEquals(req, xml.getXml());
        // Printed alone, the tag shows as an empty element with its attribute; the CDATA body
        // appears only in the built request.
        assertEquals("<File name=\"a\"/>", tag.getTag().toString());
        // The buffer goes in unescaped as CDATA straight under Request, so its markup is carried
        // as text; getXml then gives this latest request.
        String cdata = xml.makeRequestCData("addserver", new StringBuffer("<S/>"));
        assertEquals("<Request type=\"addserver\"><![CDATA[<S/>]]></Request>", cdata);
        assertEquals(cdata, xml.getXml());
    }

    @Test
    void theConnection(@TempDir File home) throws Exception {
        CManagerStub stub = new CManagerStub(0, home);
        stub.start();
        Conn conn = new Conn();
        // Sending before connect returns -1, the code ErrorMsg names a broken connection.
        assertEquals(-1, conn.send("<Request type=\"getversion\"></Request>"));
        assertEquals(0, conn.connect("127.0.0.1", stub.getPort(), 2000));
        conn.setCharset("UTF-8");
        assertEquals("UTF-8", conn.getCharset());
        // The id is non-ASCII and the stub echoes the getstdout element byte for byte, so the
        // reply matches only if Conn encodes and decodes with the same UTF-8 charset.
        assertEquals(0, conn.send("<Request type=\"getstdout\"><Server id=\"日本\"/></Request>"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // printSend prints to System.out; a UTF-8 stream captures it, and the finally restores the
        // real one even if printing throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            conn.printSend();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("Request:<Request type=\"getstdout\">"));
        // A second send on the same connection returns -4; the reply received next is still the
        // one to the first request.
        assertEquals(-4, conn.send("<Request type=\"getversion\"></Request>"));
        assertEquals(0, conn.receive());
        assertTrue(conn.getXmlResponse().contains("<Server id=\"日本\"/>"), conn.getXmlResponse());
        assertEquals(0, conn.close());
        stub.close();
    }

    /**
     * GetVersion against a peer that answers with this head and body, keeping the connection open;
     * a split head is sent in two parts with a pause between.
     */
    static int exchange(ConsoleAPI api, final int version, final int length, final String body,
            final boolean splitHead) throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Thread peer = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // Reads the whole request: after its 4-byte length come 8 more head bytes and then
                // the body.
                in.readFully(new byte[in.readInt() + 8]);
                // The 12-byte head is the body length, then the version, then 6 bytes left zero by
                // allocate.
                ByteBuffer head = ByteBuffer.allocate(12).putInt(length).putShort((short) version);
                OutputStream os = s.getOutputStream();
                // Length and version first, then after a pause the zero bytes, so GetVersion
                // succeeds only if the head is gathered across reads.
                if (splitHead) {
                    os.write(head.array(), 0, 6);
                    os.flush();
                    Thread.sleep(300);
                    os.write(head.array(), 6, 6);
                } else {
                    os.write(head.array());
                }
                os.write(body.getBytes("US-ASCII"));
                os.flush();
                // Blocks until the client closes, so the end of the body is never signalled by end
                // of stream.
                in.read();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        peer.start();
        assertEquals(0, api.ConnectServer("127.0.0.1", server.getLocalPort(), 2000));
        int ret = api.GetVersion();
        api.Close();
        peer.join(5000);
        server.close();
        return ret;
    }

    @Test
    void olderPeerAndBodyEndingInNul() throws Exception {
        ConsoleAPI api = new ConsoleAPI();
        // A head version of 4999 gives -5, version not matched.
        assertEquals(-5, exchange(api, 4999, 5, "<R/>\0", false));
        // declared longer than sent: the NUL ends the read instead of waiting for the rest
        assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> exchange(api, 5000, 100, "<R/>\0", false)));
        // The stored reply keeps the trailing NUL.
        assertEquals("<R/>\0", api.GetXmlResponse());
        // Exact length, with the head split in two.
        assertEquals(0, exchange(api, 5000, 4, "<R/>", true));
        assertEquals("<R/>", api.GetXmlResponse());
    }
}
