/*
 * Client for a length-prefixed request and reply exchange over TCP. connect opens the socket and
 * streams, send writes one framed text request, receive reads one framed reply into a string that
 * getXmlResponse returns, and close releases everything. Each frame is a 12-byte head holding a
 * big-endian body length at offset 0 and a version short at offset 4, followed by the body bytes.
 * A counter allows one send per connection, and the charset from setCharset is cleared by every
 * receive, so it covers a single exchange.
 */
package IxlaVio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class Conn {
  /**
   * Written into every outgoing head; replies carrying a lower version are rejected.
   */
  final short VERSION = 5000;
  /**
   * Only the first six bytes carry data; send leaves the other six as zeros.
   */
  final int HEAD_SIZE = 12;
  private Socket mSock = null;
  /**
   * 0 means no open connection, 1 means connected and ready to send, and 2 means a request was
   * already sent on this connection.
   */
  private int    mnCmdCount = 0;
  private BufferedOutputStream mOut = null;
  private BufferedInputStream mIn = null;
  private String mXmlResponse = null;
  private String mQuery   = null;
  /**
   * Holds the last failure code; successful calls do not reset it.
   */
  int   mStatus;
  /**
   * Counts chars of the decoded reply, not bytes received.
   */
  int   mContentLen;
  String  mContentType;
  private String  mCharset = null;


   public Conn() { mStatus = 0;}

   public int connect(String host, int port, int timeout) throws IOException {
      try {
        InetAddress   addr = InetAddress.getByName(host);
        InetSocketAddress sockaddr = new InetSocketAddress(addr, port);

        mSock = new Socket( );

        mSock.connect(sockaddr, timeout);

        mOut = new BufferedOutputStream(mSock.getOutputStream());
        mIn  = new BufferedInputStream(mSock.getInputStream());
        // Arms send for exactly one request.
        mnCmdCount = 1;

      } catch ( Exception e) {
        e.printStackTrace();
        mStatus = ErrorCode.CANNOT_CONNECT_CMANAGER;
        return ErrorCode.CANNOT_CONNECT_CMANAGER;
      };
      return ErrorCode.CONSOLE_OK;
   }

  public void printSend( ) {
    System.out.println("send bodySize" + mQuery.length());
    System.out.println("Request:" + mQuery);
  }

  public int  send(String query) {
    /* Check First Command */
    if ( mnCmdCount == 0 ) return ErrorCode.BROKEN_CONNECTION;
    // A second send on the same connection is refused even after receive; only a new connect
    // resets the counter.
    if ( mnCmdCount >= 2 ) return ErrorCode.DUPLICATED_COMMAND;

    mQuery = query;

    ByteBuffer bb = ByteBuffer.allocate(HEAD_SIZE);

    // The newline is counted in the sent length but is not kept in mQuery, so printSend shows the
    // text without it.
    query +="\n";
    try {
      byte[] outByte;
      // Without a charset, the platform default encoding is used.
      if(mCharset== null)   outByte = query.getBytes();
      else                  outByte = query.getBytes(mCharset);

      // Example: query "abc" becomes four bytes with the newline, giving head 00 00 00 04 13 88
      // followed by six zero bytes, since ByteBuffer writes big-endian by default.
      bb.putInt(outByte.length);
      bb.putShort(VERSION);
      mOut.write(bb.array(),0,HEAD_SIZE);
      mOut.write(outByte,0, outByte.length);
      mOut.flush();
      mnCmdCount=2;
      return ErrorCode.CONSOLE_OK;
    } catch (Exception e ) {
      e.printStackTrace();
      mStatus = ErrorCode.BROKEN_CONNECTION;
      return ErrorCode.BROKEN_CONNECTION;
    }
  }

    public void setCharset(String cs) {
        mCharset = cs;
    }

    public String getCharset( ) {
        return mCharset;
    }

  public int   receive () {
    byte[] inByte = new byte[4096];
    int cnt = 0;

    try {
      /* READ CMANAGER's Response  */
      // The head may arrive in parts, so read until all 12 bytes are in or the stream ends.
      int n = 0;
      while ( cnt < HEAD_SIZE && (n = mIn.read(inByte, cnt, HEAD_SIZE-cnt)) > 0 )
        cnt += n;
      if ( cnt < HEAD_SIZE ) {
         System.out.println("Can't recv Head");
         mCharset = null;
         return ErrorCode.BROKEN_CONNECTION;
      }
      ByteBuffer bb=ByteBuffer.allocate(HEAD_SIZE);

      bb.put(inByte,0,HEAD_SIZE);
      // Only older versions are refused; a newer version is accepted.
      if ( bb.getShort(4) < VERSION){
        System.out.println("diff Version ");
        mCharset = null;
        return ErrorCode.DIFF_VERSION;
      }

      int bodySize=bb.getInt(0);
      if ( bodySize < 0 ) {
        System.out.println("Invalid body size");
        mCharset = null;
        mStatus = ErrorCode.BROKEN_CONNECTION;
        return ErrorCode.BROKEN_CONNECTION;
      }
      boolean isEof = false;
      int       totalReadSize=0;
      ByteArrayOutputStream bodyStream =
              new ByteArrayOutputStream(Math.min(bodySize, inByte.length));
      // Reading stops after bodySize bytes or after the first chunk that holds a NUL byte; that
      // whole chunk, including the NUL and anything after it, is kept in the body.
      while ( !isEof && totalReadSize < bodySize ) {
        cnt = mIn.read(inByte, 0,
                Math.min(inByte.length, bodySize-totalReadSize));
        if ( cnt < 0 ) {
          throw new IOException("Connection closed while reading body");
        }

        for ( int i=0; i < cnt;i++){
          if ( inByte[i] == '\0' ) {
            isEof = true;
            break;
          }
        }
        bodyStream.write(inByte, 0, cnt);
        totalReadSize+=cnt;
      }
      byte[] bodyByte = bodyStream.toByteArray();
      if(mCharset== null)    mXmlResponse = new String(bodyByte);
      else                              mXmlResponse = new String(bodyByte, mCharset);

      // An empty reply leaves mContentLen at its previous value.
      if ( mXmlResponse.length() != 0 ) {
        mContentType = new String("text/xml");
        mContentLen = mXmlResponse.length();
      } else
        mContentType = "";
      // Clearing here and on every failure path makes setCharset apply to one exchange only.
      mCharset = null;
    } catch (Exception e ) {
      e.printStackTrace();
      mCharset = null;
      mStatus = ErrorCode.BROKEN_CONNECTION;
      return ErrorCode.BROKEN_CONNECTION;
    };

    return ErrorCode.CONSOLE_OK;
  }

  public String getXmlResponse() {
    return mXmlResponse;
  }

  public int   close() throws IOException {
    try {
      mOut.close();
      mIn.close();
      mSock.close();
      mnCmdCount = 0;
    } catch (Exception e) {
      e.printStackTrace();
      // -10 is not one of the ErrorCode constants.
      return -10;
    }
    return ErrorCode.CONSOLE_OK;
  }
}
