/*
 * Turns each management operation on a remote CManager into one XML request, sends it over a
 * single connection and reports the outcome as an int status. Most command methods follow the same
 * path. They check their arguments and return ErrorCode.BAD_REQUEST at the first failed check,
 * before anything is sent. They then build element text with XmlMaker.Tag and wrap it in an
 * XmlMaker envelope named after the command. Finally they call Conn.send and, only when send
 * returns 0, Conn.receive, whose result becomes the return value. ConnectServer opens the
 * connection, Close ends it, and GetXmlResponse is the only method that hands text from the
 * connection back to the caller. Overloads taking a charset store it on the shared connection, and
 * nothing in this class sets it back.
 */
package IxlaVio;

import java.io.IOException;

import IxlaVio.XmlMaker.Tag;

public class ConsoleAPI {

    /**
     * The one connection object behind every command. Each send/receive pair and each setCharset
     * call act on it, so a charset set by one overload is still the connection's setting when
     * later commands run.
     */
    private Conn mConn;
    /**
     * Builds the request envelopes for all commands except the three no-argument listing calls
     * (GetPs, GetEvent, GetScheduledExecutionTime), which send a bare Request tag instead.
     */
    private XmlMaker mXml;

    // コンストラクタ
    // 通信用およびXML生成用のオブジェクトを初期化
    public ConsoleAPI() {
        // No host is known yet, so opening the connection is left to ConnectServer.
        mConn = new Conn();
        mXml = new XmlMaker();
    }

    // CManagerへの接続を行う
    public int ConnectServer(String host, int port, int timeout) {
        int ret = 0;
        // Returns whatever Conn.connect reports, so a non-zero code from connect itself reaches
        // the caller unchanged. Only an IOException is turned into CANNOT_CONNECT_CMANAGER, after
        // its stack trace is printed.
        try {
            ret = mConn.connect(host, port, timeout);
        } catch (IOException e) {
            e.printStackTrace();
            ret = ErrorCode.CANNOT_CONNECT_CMANAGER;
        }
        return ret;
    }

    // CManagerとの接続を切断する
    public void Close() {
        // An IOException while closing is printed and swallowed. The method returns nothing, so
        // the caller cannot tell whether the close failed.
        try {
            mConn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // 指定されたIDに対応するエラーメッセージを返す
    public String ErrorMsg(int errorId) {
        String str = null;
        // Case labels must be compile-time constants, so the ErrorCode members used here have to
        // stay constant ints. Any id without its own case gets the default text.
        switch (errorId) {
            case ErrorCode.CONSOLE_OK:
                str = new String("Success.");
                break;
            case ErrorCode.BROKEN_CONNECTION:
                str = new String("Broken Connection.");
                break;
            case ErrorCode.CANNOT_CONNECT_CMANAGER:
                str = new String("Fail to Connect the CManager.");
                break;
            case ErrorCode.BAD_REQUEST:
                str = new String("Invalid parameter.");
                break;
            case ErrorCode.DUPLICATED_COMMAND:
                str = new String("Duplicated Command API.");
                break;
            case ErrorCode.DIFF_VERSION:
                str = new String("Version not matched.");
                break;
            default:
                str = new String("Unkown error.");
                break;
        }
        return str;
    }

    // CManagerからのレスポンスを取得します
    public String GetXmlResponse() {
        // The command methods return only a status code. This pass-through is the only method here
        // that returns text obtained from the connection.
        return mConn.getXmlResponse();
    }

    // CManagerよりCPU,Memory,DiskおよびOS情報を取得する
    public int GetSysInfo() {
        String request = null;
        int ret = 0;
        StringBuffer buf = new StringBuffer();
        // A single Tag is reused. Each addAttr is followed at once by getTag, so the buffer
        // receives four results in the order cpu, memory, disk, os.
        Tag tag = new Tag("SysInfo");

        tag.addAttr("type", "cpu");
        buf.append(tag.getTag());
        tag.addAttr("type", "memory");
        buf.append(tag.getTag());
        tag.addAttr("type", "disk");
        buf.append(tag.getTag());
        tag.addAttr("type", "os");
        buf.append(tag.getTag());
        // The four fragments become the body of a getsysinfo request. If send returns non-zero,
        // that code is returned as is and receive is skipped.
        request = mXml.makeRequest("getsysinfo", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = (mConn.receive());
        }
        return ret;
    }

    // CManagerよりCPU,Memory,DiskおよびOS情報を取得する(引数0:取得しない、1：取得する)
    public int GetSysInfo(int cpu, int memory, int disk) {
        // Passes os as 0, so this overload never asks for OS information. The 0/1 checks happen in
        // the four-argument version.
        return (GetSysInfo(cpu, memory, disk, 0));
    }

    // CManagerよりCPU,Memory,Disk,OS情報を取得する(引数0:取得しない,1:取得する)
    public int GetSysInfo(int cpu, int memory, int disk, int os) {
        String request = null;
        int ret = 0;
        StringBuffer buf = new StringBuffer();
        // Each flag must be exactly 0 or 1. For example, cpu=2 or memory=-1 returns BAD_REQUEST
        // before anything is built or sent.
        if ((cpu != 0 && cpu != 1) || (memory != 0 && memory != 1) || (disk != 0 && disk != 1)
                || (os != 0 && os != 1)) {
            return (ErrorCode.BAD_REQUEST);
        }
        // When all four flags are 0 this block is skipped and buf stays empty, but the getsysinfo
        // request is still sent with an empty body.
        if (cpu != 0 || memory != 0 || disk != 0 || os != 0) {
            Tag tag = new Tag("SysInfo");
            // Fragments are added only for flags set to 1, always in the fixed order cpu, memory,
            // disk, os. For example, (1,0,1,0) yields a cpu fragment followed by a disk fragment.
            if (cpu != 0) {
                tag.addAttr("type", "cpu");
                buf.append(tag.getTag());
            }
            if (memory != 0) {
                tag.addAttr("type", "memory");
                buf.append(tag.getTag());
            }
            if (disk != 0) {
                tag.addAttr("type", "disk");
                buf.append(tag.getTag());
            }
            if (os != 0) {
                tag.addAttr("type", "os");
                buf.append(tag.getTag());
            }
        }
        request = mXml.makeRequest("getsysinfo", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = (mConn.receive());
        }
        return ret;
    }

    // CManagerよりすべてのコンテンツの稼動状態一覧を取得する
    public int GetPs() {
        String request = null;
        int ret = 0;
        // Unlike most commands, this one does not go through XmlMaker. The Request tag carrying
        // type=getps is itself the whole message, converted to a String and sent.
        Tag tag = new Tag("Request");

        tag.addAttr("type", "getps");
        request = tag.getTag().toString();
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerより指定したIDの稼動状態を取得する
    public int GetPs(String[] ids) {
        String request = null;
        int ret = 0;
        StringBuffer buf = null;

        // A null or zero-length array is rejected. The elements themselves are not checked here.
        if (ids == null || ids.length == 0) {
            return ErrorCode.BAD_REQUEST;
        }

        buf = new StringBuffer();
        // Adds one Server fragment per id, in array order. For example, {"a","b"} gives a fragment
        // with id a followed by one with id b.
        Tag tag = new Tag("Server");
        for (int i = 0; i < ids.length; i++) {
            tag.addAttr("id", ids[i]);
            buf.append(tag.getTag());
        }

        request = mXml.makeRequest("getps", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerから両配列の同じインデックスに指定したプログラムの稼動状態を取得する
    // ids 稼動状態を取得するプログラムのIDを指定する
    // srcids 稼動状態を取得するプログラムのSourceIDを指定する
    public int GetPs(String[] ids, String[] srcids) {
        String request = null;
        int ret = 0;
        StringBuffer buf = null;
        // The arrays are read as pairs by index, so both must be non-empty and of equal length.
        // Lengths 2 and 3, for instance, return BAD_REQUEST.
        if (ids == null || ids.length == 0 ||
                srcids == null || srcids.length == 0 ||
                ids.length != srcids.length) {
            return ErrorCode.BAD_REQUEST;
        }

        buf = new StringBuffer();
        Tag tag = new Tag("Program");
        // Pair i becomes one Program fragment with id=ids[i] and srcid=srcids[i]. With ids
        // {"p1","p2"} and srcids {"s1","s2"}, the body holds p1/s1 then p2/s2.
        for (int i = 0; i < ids.length; i++) {
            tag.addAttr("id", ids[i]);
            tag.addAttr("srcid", srcids[i]);
            buf.append(tag.getTag());
        }

        request = mXml.makeRequest("getps", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerに登録されたイベントを有効化する
    public int EnableEvent(String eventid) {
        String request = null;
        int ret = 0;

        // Only null is rejected. An empty or blank event id is still sent as the Schedule id.
        if (eventid == null)
            return ErrorCode.BAD_REQUEST;

        Tag tag = new Tag("Schedule");

        tag.addAttr("id", eventid);
        request = mXml.makeRequest("enableevent", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerに登録されたイベントを無効化する
    public int DisableEvent(String eventid) {
        String request = null;
        int ret = 0;

        // Same rule as EnableEvent: only null is refused. The request differs from EnableEvent
        // only in the command name disableevent.
        if (eventid == null) {
            return ErrorCode.BAD_REQUEST;
        }
        Tag tag = new Tag("Schedule");

        tag.addAttr("id", eventid);
        request = mXml.makeRequest("disableevent", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerより指定したIDのスケジュール稼動状態を取得する
    public int GetEvent(String[] ids) {
        String request = null;
        int ret = 0;
        StringBuffer buf = null;

        // The array must be non-null and non-empty. Each id then becomes one Schedule fragment of
        // a getevent request, in array order.
        if (ids == null || ids.length == 0) {
            return ErrorCode.BAD_REQUEST;
        }

        buf = new StringBuffer();
        Tag tag = new Tag("Schedule");
        for (int i = 0; i < ids.length; i++) {
            tag.addAttr("id", ids[i]);
            buf.append(tag.getTag());
        }

        request = mXml.makeRequest("getevent", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerより登録されたすべてのコンテンツのスケジュール稼動状態一覧を取得する
    public int GetEvent() {
        String request = null;
        int ret = 0;
        Tag tag = new Tag("Request");

        // Like GetPs(), this sends the Request tag alone as the message, with type=getevent,
        // instead of an XmlMaker envelope.
        tag.addAttr("type", "getevent");
        request = tag.getTag().toString();

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerより指定したコレクションがインデックス実行中であるかを取得する
    public int IsIndex(String[] progIds, String[] colls) {
        String request = null;
        int ret = 0;
        StringBuffer buf = null;

        // progIds and colls are parallel arrays and must be non-empty and of equal length. Pair i
        // becomes one Collection fragment, so {"p1"} with {"c1"} yields progid p1, coll c1.
        if (progIds == null || progIds.length == 0 || colls == null || colls.length == 0
                || progIds.length != colls.length) {
            return ErrorCode.BAD_REQUEST;
        }

        buf = new StringBuffer();

        Tag tag = new Tag("Collection");
        for (int i = 0; i < progIds.length; i++) {
            tag.addAttr("progid", progIds[i]);
            tag.addAttr("coll", colls[i]);
            buf.append(tag.getTag());
        }

        request = mXml.makeRequest("isindex", buf);

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerより指定したIDを持つコンテンツのインデックス履歴を取得する
    public int GetIndexHistory(String progId, String coll, String startDate,
            String endDate, int paging, int line, int flag) {
        String request = null;
        int ret = 0;

        // Checks run in a fixed order: ids, then paging and line, then dates. The first failing
        // check decides the return value.
        if (progId == null || coll == null) {
            return ErrorCode.BAD_REQUEST;
        }

        // paging accepts -1 or any value from 1 up; 0 and anything below -1 are rejected. line
        // must be at least 1. For example, paging=-1 with line=20 passes, while paging=0 or line=0
        // fails.
        if (paging == 0 || paging < -1 || line < 1) {
            return ErrorCode.BAD_REQUEST;
        }

        // Both dates must be exactly 13 characters long. A null date or any other length returns -3.
        if (startDate == null || endDate == null || startDate.length() != 13 || endDate.length() != 13) {
            return ErrorCode.BAD_REQUEST;
        }

        Tag tag = new Tag("Collection");

        // The wire names differ from the parameter names: paging goes out as page, line as count
        // and flag as order. The three ints use addAttr's int overload, and flag has no range
        // check.
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("startdate", startDate);
        tag.addAttr("enddate", endDate);
        tag.addAttr("page", paging);
        tag.addAttr("count", line);
        tag.addAttr("order", flag);
        request = mXml.makeRequest("indexhistory", tag.getTag());

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }

        return ret;
    }

    // CManagerより指定したIDを持つコンテンツのインデックス情報を取得する
    public int GetIndexSummary(String progId, String coll, String date) {
        String request = null;
        int ret = 0;
        // progId and coll may be empty strings; only null is refused.
        if (progId == null || coll == null) {
            return ErrorCode.BAD_REQUEST;
        }
        // date must be exactly 8 characters long. A null date or any other length returns -3.
        if (date == null || date.length() != 8) {
            return ErrorCode.BAD_REQUEST;
        }

        // A single Collection fragment holding just progid, coll and date forms the indexsummary
        // body.
        Tag tag = new Tag("Collection");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("date", date);
        request = mXml.makeRequest("indexsummary", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // CManagerより指定したIDを持つコンテンツの配信履歴を取得する
    public int GetDistHistory(String progId, String coll, String startDate,
            String endDate, int page, int count, int order) {
        String request = null;
        int ret = 0;
        if (progId == null || coll == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        // Same rules as GetIndexHistory: page must be -1 or at least 1, and count must be at least
        // 1. Only the command name disthistory differs.
        if (page == 0 || page < -1 || count < 1) {
            return (ErrorCode.BAD_REQUEST);
        }
        // Both dates need a length of exactly 13. A 12-character start date is refused even when
        // the end date is valid.
        if (startDate == null || endDate == null || startDate.length() != 13 || endDate.length() != 13) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Collection");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("startdate", startDate);
        tag.addAttr("enddate", endDate);
        tag.addAttr("page", page);
        tag.addAttr("count", count);
        tag.addAttr("order", order);
        request = mXml.makeRequest("disthistory", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定のIDのサーバを開始する
    public int StartServer(String id) {
        String request = null;
        int ret = 0;
        // Only null is refused. StopServer sends the same Server fragment under the command stop.
        if (id == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Server");
        tag.addAttr("id", id);
        request = mXml.makeRequest("start", tag.getTag());

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }

        return (ret);
    }

    // 指定のIDのスケジュールを開始する
    // id 開始するスケジュールのID
    public int StartSchedule(String id) {
        String request = null;
        int ret = 0;
        // trim is used only for the blank test. "  " is rejected, but " s1 " is sent with its
        // spaces kept.
        if (id == null || id.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Schedule");
        tag.addAttr("id", id);
        request = mXml.makeRequest("startschedule", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定のプログラムIDのプログラムを開始する
    public int StartProgram(String id, String args) {
        String request = null;
        int ret = 0;
        // A blank id is refused. Blank or null args are replaced by "", so the args attribute is
        // always added; for example, args="   " goes out as an empty value.
        if (id == null || id.trim().equals(""))
            return (ErrorCode.BAD_REQUEST);
        if (args == null || args.trim().equals(""))
            args = "";
        Tag tag = new Tag("Program");
        tag.addAttr("id", id);
        tag.addAttr("args", args);
        request = mXml.makeRequest("start", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定のプログラムID、種別、ソースID、モードでプログラムを開始する
    public int StartProgram(String id, String type, String srcId, String mode, String args) {
        String request = null;
        int ret = 0;
        // Nulls are checked first, in their own step, so the trim calls in the next check never
        // run on null.
        if (id == null || type == null || srcId == null || mode == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        // All four identifying values must be non-blank; only args is optional.
        if (id.trim().equals("") || type.trim().equals("") || srcId.trim().equals("") || mode.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (args == null || args.trim().equals("")) {
            args = "";
        }

        // Uses the same start command as StartServer and the two-argument StartProgram. It carries
        // a Program fragment with type, srcid and mode in addition to id and args.
        Tag tag = new Tag("Program");
        tag.addAttr("id", id);
        tag.addAttr("type", type);
        tag.addAttr("srcid", srcId);
        tag.addAttr("mode", mode);
        tag.addAttr("args", args);
        request = mXml.makeRequest("start", tag.getTag());

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定のIDのサーバを停止する
    public int StopServer(String id) {
        String request = null;
        int ret = 0;
        // Only null is refused; an empty id is sent.
        if (id == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Server");
        tag.addAttr("id", id);
        request = mXml.makeRequest("stop", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定のプログラムIDとソースIDのプログラムを停止する
    public int StopProgram(String id, String srcId) {
        String request = null;
        int ret = 0;
        // Both values must be non-null; empty strings pass.
        if (id == null || srcId == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Program");
        tag.addAttr("id", id);
        tag.addAttr("srcid", srcId);
        request = mXml.makeRequest("stop", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定のプログラムIDのプログラムを停止する
    public int StopProgram(String id) {
        String request = null;
        int ret = 0;
        // Sends a Program fragment with only id. The two-argument overload adds srcid.
        if (id == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Program");
        tag.addAttr("id", id);
        request = mXml.makeRequest("stop", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerに指定のIDのインデックスを開始するよう要求する
    public int StartIndex(String progId, String coll, String mode) {
        String request = null;
        int ret = 0;
        // Only progId and coll are tested for null. mode has no check, so whatever value it holds,
        // null included, is passed to addAttr.
        if (progId == null || coll == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Index");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("mode", mode);
        request = mXml.makeRequest("startindex", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerに指定のIDのインデックスを停止するよう要求する
    public int StopIndex(String progId, String coll) {
        String request = null;
        int ret = 0;
        // Same null rule as StartIndex, and the fragment carries no mode.
        if (progId == null || coll == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Index");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        request = mXml.makeRequest("stopindex", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerにバッチ処理を要求する
    public int RunBatch(String value, String args) {
        String request = null;
        int ret = 0;
        // Only value is checked. args goes into the Script fragment unchecked, null included.
        if (value == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Script");
        tag.addAttr("value", value);
        tag.addAttr("args", args);
        request = mXml.makeRequest("batch", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerにシェルの実行を要求する
    public int RunShell(String value, String args) {
        String request = null;
        int ret = 0;
        // Same checks as RunBatch, but the fragment is Shell and the command is shell.
        if (value == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Shell");
        tag.addAttr("value", value);
        tag.addAttr("args", args);
        request = mXml.makeRequest("shell", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerにサーバを登録する
    public int AddServer(String server) {
        String request = null;
        int ret = 0;
        // The caller supplies the server definition as ready text. It is padded with one space on
        // each side and passed to makeRequestCData rather than makeRequest; for example, "abc"
        // becomes " abc ".
        if (server == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer(" ");
        buf.append(server);
        buf.append(" ");
        request = mXml.makeRequestCData("addserver", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerから指定したIDのサーバを削除する
    public int DelServer(String id) {
        String request = null;
        int ret = 0;
        // Only null is refused; the id goes into a Server fragment of a delserver request.
        if (id == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Server");
        tag.addAttr("id", id);
        request = mXml.makeRequest("delserver", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerにプログラムを登録する
    public int AddProgram(String program) {
        String request = null;
        int ret = 0;
        // Same shape as AddServer: the program text is padded with a space on each side and sent
        // through makeRequestCData as addprogram.
        if (program == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer(" ");
        buf.append(program);
        buf.append(" ");
        request = mXml.makeRequestCData("addprogram", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerから指定したIDのプログラムを削除する
    public int DelProgram(String id) {
        String request = null;
        int ret = 0;

        // Only null is refused; the id goes into a Program fragment of a delprogram request.
        if (id == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Program");
        tag.addAttr("id", id);
        request = mXml.makeRequest("delprogram", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerに新しいスケジュールを登録する
    public int AddSchedule(String schedule) {
        String request = null;
        int ret = 0;
        // Same shape as AddServer and AddProgram, under the command addschedule.
        if (schedule == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer(" ");
        buf.append(schedule);
        buf.append(" ");
        request = mXml.makeRequestCData("addschedule", buf);

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerに指定したIDのスケジュールを削除させる
    public int DelSchedule(String id) {
        String request = null;
        int ret = 0;
        // Only null is refused; the id goes into a Schedule fragment of a delschedule request.
        if (id == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Schedule");
        tag.addAttr("id", id);
        request = mXml.makeRequest("delschedule", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerにEメールの接続先(IP,ポート)を設定する
    public int SetEMail(String ip, String port) {
        String request = null;
        int ret = 0;
        // ip and port must both be non-null and non-blank. The null tests come first in the ||
        // chain, so trim never runs on null.
        if (ip == null || port == null ||
                port.trim().equals("")
                || ip.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        // The parsed number is discarded; parseInt only proves that port is a decimal int, and the
        // original string is what gets sent. "25" and "-1" pass, while " 25", "25a" or a value
        // beyond int range fail.
        try {
            // 数値チェック
            Integer.parseInt(port);
        } catch (Exception e) {
            return ErrorCode.BAD_REQUEST;
        }

        Tag tag = new Tag("EMail");
        tag.addAttr("ip", ip);
        tag.addAttr("port", port);
        request = mXml.makeRequest("setemail", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);

    }

    // CManagerより指定したIDの標準出力ログを取得する。
    public int GetStdOut(String id) {
        String request = null;
        int ret = 0;

        // id must be non-null and non-blank; it is sent in a Server fragment of a getstdout
        // request.
        if (id == null || id.trim().equals("")) {
            return ErrorCode.BAD_REQUEST;
        }

        Tag tag = new Tag("Server");
        tag.addAttr("id", id);
        request = mXml.makeRequest("getstdout", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerより指定したコンテンツのログを取得する
    public int GetServerLog(String id, String type,
            String startDate, String endDate, int page, int count, int order) {
        String request = null;
        int ret = 0;
        // type must be non-blank here. GetBridgeLog and GetIndexLog send type without any check.
        if (id == null || type == null || id.trim().equals("") || type.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        // Dates are only checked for being non-blank; there is no length rule like the one in the
        // history calls.
        if (startDate == null || endDate == null || startDate.trim().equals("") || endDate.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        // Same page and count rules as the history calls: page must be -1 or at least 1, and count
        // must be at least 1.
        if (page == 0 || page < -1 || count < 1) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Server");
        tag.addAttr("id", id);
        tag.addAttr("type", type);
        tag.addAttr("startdate", startDate);
        tag.addAttr("enddate", endDate);
        tag.addAttr("page", page);
        tag.addAttr("count", count);
        tag.addAttr("order", order);
        request = mXml.makeRequest("getserverlog", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerより指定したコンテンツのログを取得する
    public int GetServerLog(String id, String type,
            String startDate, String endDate, int page, int count, int order,
            String charset) {
        // The charset is set on the shared connection before any validation. It therefore changes
        // even when the delegated call returns BAD_REQUEST without sending.
        mConn.setCharset(charset);
        return (GetServerLog(id, type, startDate, endDate, page, count, order));
    }

    // CManagerよりブリッジログを取得する
    public int GetBridgeLog(String progId, String srcId, String type,
            String startDate, String endDate, int page, int count, int order) {
        String request = null;
        int ret = 0;
        // progId and srcId must be non-blank. type is not checked and is passed to addAttr as
        // given.
        if (progId == null || srcId == null ||
                progId.trim().equals("") || srcId.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        // Dates need only be non-blank. page and count follow the same -1 or at least 1 and at
        // least 1 rules as GetServerLog.
        if (startDate == null || endDate == null || startDate.trim().equals("") || endDate.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        if (page == 0 || page < -1 || count < 1) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Bridge");
        tag.addAttr("progid", progId);
        tag.addAttr("srcid", srcId);
        tag.addAttr("type", type);
        tag.addAttr("startdate", startDate);
        tag.addAttr("enddate", endDate);
        tag.addAttr("page", page);
        tag.addAttr("count", count);
        tag.addAttr("order", order);
        request = mXml.makeRequest("getbridgelog", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerよりブリッジログを取得する
    public int GetBridgeLog(String progId, String srcId, String type,
            String startDate, String endDate, int page, int count, int order,
            String charset) {
        // Like the other log overloads, this sets the charset first, so it stays set even if the
        // delegated checks fail.
        mConn.setCharset(charset);
        return (GetBridgeLog(progId, srcId, type, startDate, endDate, page, count, order));
    }

    // CManagerよりインデックスログを取得する
    public int GetIndexLog(String progId, String coll, String type,
            String startDate, String endDate, int page, int count, int order) {
        String request = null;
        int ret = 0;
        // progId and coll must be non-blank. type is not checked, and the fragment is Index rather
        // than Bridge.
        if (progId == null || coll == null || progId.trim().equals("") || coll.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (startDate == null || endDate == null || startDate.trim().equals("") || endDate.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (page == 0 || page < -1 || count < 1) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Index");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("type", type);
        tag.addAttr("startdate", startDate);
        tag.addAttr("enddate", endDate);
        tag.addAttr("page", page);
        tag.addAttr("count", count);
        tag.addAttr("order", order);
        request = mXml.makeRequest("getindexlog", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerよりインデックスログを取得する
    public int GetIndexLog(String progId, String coll, String type,
            String startDate, String endDate, int page, int count, int order,
            String charset) {
        // The charset is set before delegation, as in the other log overloads.
        mConn.setCharset(charset);
        return (GetIndexLog(progId, coll, type, startDate, endDate, page, count, order));
    }

    // ドキュメントの指定フィールドを取得する
    public int GetFields(String progId, String coll, String type,
            String value, String[] fields) {
        String request = null;
        int ret = 0;
        // progId, coll, value and a non-empty fields array are required. type is sent without any
        // check.
        if (progId == null || coll == null || progId.trim().equals("") || coll.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (value == null || value.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (fields == null || fields.length == 0) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer();
        // The body is one Index fragment followed by one Field fragment per name, in array order.
        // fields {"title","body"} gives Index, Field title, Field body.
        Tag tag = new Tag("Index");
        Tag tag2 = new Tag("Field");

        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("type", type);
        tag.addAttr("value", value);

        buf.append(tag.getTag());
        for (int i = 0; i < fields.length; i++) {
            tag2.addAttr("name", fields[i]);
            buf.append(tag2.getTag());
        }
        request = mXml.makeRequest("getfields", buf);

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // ドキュメント情報を取得する
    public int GetFields(String progId, String coll, String type,
            String value, String[] fields, String charset) {
        String request = null;
        int ret = 0;
        // Here charset is required and is also sent as an attribute, in addition to being set on
        // the connection.
        if (progId == null || coll == null || charset == null ||
                progId.trim().equals("") || coll.trim().equals("")
                || charset.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (value == null || value.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (fields == null || fields.length == 0) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer();
        Tag tag = new Tag("Index");
        Tag tag2 = new Tag("Field");

        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("type", type);
        tag.addAttr("value", value);
        tag.addAttr("charset", charset);

        buf.append(tag.getTag());
        for (int i = 0; i < fields.length; i++) {
            tag2.addAttr("name", fields[i]);
            buf.append(tag2.getTag());
        }
        // setCharset runs only after every check has passed, so a rejected call leaves the
        // connection's charset unchanged. The ReadFile, WriteFile and log overloads instead set it
        // before delegating.
        mConn.setCharset(charset);
        request = mXml.makeRequest("getfields", buf);
        ret = mConn.send(request);

        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Same checks as GetFields without the field list. The body is a single Index fragment sent as
     * getdoc.
     */
    public int GetDoc(String progId, String coll, String type, String value) {
        String request = null;
        int ret = 0;
        if (progId == null || coll == null || progId.trim().equals("")
                || coll.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        if (value == null || value.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Index");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("type", type);
        tag.addAttr("value", value);

        request = mXml.makeRequest("getdoc", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * charset must be non-blank, is added as an attribute, and is set on the connection only after
     * validation.
     */
    public int GetDoc(String progId, String coll, String type, String value, String charset) {
        String request = null;
        int ret = 0;
        if (progId == null || coll == null || charset == null ||
                progId.trim().equals("") || coll.trim().equals("")
                || charset.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (value == null || value.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Index");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("type", type);
        tag.addAttr("value", value);
        tag.addAttr("charset", charset);

        mConn.setCharset(charset);
        request = mXml.makeRequest("getdoc", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * The checks and fragment are identical to GetDoc; only the command name getkedoc differs.
     */
    public int GetKeDoc(String progId, String coll, String type, String value) {
        String request = null;
        int ret = 0;
        if (progId == null || coll == null || progId.trim().equals("") || coll.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (value == null || value.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Index");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("type", type);
        tag.addAttr("value", value);
        request = mXml.makeRequest("getkedoc", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Charset variant of GetKeDoc, with the same rule as GetDoc: the charset is validated, sent as
     * an attribute, then set on the connection.
     */
    public int GetKeDoc(String progId, String coll, String type, String value, String charset) {
        String request = null;
        int ret = 0;
        if (progId == null || coll == null || charset == null ||
                progId.trim().equals("") || coll.trim().equals("")
                || charset.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (value == null || value.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        Tag tag = new Tag("Index");
        tag.addAttr("progid", progId);
        tag.addAttr("coll", coll);
        tag.addAttr("type", type);
        tag.addAttr("value", value);
        tag.addAttr("charset", charset);

        mConn.setCharset(charset);
        request = mXml.makeRequest("getkedoc", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Checks only that name is non-blank. The existfile body is a buffer holding one File
     * fragment.
     */
    public int ExistFile(String name) {
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        request = mXml.makeRequest("existfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * name is checked before key, so when both are blank the name check is the one that rejects.
     * The Security fragment always follows the File fragment.
     */
    public int ExistFileWithSecurity(String name, String key) {
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("Security");
        tag2.addAttr("key", key);
        buf.append(tag2.getTag());
        request = mXml.makeRequest("existfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // ファイルサイズを取得する
    public int GetFileSize(String name) {
        // Same shape as ExistFile, sent as getfilesize.
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals(""))
            return (ErrorCode.BAD_REQUEST);
        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        request = mXml.makeRequest("getfilesize", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }


    // ファイルサイズを取得する（セキュリティ有）
    public int GetFileSizeWithSecurity(String name, String key) {
        // File fragment first, then Security, in a getfilesize request. name is validated before
        // key.
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("Security");
        tag2.addAttr("key", key);
        buf.append(tag2.getTag());
        request = mXml.makeRequest("getfilesize", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Only a non-blank name is required. The readfile body carries just the File fragment, without
     * offset or length.
     */
    public int ReadFile(String name) {
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        request = mXml.makeRequest("readfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // ファイルを読み込む（セキュリティ有）
    // 成功時は0、エラーは負のエラーIDを返す
    public int ReadFileWithSecurity(String name, String key) {
        // Adds a Security fragment after the File fragment. key must be non-blank as well.
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("Security");
        tag2.addAttr("key", key);
        buf.append(tag2.getTag());

        request = mXml.makeRequest("readfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * offset and length must be non-negative, and zero is allowed for both. (0,0) passes while
     * (-1,10) fails. Both go out through addAttr's int overload.
     */
    public int ReadFile(String name, int offset, int length) {
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (offset < 0 || length < 0) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        tag1.addAttr("offset", offset);
        tag1.addAttr("length", length);
        buf.append(tag1.getTag());
        request = mXml.makeRequest("readfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // ファイルを読み込む（指定した位置との読み込みバイト数有）（セキュリティ有）
    public int ReadFileWithSecurity(String name, int offset, int length, String key) {
        // The checks run name, then offset and length, then key. The File fragment with the range
        // precedes the Security fragment.
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (offset < 0 || length < 0) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        tag1.addAttr("offset", offset);
        tag1.addAttr("length", length);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("Security");
        tag2.addAttr("key", key);
        buf.append(tag2.getTag());

        request = mXml.makeRequest("readfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Sets the charset before delegating, so it stays set even when ReadFile(name) then rejects
     * the name.
     */
    public int ReadFile(String name, String charset) {
        mConn.setCharset(charset);
        return (ReadFile(name));
    }

    /**
     * Three Strings in the order name, charset, key. The compiler cannot tell charset from key, so
     * callers must keep this order.
     */
    public int ReadFileWithSecurity(String name, String charset, String key) {
        mConn.setCharset(charset);
        return (ReadFileWithSecurity(name, key));
    }

    /**
     * Charset is set first, then the ranged ReadFile applies its own checks.
     */
    public int ReadFile(String name, int offset, int length, String charset) {
        mConn.setCharset(charset);
        return (ReadFile(name, offset, length));
    }

    /**
     * Argument order is name, offset, length, charset, key. The charset is set before the secured
     * ranged read is validated.
     */
    public int ReadFileWithSecurity(String name, int offset, int length, String charset, String key) {
        mConn.setCharset(charset);
        return (ReadFileWithSecurity(name, offset, length, key));
    }

    /**
     * name and mode must be non-blank, and mode must name one of the two write modes. time and
     * body only need to be non-null.
     */
    public int WriteFile(String name, String mode, String time, String body) {
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (mode == null || mode.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        // compareTo is exact and case-sensitive, so only "append" and "write" pass. "Write" or "
        // write" is refused even though it survives the blank check.
        if (mode.compareTo(new String("append")) != 0
                && mode.compareTo(new String("write")) != 0) {
            return (ErrorCode.BAD_REQUEST);
        }

        // time and body are only checked for null; empty strings are sent.
        if (time == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (body == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("mode", mode);
        tag1.addAttr("time", time);
        tag1.addAttr("name", name);
        // The body goes in as CDATA content of the File fragment, not as an attribute.
        tag1.addCDATABody(body);
        buf.append(tag1.getTag());
        request = mXml.makeRequest("writefile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // ファイルに書き込む（セキュリティ有）
    // mode は "append" または "write" を指定する
    // 成功時は0、エラーは負のエラーIDを返す
    public int WriteFileWithSecurity(String name, String mode, String time,
            String body, String key) {
        String request = null;
        int ret = 0;

        // Same checks and order as WriteFile, with the key check last.
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (mode == null || mode.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        if (mode.compareTo(new String("append")) != 0
                && mode.compareTo(new String("write")) != 0) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (time == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (body == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("mode", mode);
        tag1.addAttr("time", time);
        tag1.addAttr("name", name);
        // The File fragment with its CDATA body comes first, followed by the Security fragment.
        tag1.addCDATABody(body);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("Security");
        tag2.addAttr("key", key);
        buf.append(tag2.getTag());

        request = mXml.makeRequest("writefile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Five Strings with charset last. WriteFileWithSecurity also takes five Strings but with key
     * last, so only the method name separates them.
     */
    public int WriteFile(String name, String mode, String time,
            String body, String charset) {
        mConn.setCharset(charset);
        return (WriteFile(name, mode, time, body));
    }

    /**
     * Argument order is name, mode, time, body, charset, key. The charset is set before any check
     * runs.
     */
    public int WriteFileWithSecurity(String name, String mode, String time,
            String body, String charset, String key) {
        mConn.setCharset(charset);
        return (WriteFileWithSecurity(name, mode, time, body, key));
    }

    /**
     * Only a non-blank name is needed; it is sent as a File fragment of a removefile request.
     */
    public int RemoveFile(String name) {
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        request = mXml.makeRequest("removefile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * name is validated before key; File precedes Security in the removefile body.
     */
    public int RemoveFileWithSecurity(String name, String key) {
        String request = null;
        int ret = 0;
        if (name == null || name.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("File");
        tag1.addAttr("name", name);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("Security");
        tag2.addAttr("key", key);
        buf.append(tag2.getTag());
        request = mXml.makeRequest("removefile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Nulls are tested in their own step so the trim in the next check cannot meet null. The body
     * holds TargetFile then DestFile.
     */
    public int CopyFile(String targetFile, String destFile) {
        String request = null;
        int ret = 0;
        if (targetFile == null || destFile == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (targetFile.trim().equals("") || destFile.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("TargetFile");
        tag1.addAttr("name", targetFile);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("DestFile");
        tag2.addAttr("name", destFile);
        buf.append(tag2.getTag());
        request = mXml.makeRequest("copyfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // ファイルをコピーする（セキュリティ有）
    // 成功時は0、エラーは負のエラーIDを返す
    public int CopyFileWithSecurity(String targetFile, String destFile, String key) {
        // Same checks as CopyFile, followed by a non-blank key check. The body order is
        // TargetFile, DestFile, Security.
        String request = null;
        int ret = 0;
        if (targetFile == null || destFile == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (targetFile.trim().equals("") || destFile.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("TargetFile");
        tag1.addAttr("name", targetFile);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("DestFile");
        tag2.addAttr("name", destFile);
        buf.append(tag2.getTag());
        Tag tag3 = new Tag("Security");
        tag3.addAttr("key", key);
        buf.append(tag3.getTag());

        request = mXml.makeRequest("copyfile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    /**
     * Same validation and fragment order as CopyFile; only the command name movefile differs.
     */
    public int MoveFile(String targetFile, String destFile) {
        String request = null;
        int ret = 0;
        if (targetFile == null || destFile == null) {
            return (ErrorCode.BAD_REQUEST);
        }

        if (targetFile.trim().equals("") || destFile.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("TargetFile");
        tag1.addAttr("name", targetFile);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("DestFile");
        tag2.addAttr("name", destFile);
        buf.append(tag2.getTag());

        request = mXml.makeRequest("movefile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // ファイル移動する（セキュリティ有）
    // 成功時は0、エラーは負のエラーIDを返す
    public int MoveFileWithSecurity(String targetFile, String destFile, String key) {

        // Same as CopyFileWithSecurity but sent as movefile. The three fragments keep the order
        // TargetFile, DestFile, Security.
        String request = null;
        int ret = 0;
        if (targetFile == null || destFile == null) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (targetFile.trim().equals("") || destFile.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }
        if (key == null || key.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        StringBuffer buf = new StringBuffer();
        Tag tag1 = new Tag("TargetFile");
        tag1.addAttr("name", targetFile);
        buf.append(tag1.getTag());
        Tag tag2 = new Tag("DestFile");
        tag2.addAttr("name", destFile);
        buf.append(tag2.getTag());
        Tag tag3 = new Tag("Security");
        tag3.addAttr("key", key);
        buf.append(tag3.getTag());

        request = mXml.makeRequest("movefile", buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定のディレクトリのファイル一覧の情報を取得する
    public int GetDir(String path) {
        String request = null;
        int ret = 0;

        // path must be non-blank; it is sent as a Directory fragment of a dir request.
        if (path == null || path.trim().equals("")) {
            return (ErrorCode.BAD_REQUEST);
        }

        Tag tag = new Tag("Directory");
        tag.addAttr("path", path);
        request = mXml.makeRequest("dir", tag.getTag());
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerより設定情報を取得する
    public int GetConfig() {
        String request = null;
        int ret = 0;
        // Takes no arguments, so there is nothing to validate. makeRequest receives an empty
        // String body rather than a StringBuffer.
        request = mXml.makeRequest("config", "");
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerよりバージョン情報を取得する
    public int GetVersion() {
        String request = null;
        int ret = 0;
        // Same empty-body pattern as GetConfig, under the command getversion.
        request = mXml.makeRequest("getversion", "");
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);

    }

    // CManagerよりモジュールバージョン情報を取得する
    public int GetBinaryVersion() {
        String request = null;
        int ret = 0;
        // Same empty-body pattern, under the command getbinaryversion.
        request = mXml.makeRequest("getbinaryversion", "");
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // CManagerよりホーム情報を取得する
    public int GetHome() {
        String request = null;
        int ret = 0;
        // Same empty-body pattern, under the command gethome.
        request = mXml.makeRequest("gethome", "");
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return (ret);
    }

    // 指定したIDのスケジュール次回実行予定時間を取得する
    public int GetScheduledExecutionTime(String[] ids) {
        String request = null;
        int ret = 0;
        StringBuffer buf = null;

        // The array must be non-null and non-empty. Each id becomes one Schedule fragment, in
        // array order.
        if (ids == null || ids.length == 0) {
            return ErrorCode.BAD_REQUEST;
        }

        buf = new StringBuffer();
        Tag tag = new Tag("Schedule");
        for (int i = 0; i < ids.length; i++) {
            tag.addAttr("id", ids[i]);
            buf.append(tag.getTag());
        }

        request = mXml.makeRequest("getscheduledexecutiontime",
                                   buf);
        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

    // 登録されたすべてのコンテンツのスケジュール次回実行予定時間を取得する
    public int GetScheduledExecutionTime() {
        String request = null;
        int ret = 0;
        Tag tag = new Tag("Request");

        // Like GetPs() and GetEvent(), this sends only the Request tag, here with
        // type=getscheduledexecutiontime, and bypasses XmlMaker.
        tag.addAttr("type", "getscheduledexecutiontime");
        request = tag.getTag().toString();

        ret = mConn.send(request);
        if (ret == 0) {
            ret = mConn.receive();
        }
        return ret;
    }

}
