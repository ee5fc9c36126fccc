/*
 * A caller of the IxlaVio console library: one connection for each command.
 * Build first (mvn -B test), then: java -cp target/classes example/ConsoleExample.java HOST PORT
 */
import IxlaVio.ConsoleAPI;

public class ConsoleExample {
    static ConsoleAPI api = new ConsoleAPI();

    interface Command {
        int run();
    }

    static void show(String what, String host, int port, Command command) {
        int ret = api.ConnectServer(host, port, 3000);
        if (ret == 0) {
            ret = command.run();
        }
        System.out.println(what + ": " + ret + " " + api.ErrorMsg(ret));
        if (ret == 0) {
            System.out.println("  " + api.GetXmlResponse());
        }
        api.Close();
    }

    public static void main(String[] args) {
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        show("WriteFile", host, port, () -> api.WriteFile("example.txt", "write", "", "Hello"));
        show("ReadFile", host, port, () -> api.ReadFile("example.txt"));
        show("GetVersion", host, port, () -> api.GetVersion());
        show("GetSysInfo", host, port, () -> api.GetSysInfo());
        show("ReadFile with a blank name", host, port, () -> api.ReadFile(" "));
    }
}
