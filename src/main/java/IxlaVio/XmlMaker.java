/*
 * Builds XML text by string concatenation. makeRequest wraps a body in a Request element carrying
 * a type attribute, optionally inside a CDATA section, and the nested Tag class assembles one
 * element from attributes and body text. Names, values and bodies are appended exactly as given,
 * so callers supply text that is already valid XML or use the CDATA variants.
 */
package IxlaVio;

import java.util.Enumeration;
import java.util.Hashtable;

public class XmlMaker {

   private String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
   private StringBuffer sb;
   private int mnSize; //size
   private int mnVersion; //version

   public XmlMaker() {
     sb = null;
   }


   public String makeRequest(String requestType, String body) {
     return makeRequest(requestType, new StringBuffer( body ) );
   }

   public String makeRequestCData(String requestType, StringBuffer body) {
     StringBuffer cdata = new StringBuffer("<![CDATA[");
     cdata.append(body);
     cdata.append("]]>");
     // Example: type "q" and body a<b give <Request type="q"><![CDATA[a<b]]></Request>.
     return makeRequest(requestType, cdata);
   }

   public String makeRequest(String requestType, StringBuffer body) {
     // Each call replaces sb, so getXml returns only the latest request.
     sb = new StringBuffer();
     sb.append("<Request type=\"");
     sb.append(requestType);
     sb.append("\">");
     sb.append( body);
     sb.append("</Request>");
     return sb.toString();
   }

   public String getXml() {
     // sb stays null until makeRequest runs, so calling this first throws NullPointerException.
     return  sb.toString();
   }

  static public class Tag {
    private String    tName;
    /**
     * Maps attribute names to string values; a repeated name overwrites the earlier value.
     */
    private Hashtable attr;
    /**
     * Stays null until a body is added, which decides between a self-closing and a paired tag.
     */
    private StringBuffer body;
    public Tag(String n) {
      tName=n;
      attr = new Hashtable(5);
      body=null;
    }

    /* make tag */
    public void addAttr(String name, String value) {
        attr.put(name, value);
    }
    public void addAttr(String name, int value) {
       attr.put(name,""+value);
    }
    public void addBody(String s) {

      if ( body == null )
        body= new StringBuffer();
      body.append(s);

    }
    public void addCDATABody(String s) {
        if ( body == null)
            body = new StringBuffer();
        body.append("<![CDATA[");
        body.append(s);
        body.append("]]>");
    }

    public StringBuffer getTag() {
      StringBuffer ret = new StringBuffer("<");
      ret.append(tName);
      if ( attr.size() > 0  ) {
        // Hashtable enumeration does not follow insertion order, so attributes may come out in a
        // different order than they were added.
        Enumeration keys = attr.keys();
        while ( keys.hasMoreElements() ) {
          ret.append(' ');
          String key = (String)keys.nextElement();
          ret.append(key);
          ret.append('=');
          ret.append('"');
          ret.append(attr.get(key));
          ret.append('"');
        }
      }
      if ( body == null ) {
          ret.append("/>");
      } else {
          ret.append(">");
          ret.append(body);
          ret.append("</");
          ret.append(tName);
          ret.append(">");
          // Attributes are kept but the body is dropped, so for tag a with x=1 and body hi the
          // first call gives <a x="1">hi</a> and a second gives <a x="1"/>.
          body=null;
      }
      return ret;
    }

  }

}
