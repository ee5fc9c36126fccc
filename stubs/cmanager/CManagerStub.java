/*
 * A stand-in for the CManager server, not the real one. It speaks the console protocol that
 * IxlaVio.Conn speaks, one request a connection, and answers each command type ConsoleAPI sends:
 * the file commands work for real under HOME, getsysinfo reads this machine, servers, programs,
 * schedules and index runs are only kept in memory (no process is started), and the types it has
 * nothing for (logs, histories, documents, batch, shell, stdout) get the request's own elements
 * back.
 *
 * By hand: java stubs/cmanager/CManagerStub.java PORT HOME (listens on the loopback address only)
 */
package cmanager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CManagerStub implements Runnable {
  static final short VERSION = 5000;
  static final int HEAD_SIZE = 12;

  private final ServerSocket mServer;
  private final File mHome;
  /* servers, programs and schedules by "Kind/id", each its definition carrying its state */
  private final Hashtable<String, Element> mRegistry = new Hashtable<String, Element>();
  /* "progid/coll" pairs that are indexing */
  private final Set<String> mIndexing = new HashSet<String>();
  private Element mEMail = null;

  /** Listens on the loopback address; port 0 takes a free one. */
  public CManagerStub(int port, File home) throws IOException {
    mHome = home;
    mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public static void main(String[] args) throws Exception {
    CManagerStub stub = new CManagerStub(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("CManager stand-in on 127.0.0.1:" + stub.getPort() + ", HOME " + args[1]);
    stub.run();
  }

  public int getPort() {
    return mServer.getLocalPort();
  }

  public void start() {
    Thread t = new Thread(this, "cmanager-stub");
    t.setDaemon(true);
    t.start();
  }

  public void close() throws IOException {
    mServer.close();
  }

  public void run() {
    while (!mServer.isClosed()) {
      try {
        Socket sock = mServer.accept();
        try {
          serve(sock);
        } finally {
          sock.close();
        }
      } catch (EOFException e) {
        // a caller whose arguments were refused connects and sends nothing
      } catch (Exception e) {
        if (!mServer.isClosed()) e.printStackTrace();
      }
    }
  }

  private void serve(Socket sock) throws Exception {
    DataInputStream in = new DataInputStream(sock.getInputStream());
    byte[] head = new byte[HEAD_SIZE];
    in.readFully(head);
    byte[] body = new byte[ByteBuffer.wrap(head).getInt(0)];
    in.readFully(body);

    byte[] out = answer(new String(body, StandardCharsets.ISO_8859_1))
        .getBytes(StandardCharsets.ISO_8859_1);
    ByteBuffer bb = ByteBuffer.allocate(HEAD_SIZE + out.length);
    bb.putInt(out.length);
    bb.putShort(VERSION);
    bb.position(HEAD_SIZE);
    bb.put(out);
    OutputStream os = sock.getOutputStream();
    os.write(bb.array());
    os.flush();
  }

  /* Every char of text stands for one byte, both ways. */
  synchronized String answer(String text) throws Exception {
    Document resp = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = resp.createElement("Response");
    resp.appendChild(root);
    try {
      Element req = parse(text.trim());
      root.setAttribute("type", req.getAttribute("type"));
      command(req, resp, root);
      root.setAttribute("result", "0");
    } catch (Exception e) {
      while (root.hasChildNodes()) root.removeChild(root.getFirstChild());
      root.setAttribute("result", "-1");
      root.setAttribute("message", String.valueOf(e.getMessage()));
    }
    Transformer tf = TransformerFactory.newInstance().newTransformer();
    tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    tf.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
    StringWriter sw = new StringWriter();
    tf.transform(new DOMSource(resp), new StreamResult(sw));
    return sw.toString();
  }

  private void command(Element req, Document resp, Element root) throws Exception {
    String type = req.getAttribute("type");
    Element[] els = children(req);
    if (type.equals("existfile")) {
      Element f = add(resp, root, els[0]);
      f.setAttribute("exist", String.valueOf(file(els[0]).exists()));
    } else if (type.equals("getfilesize")) {
      add(resp, root, els[0]).setAttribute("size", String.valueOf(existing(els[0]).length()));
    } else if (type.equals("readfile")) {
      byte[] data = Files.readAllBytes(existing(els[0]).toPath());
      int from = 0;
      int to = data.length;
      if (els[0].hasAttribute("offset")) {
        from = Math.min(data.length, Integer.parseInt(els[0].getAttribute("offset")));
        to = Math.min(data.length, from + Integer.parseInt(els[0].getAttribute("length")));
      }
      Element f = resp.createElement("File");
      f.setAttribute("name", els[0].getAttribute("name"));
      f.appendChild(resp.createCDATASection(
          new String(data, from, to - from, StandardCharsets.ISO_8859_1)));
      root.appendChild(f);
    } else if (type.equals("writefile")) {
      String mode = els[0].getAttribute("mode");
      if (!mode.equals("write") && !mode.equals("append")) throw new Exception("bad mode " + mode);
      File f = file(els[0]);
      FileOutputStream fo = new FileOutputStream(f, mode.equals("append"));
      try {
        fo.write(els[0].getTextContent().getBytes(StandardCharsets.ISO_8859_1));
      } finally {
        fo.close();
      }
      Element e = resp.createElement("File");
      e.setAttribute("name", els[0].getAttribute("name"));
      e.setAttribute("size", String.valueOf(f.length()));
      root.appendChild(e);
    } else if (type.equals("removefile")) {
      Files.delete(existing(els[0]).toPath());
    } else if (type.equals("copyfile")) {
      Files.copy(existing(els[0]).toPath(), file(els[1]).toPath(),
          StandardCopyOption.REPLACE_EXISTING);
    } else if (type.equals("movefile")) {
      Files.move(existing(els[0]).toPath(), file(els[1]).toPath(),
          StandardCopyOption.REPLACE_EXISTING);
    } else if (type.equals("dir")) {
      Element d = add(resp, root, els[0]);
      File[] list = new File(mHome, els[0].getAttribute("path")).listFiles();
      if (list == null) throw new Exception("no such folder " + els[0].getAttribute("path"));
      for (File f : list) {
        Element e = resp.createElement("File");
        e.setAttribute("name", f.getName());
        e.setAttribute("size", String.valueOf(f.length()));
        e.setAttribute("directory", String.valueOf(f.isDirectory()));
        d.appendChild(e);
      }
    } else if (type.equals("getsysinfo")) {
      for (Element el : els) sysInfo(add(resp, root, el));
    } else if (type.equals("addserver") || type.equals("addprogram")
        || type.equals("addschedule")) {
      Element def = parse(req.getTextContent().trim());
      mRegistry.put(kind(type) + "/" + def.getAttribute("id"), def);
      if (kind(type).equals("Schedule")) def.setAttribute("event", "on");
      else def.setAttribute("status", "stopped");
      add(resp, root, def);
    } else if (type.equals("delserver") || type.equals("delprogram")
        || type.equals("delschedule")) {
      registered(els[0]);
      mRegistry.remove(kind(type) + "/" + els[0].getAttribute("id"));
    } else if (type.equals("start") || type.equals("stop")) {
      registered(els[0]).setAttribute("status", type.equals("start") ? "running" : "stopped");
      report(resp, root, els[0]);
    } else if (type.equals("startschedule")) {
      registered(els[0]).setAttribute("lastrun",
          new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
      report(resp, root, els[0]);
    } else if (type.equals("enableevent") || type.equals("disableevent")) {
      registered(els[0]).setAttribute("event", type.equals("enableevent") ? "on" : "off");
      report(resp, root, els[0]);
    } else if (type.equals("getps") || type.equals("getevent")
        || type.equals("getscheduledexecutiontime")) {
      if (els.length == 0) {
        for (String key : mRegistry.keySet()) {
          if (key.startsWith("Schedule/") != type.equals("getps")) add(resp, root, mRegistry.get(key));
        }
      }
      for (Element el : els) report(resp, root, el);
    } else if (type.equals("startindex") || type.equals("stopindex")) {
      String pair = els[0].getAttribute("progid") + "/" + els[0].getAttribute("coll");
      if (type.equals("startindex")) mIndexing.add(pair);
      else mIndexing.remove(pair);
    } else if (type.equals("isindex")) {
      for (Element el : els) {
        add(resp, root, el).setAttribute("indexing", String.valueOf(
            mIndexing.contains(el.getAttribute("progid") + "/" + el.getAttribute("coll"))));
      }
    } else if (type.equals("setemail")) {
      mEMail = els[0];
    } else if (type.equals("config")) {
      Element c = resp.createElement("Config");
      c.setAttribute("port", String.valueOf(getPort()));
      c.setAttribute("home", mHome.getPath());
      root.appendChild(c);
      if (mEMail != null) add(resp, c, mEMail);
    } else if (type.equals("gethome")) {
      value(resp, root, "Home", mHome.getPath());
    } else if (type.equals("getversion")) {
      value(resp, root, "Version", String.valueOf(VERSION));
    } else if (type.equals("getbinaryversion")) {
      value(resp, root, "BinaryVersion", System.getProperty("java.version"));
    } else {
      // no logs, histories, documents or scripts here: the request's elements go back as sent
      for (Element el : els) add(resp, root, el);
    }
  }

  @SuppressWarnings("deprecation")
  private void sysInfo(Element e) throws Exception {
    String type = e.getAttribute("type");
    java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
    if (type.equals("cpu")) {
      e.setAttribute("processors", String.valueOf(os.getAvailableProcessors()));
      e.setAttribute("load", String.valueOf(os.getSystemLoadAverage()));
    } else if (type.equals("memory")) {
      com.sun.management.OperatingSystemMXBean mem = (com.sun.management.OperatingSystemMXBean) os;
      e.setAttribute("total", String.valueOf(mem.getTotalPhysicalMemorySize()));
      e.setAttribute("free", String.valueOf(mem.getFreePhysicalMemorySize()));
    } else if (type.equals("disk")) {
      e.setAttribute("total", String.valueOf(mHome.getTotalSpace()));
      e.setAttribute("free", String.valueOf(mHome.getUsableSpace()));
    } else if (type.equals("os")) {
      e.setAttribute("name", os.getName());
      e.setAttribute("version", os.getVersion());
      e.setAttribute("arch", os.getArch());
    } else {
      throw new Exception("unknown sysinfo type " + type);
    }
  }

  /* Servers, programs and schedules: addserver and delserver name the kind Server. */
  private static String kind(String type) {
    return Character.toUpperCase(type.charAt(3)) + type.substring(4);
  }

  private Element registered(Element el) throws Exception {
    Element def = mRegistry.get(el.getTagName() + "/" + el.getAttribute("id"));
    if (def == null) throw new Exception("unknown " + el.getTagName() + " " + el.getAttribute("id"));
    return def;
  }

  /* The request's element, with the state of what it names added. */
  private void report(Document resp, Element root, Element el) throws Exception {
    Element def = registered(el);
    Element r = add(resp, root, el);
    for (int i = 0; i < def.getAttributes().getLength(); i++) {
      Node a = def.getAttributes().item(i);
      if (!r.hasAttribute(a.getNodeName())) r.setAttribute(a.getNodeName(), a.getNodeValue());
    }
  }

  private File file(Element el) {
    return new File(mHome, el.getAttribute("name"));
  }

  private File existing(Element el) throws Exception {
    File f = file(el);
    if (!f.isFile()) throw new Exception("no such file " + el.getAttribute("name"));
    return f;
  }

  private static Element add(Document resp, Element parent, Element el) {
    return (Element) parent.appendChild(resp.importNode(el, true));
  }

  private static void value(Document resp, Element root, String name, String value) {
    Element e = resp.createElement(name);
    e.setAttribute("value", value);
    root.appendChild(e);
  }

  private static Element parse(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  private static Element[] children(Element el) {
    NodeList nodes = el.getChildNodes();
    ArrayList<Element> list = new ArrayList<Element>();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) list.add((Element) nodes.item(i));
    }
    return list.toArray(new Element[0]);
  }
}
