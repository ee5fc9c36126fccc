/*
 * Runs each public command of ConsoleAPI through the send or call helpers against a fresh
 * CManagerStub and asserts on the reply text. Each helper opens a connection, issues exactly one
 * command and closes, since a second command on one connection returns -4. Where the stub has no
 * handler it sends the request's elements back, so those assertions check the attributes
 * ConsoleAPI wrote into its request; where it keeps state (registered entries, indexing pairs,
 * files under the temp home) tests call register or write files first. argumentChecks uses
 * unconnected instances, so -3 proves a refusal and -1 shows the arguments passed.
 */
package IxlaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.ToIntFunction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cmanager.CManagerStub;

/** Each job of ConsoleAPI against the CManager stand-in, one command a connection. */
class ConsoleAPITest {
    /**
     * A new empty folder for each test; the stub resolves every file name against it.
     */
    @TempDir
    File home;
    CManagerStub stub;
    ConsoleAPI api = new ConsoleAPI();

    @BeforeEach
    void start() throws Exception {
        // A stub per test on a free port, so registered entries and e-mail settings never leak
        // between tests.
        stub = new CManagerStub(0, home);
        stub.start();
    }

    @AfterEach
    void stop() throws Exception {
        // Closing the listening socket ends the stub's accept loop.
        stub.close();
    }

    /** Connects, runs one command that must return 0, closes, and gives the reply. */
    String send(ToIntFunction<ConsoleAPI> command) {
        assertEquals(0, api.ConnectServer("127.0.0.1", stub.getPort(), 2000));
        try {
            // A return of 0 only means the exchange worked: the reply may still carry result -1,
            // which some tests expect.
            assertEquals(0, command.applyAsInt(api));
            return api.GetXmlResponse();
        } finally {
            // Closing in finally lets the shared api connect again in the next step even after a
            // failed assertion.
            api.Close();
        }
    }

    /** As send, and the stand-in did the command of that type. */
    String call(String type, ToIntFunction<ConsoleAPI> command) {
        String resp = send(command);
        // The stub copies the request type into the reply and sets result 0 only when its handler
        // did not throw.
        assertHas(resp, "type=\"" + type + "\"", "result=\"0\"");
        return resp;
    }

    /**
     * Fails naming the missing part and showing the full reply.
     */
    static void assertHas(String resp, String... parts) {
        for (String part : parts) {
            assertTrue(resp.contains(part), part + " not in " + resp);
        }
    }

    /**
     * Each test starts with an empty stub, so those needing s1, p1 or e1 call this first; servers
     * and programs register as stopped, the schedule with its event on.
     */
    void register() {
        call("addserver", a -> a.AddServer("<Server id=\"s1\"/>"));
        call("addprogram", a -> a.AddProgram("<Program id=\"p1\"/>"));
        call("addschedule", a -> a.AddSchedule("<Schedule id=\"e1\"/>"));
    }

    @Test
    void connectAndClose() throws Exception {
        assertEquals(0, api.ConnectServer("127.0.0.1", stub.getPort(), 2000));
        api.Close();
        // Opening and closing a socket on port 0 yields a port with no listener, so the connect is
        // refused and returns -2.
        ServerSocket free = new ServerSocket(0);
        free.close();
        assertEquals(-2, api.ConnectServer("127.0.0.1", free.getLocalPort(), 2000));
    }

    @Test
    void errorText() {
        // Codes 0 down to -5 map to these texts in order; any other code, such as -6, gets the
        // default text.
        String[] texts = {"Success.", "Broken Connection.", "Fail to Connect the CManager.",
            "Invalid parameter.", "Duplicated Command API.", "Version not matched."};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], api.ErrorMsg(-i));
        }
        assertEquals("Unkown error.", api.ErrorMsg(-6));
    }

    @Test
    void sysInfo() {
        // With no arguments all four kinds are requested, and the stub fills each by reading this
        // machine.
        assertHas(call("getsysinfo", a -> a.GetSysInfo()), "\"cpu\"", "\"memory\"", "\"disk\"", "\"os\"");
        // The flags run cpu, memory, disk; 1, 0, 1 asks for cpu and disk only.
        String some = call("getsysinfo", a -> a.GetSysInfo(1, 0, 1));
        assertHas(some, "type=\"cpu\"", "processors=", "type=\"disk\"");
        assertFalse(some.contains("\"memory\"") || some.contains("\"os\""), some);
        // The four-flag form adds os as the last flag.
        assertHas(call("getsysinfo", a -> a.GetSysInfo(0, 0, 0, 1)),
                "name=\"" + System.getProperty("os.name") + "\"");
    }

    @Test
    void runState() {
        register();
        call("start", a -> a.StartServer("s1"));
        // With no ids the stub lists every registered entry that is not a schedule, so s1 and p1
        // appear and e1 does not.
        String all = call("getps", a -> a.GetPs());
        assertHas(all, "id=\"s1\"", "id=\"p1\"");
        assertFalse(all.contains("\"e1\""), all);
        // One array names servers; s1 was started above, so it reports running.
        assertHas(call("getps", a -> a.GetPs(new String[] {"s1"})), "status=\"running\"");
        // Two arrays pair program ids with source ids; the srcid comes from the request, and p1,
        // never started, is still stopped.
        assertHas(call("getps", a -> a.GetPs(new String[] {"p1"}, new String[] {"src"})),
                "id=\"p1\"", "srcid=\"src\"", "status=\"stopped\"");
    }

    @Test
    void eventsOnAndOff() {
        register();
        // The state set here is what GetEvent reads back on the next connection.
        assertHas(call("disableevent", a -> a.DisableEvent("e1")), "event=\"off\"");
        assertHas(call("getevent", a -> a.GetEvent(new String[] {"e1"})), "event=\"off\"");
        assertHas(call("enableevent", a -> a.EnableEvent("e1")), "event=\"on\"");
    }

    @Test
    void scheduleState() {
        register();
        // Without ids only schedules are listed.
        String all = call("getevent", a -> a.GetEvent());
        assertHas(all, "id=\"e1\"");
        assertFalse(all.contains("\"s1\""), all);
        // An unknown id in the list makes the stub fail the whole command, seen only as result -1
        // in the reply.
        assertHas(send(a -> a.GetEvent(new String[] {"e1", "none"})), "result=\"-1\"");
    }

    @Test
    void executionTimeAndRunNow() {
        register();
        // Before StartSchedule the entry has no lastrun; starting it stamps the current time.
        assertHas(call("getscheduledexecutiontime", a -> a.GetScheduledExecutionTime()), "id=\"e1\"");
        call("startschedule", a -> a.StartSchedule("e1"));
        assertHas(call("getscheduledexecutiontime",
                a -> a.GetScheduledExecutionTime(new String[] {"e1"})), "lastrun=");
    }

    @Test
    void index() {
        String[] progs = {"p1"};
        String[] colls = {"c1"};
        // StartIndex marks the program and collection pair as indexing; IsIndex takes two arrays
        // of equal length, one entry per pair.
        assertHas(call("startindex", a -> a.StartIndex("p1", "c1", "full")), "result=\"0\"");
        assertHas(call("isindex", a -> a.IsIndex(progs, colls)), "coll=\"c1\"", "indexing=\"true\"");
        call("stopindex", a -> a.StopIndex("p1", "c1"));
        assertHas(call("isindex", a -> a.IsIndex(progs, colls)), "indexing=\"false\"");
    }

    @Test
    void histories() {
        // Dates carry an hour part, as in 2026-01-01-00, and page -1 is accepted; the stub echoes
        // the Collection element, so each attribute asserted is one ConsoleAPI wrote.
        assertHas(call("indexhistory", a -> a.GetIndexHistory("p1", "c1", "2026-01-01-00",
                "2026-12-31-23", -1, 10, 1)), "<Collection", "progid=\"p1\"", "startdate=\"2026-01-01-00\"",
                "page=\"-1\"", "count=\"10\"", "order=\"1\"");
        // The summary date is eight digits; seven are refused in argumentChecks.
        assertHas(call("indexsummary", a -> a.GetIndexSummary("p1", "c1", "20261217")),
                "coll=\"c1\"", "date=\"20261217\"");
        assertHas(call("disthistory", a -> a.GetDistHistory("p1", "c1", "2026-01-01-00",
                "2026-12-31-23", 2, 5, 0)), "enddate=\"2026-12-31-23\"", "page=\"2\"");
    }

    @Test
    void servers() {
        register();
        assertHas(call("start", a -> a.StartServer("s1")), "status=\"running\"");
        assertHas(call("stop", a -> a.StopServer("s1")), "status=\"stopped\"");
        // An unregistered server makes the stub reply result -1.
        assertHas(send(a -> a.StartServer("none")), "result=\"-1\"");
    }

    @Test
    void programs() {
        register();
        // The two-argument form carries the arguments in an args attribute.
        assertHas(call("start", a -> a.StartProgram("p1", "-v")), "args=\"-v\"", "status=\"running\"");
        assertHas(call("stop", a -> a.StopProgram("p1")), "<Program", "status=\"stopped\"");
        // A null argument string arrives as an empty args attribute.
        assertHas(call("start", a -> a.StartProgram("p1", "t", "src", "m", null)), "type=\"t\"",
                "srcid=\"src\"", "mode=\"m\"", "args=\"\"", "status=\"running\"");
        assertHas(call("stop", a -> a.StopProgram("p1", "src")), "srcid=\"src\"", "status=\"stopped\"");
    }

    @Test
    void batchAndShell() {
        // The stub runs nothing; it returns the Script and Shell elements as sent.
        assertHas(call("batch", a -> a.RunBatch("job.bat", "-x")), "<Script", "value=\"job.bat\"", "args=\"-x\"");
        assertHas(call("shell", a -> a.RunShell("job.sh", "-y")), "<Shell", "value=\"job.sh\"");
    }

    @Test
    void registerAndRemove() {
        register();
        call("delserver", a -> a.DelServer("s1"));
        call("delprogram", a -> a.DelProgram("p1"));
        call("delschedule", a -> a.DelSchedule("e1"));
        // After deletion each lookup fails in the stub with result -1.
        assertHas(send(a -> a.GetPs(new String[] {"s1"})), "result=\"-1\"");
        assertHas(send(a -> a.GetPs(new String[] {"p1"}, new String[] {"src"})), "result=\"-1\"");
        assertHas(send(a -> a.GetEvent(new String[] {"e1"})), "result=\"-1\"");
    }

    @Test
    void eMail() {
        // The stub keeps the e-mail element and nests it in the config reply.
        call("setemail", a -> a.SetEMail("mail.local", "25"));
        assertHas(call("config", a -> a.GetConfig()), "ip=\"mail.local\"", "port=\"25\"");
    }

    @Test
    void stdOut() {
        assertHas(call("getstdout", a -> a.GetStdOut("s1")), "<Server", "id=\"s1\"");
    }

    @Test
    void logs() {
        // The three int arguments follow id, type and two strings; the form with a charset carries
        // a non-ASCII id through to the reply intact.
        assertHas(call("getserverlog", a -> a.GetServerLog("s1", "error", "a", "b", 1, 1, 0)),
                "<Server", "type=\"error\"");
        assertHas(call("getserverlog", a -> a.GetServerLog("日本", "error", "a", "b", 1, 1, 0, "UTF-8")),
                "id=\"日本\"");
        assertHas(call("getbridgelog", a -> a.GetBridgeLog("p1", "src", "t", "a", "b", 1, 1, 0)),
                "<Bridge", "srcid=\"src\"");
        assertHas(call("getbridgelog", a -> a.GetBridgeLog("p1", "日本", "t", "a", "b", 1, 1, 0, "UTF-8")),
                "srcid=\"日本\"");
        assertHas(call("getindexlog", a -> a.GetIndexLog("p1", "c1", "t", "a", "b", 1, 1, 0)),
                "<Index", "coll=\"c1\"");
        assertHas(call("getindexlog", a -> a.GetIndexLog("p1", "日本", "t", "a", "b", 1, 1, 0, "UTF-8")),
                "coll=\"日本\"");
    }

    @Test
    void documents() {
        // One field name is non-ASCII, so it is sent with the charset form, which also adds a
        // charset attribute to the request.
        String[] fields = {"title", "題名"};
        assertHas(call("getfields", a -> a.GetFields("p1", "c1", "key", "d1", new String[] {"title"})),
                "value=\"d1\"", "<Field name=\"title\"/>");
        assertHas(call("getfields", a -> a.GetFields("p1", "c1", "key", "d1", fields, "UTF-8")),
                "charset=\"UTF-8\"", "<Field name=\"題名\"/>");
        assertHas(call("getdoc", a -> a.GetDoc("p1", "c1", "key", "d1")), "<Index", "value=\"d1\"");
        assertHas(call("getdoc", a -> a.GetDoc("p1", "c1", "key", "文書", "UTF-8")), "value=\"文書\"");
        assertHas(call("getkedoc", a -> a.GetKeDoc("p1", "c1", "key", "d1")), "progid=\"p1\"");
        assertHas(call("getkedoc", a -> a.GetKeDoc("p1", "c1", "key", "文書", "UTF-8")), "value=\"文書\"");
    }

    @Test
    void existAndSize() throws Exception {
        // Five ASCII bytes, so the reported size is 5; the WithSecurity forms take an extra key
        // argument.
        Files.write(new File(home, "f.txt").toPath(), "hello".getBytes("US-ASCII"));
        assertHas(call("existfile", a -> a.ExistFile("f.txt")), "exist=\"true\"");
        assertHas(call("existfile", a -> a.ExistFileWithSecurity("g.txt", "k")), "exist=\"false\"");
        assertHas(call("getfilesize", a -> a.GetFileSize("f.txt")), "size=\"5\"");
        assertHas(call("getfilesize", a -> a.GetFileSizeWithSecurity("f.txt", "k")), "size=\"5\"");
    }

    @Test
    void readFile() throws Exception {
        // In Shift_JIS each of these three characters takes two bytes, six in all, and offsets and
        // lengths below count bytes: offset 2 with length 4 gives 本語.
        Files.write(new File(home, "j.txt").toPath(), "日本語".getBytes("Shift_JIS"));
        Files.write(new File(home, "a.txt").toPath(), "abcdef".getBytes("US-ASCII"));
        // The Japanese text matches only because the reply is decoded with the charset given.
        assertHas(call("readfile", a -> a.ReadFile("j.txt", "Shift_JIS")), "日本語");
        assertHas(call("readfile", a -> a.ReadFileWithSecurity("j.txt", "Shift_JIS", "k")), "日本語");
        assertHas(call("readfile", a -> a.ReadFile("j.txt", 2, 4, "Shift_JIS")), "[本語]");
        assertHas(call("readfile", a -> a.ReadFileWithSecurity("j.txt", 4, 2, "Shift_JIS", "k")), "[語]");
        // The brackets check the exact CDATA content, so nothing extra was read.
        assertHas(call("readfile", a -> a.ReadFile("a.txt")), "[abcdef]");
        assertHas(call("readfile", a -> a.ReadFile("a.txt", 1, 2)), "[bc]");
        assertHas(call("readfile", a -> a.ReadFileWithSecurity("a.txt", "k")), "[abcdef]");
        // Offset 3 with length 9 runs past the six-byte file; the stub clips the end, giving def.
        assertHas(call("readfile", a -> a.ReadFileWithSecurity("a.txt", 3, 9, "k")), "[def]");
    }

    @Test
    void writeFile() throws Exception {
        File f = new File(home, "w.txt");
        // Each write encodes its text in its own charset, so the file holds UTF-8 bytes then
        // appended Shift_JIS bytes, compared byte for byte below.
        call("writefile", a -> a.WriteFile("w.txt", "write", "", "日本", "UTF-8"));
        call("writefile", a -> a.WriteFileWithSecurity("w.txt", "append", "", "語", "Shift_JIS", "k"));
        byte[] utf8 = "日本".getBytes("UTF-8");
        byte[] sjis = "語".getBytes("Shift_JIS");
        byte[] both = new byte[utf8.length + sjis.length];
        System.arraycopy(utf8, 0, both, 0, utf8.length);
        System.arraycopy(sjis, 0, both, utf8.length, sjis.length);
        assertArrayEquals(both, Files.readAllBytes(f.toPath()));
        // Mode write replaces the file and append adds to it, leaving abc.
        call("writefile", a -> a.WriteFile("w.txt", "write", "", "ab"));
        call("writefile", a -> a.WriteFileWithSecurity("w.txt", "append", "", "c", "k"));
        assertEquals("abc", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
    }

    @Test
    void removeCopyMove() throws Exception {
        File f = new File(home, "f.txt");
        Files.write(f.toPath(), "x".getBytes("US-ASCII"));
        // After the copies, moves and removals only n.txt is left in the home folder.
        call("copyfile", a -> a.CopyFile("f.txt", "c.txt"));
        call("copyfile", a -> a.CopyFileWithSecurity("f.txt", "d.txt", "k"));
        call("movefile", a -> a.MoveFile("c.txt", "m.txt"));
        call("movefile", a -> a.MoveFileWithSecurity("d.txt", "n.txt", "k"));
        call("removefile", a -> a.RemoveFile("f.txt"));
        call("removefile", a -> a.RemoveFileWithSecurity("m.txt", "k"));
        assertArrayEquals(new String[] {"n.txt"}, home.list());
        // Removing a file that is already gone gives result -1 in the reply.
        assertHas(send(a -> a.RemoveFile("f.txt")), "result=\"-1\"");
    }

    @Test
    void dir() throws Exception {
        Files.write(new File(home, "f.txt").toPath(), "abc".getBytes("US-ASCII"));
        new File(home, "sub").mkdir();
        // Paths are relative to the stub's home; each entry reports name, size and whether it is a
        // folder.
        assertHas(call("dir", a -> a.GetDir(".")), "path=\".\"", "name=\"f.txt\"", "size=\"3\"",
                "name=\"sub\"", "directory=\"true\"");
    }

    @Test
    void managerInformation() {
        // The stub's config reports its own port, and its version is 5000.
        assertHas(call("config", a -> a.GetConfig()), "port=\"" + stub.getPort() + "\"");
        assertHas(call("getversion", a -> a.GetVersion()), "value=\"5000\"");
        assertHas(call("getbinaryversion", a -> a.GetBinaryVersion()),
                "value=\"" + System.getProperty("java.version") + "\"");
        assertHas(call("gethome", a -> a.GetHome()), "value=\"" + home.getPath() + "\"");
    }

    @Test
    void replyOfEachCommand() {
        call("gethome", a -> a.GetHome());
        String resp = call("getversion", a -> a.GetVersion());
        // The reply held after the second connection is that command's alone, with nothing left
        // from gethome.
        assertTrue(resp.startsWith("<Response") && !resp.contains("gethome"), resp);
    }

    @Test
    void oneCommandEachConnection() {
        // No connection yet gives -1; after connecting the first command works and a second
        // returns -4.
        assertEquals(-1, api.GetVersion());
        assertEquals(0, api.ConnectServer("127.0.0.1", stub.getPort(), 2000));
        assertEquals(0, api.GetVersion());
        assertEquals(-4, api.GetHome());
        api.Close();
    }

    /** Each bad argument returns -3 before anything is sent; -1 (not connected) means it passed. */
    @Test
    void argumentChecks() {
        // Each call runs on a new, never connected ConsoleAPI, so -3 proves the check needs no
        // connection, and -1 shows the arguments were accepted and a send was tried.
        String[] one = {"a"};
        String[] two = {"a", "b"};
        String[] none = {};
        // Each sysinfo flag must be 0 or 1; all zero is allowed.
        expect(-3, a -> a.GetSysInfo(2, 0, 0, 0));
        expect(-1, a -> a.GetSysInfo(0, 0, 0, 0));
        // Id arrays must be non-empty, and paired arrays of equal length.
        expect(-3, a -> a.GetPs(none));
        expect(-3, a -> a.GetPs(two, one));
        // A null id is refused while an empty one passes for DisableEvent; blank ids are refused
        // for other commands below.
        expect(-3, a -> a.EnableEvent(null));
        expect(-1, a -> a.DisableEvent(""));
        expect(-3, a -> a.GetEvent(null));
        expect(-3, a -> a.GetScheduledExecutionTime(none));
        expect(-3, a -> a.IsIndex(one, two));
        // Page 0 or below -1, count 0, and a date without the hour part are refused; page -1 with
        // count 1 passes.
        expect(-3, a -> a.GetIndexHistory("p", "c", "2026-01-01-00", "2026-01-01-00", 0, 1, 0));
        expect(-3, a -> a.GetIndexHistory("p", "c", "2026-01-01-00", "2026-01-01-00", -2, 1, 0));
        expect(-3, a -> a.GetIndexHistory("p", "c", "2026-01-01-00", "2026-01-01-00", 1, 0, 0));
        expect(-3, a -> a.GetIndexHistory("p", "c", "2026-01-01", "2026-01-01-00", 1, 1, 0));
        expect(-1, a -> a.GetIndexHistory("p", "c", "2026-01-01-00", "2026-01-01-00", -1, 1, 0));
        expect(-3, a -> a.GetIndexSummary("p", null, "20260101"));
        expect(-3, a -> a.GetIndexSummary("p", "c", "2026101"));
        expect(-3, a -> a.GetDistHistory("p", "c", "2026-01-01-00", "2026-01-01", 1, 1, 0));
        expect(-3, a -> a.StartServer(null));
        expect(-3, a -> a.StopServer(null));
        expect(-3, a -> a.StartSchedule(" "));
        expect(-3, a -> a.StartProgram(" ", "x"));
        expect(-3, a -> a.StartProgram("p", " ", "s", "m", "x"));
        expect(-3, a -> a.StopProgram(null));
        expect(-3, a -> a.StopProgram("p", null));
        expect(-3, a -> a.StartIndex("p", null, "m"));
        expect(-3, a -> a.StopIndex(null, "c"));
        expect(-3, a -> a.RunBatch(null, "x"));
        expect(-3, a -> a.RunShell(null, "x"));
        expect(-3, a -> a.AddServer(null));
        expect(-3, a -> a.DelServer(null));
        expect(-3, a -> a.AddProgram(null));
        expect(-3, a -> a.DelProgram(null));
        expect(-3, a -> a.AddSchedule(null));
        expect(-3, a -> a.DelSchedule(null));
        // A port with a non-digit and a blank host are both refused.
        expect(-3, a -> a.SetEMail("h", "25a"));
        expect(-3, a -> a.SetEMail(" ", "25"));
        expect(-3, a -> a.GetStdOut(" "));
        expect(-3, a -> a.GetServerLog("s", "t", "a", " ", 1, 1, 0));
        expect(-3, a -> a.GetServerLog("s", "t", "a", "b", 1, 0, 0, "UTF-8"));
        expect(-3, a -> a.GetBridgeLog("p", " ", "t", "a", "b", 1, 1, 0));
        expect(-3, a -> a.GetIndexLog("p", "c", "t", "a", "b", 0, 1, 0));
        expect(-3, a -> a.GetFields("p", "c", "t", "v", none));
        expect(-3, a -> a.GetFields("p", "c", "t", "v", one, " "));
        expect(-3, a -> a.GetDoc("p", "c", "t", " "));
        expect(-3, a -> a.GetDoc("p", "c", "t", "v", null));
        expect(-3, a -> a.GetKeDoc(" ", "c", "t", "v"));
        expect(-3, a -> a.GetKeDoc("p", "c", "t", "v", " "));
        expect(-3, a -> a.ExistFile(" "));
        expect(-3, a -> a.ExistFileWithSecurity("f", " "));
        expect(-3, a -> a.GetFileSize(null));
        expect(-3, a -> a.GetFileSizeWithSecurity("f", null));
        expect(-3, a -> a.ReadFile(" "));
        // A negative offset or length is refused; zero for both passes.
        expect(-3, a -> a.ReadFile("f", -1, 1));
        expect(-1, a -> a.ReadFile("f", 0, 0));
        expect(-3, a -> a.ReadFileWithSecurity("f", 0, -1, "k"));
        expect(-3, a -> a.ReadFileWithSecurity("f", " "));
        // The mode is case-sensitive, so Write is refused.
        expect(-3, a -> a.WriteFile("f", "Write", "", "b"));
        // The third argument and the content may not be null, though an empty third argument is
        // accepted.
        expect(-3, a -> a.WriteFile("f", "write", null, "b"));
        expect(-3, a -> a.WriteFile("f", "write", "", null));
        expect(-3, a -> a.WriteFileWithSecurity("f", "append", "", "b", " "));
        expect(-3, a -> a.RemoveFile(" "));
        expect(-3, a -> a.RemoveFileWithSecurity("f", " "));
        expect(-3, a -> a.CopyFile("f", " "));
        expect(-3, a -> a.CopyFileWithSecurity("f", "g", null));
        expect(-3, a -> a.MoveFile(null, "g"));
        expect(-3, a -> a.MoveFileWithSecurity("f", "g", " "));
        expect(-3, a -> a.GetDir(" "));
    }

    static void expect(int code, ToIntFunction<ConsoleAPI> command) {
        // A fresh instance each time, so no connection or earlier result carries over.
        assertEquals(code, command.applyAsInt(new ConsoleAPI()));
    }
}
