import com.lordara.vender.util.SSOClient.SSOClientJNI;

/**
 * Requests a login from a session file and prints what the SSO client then reports.
 * Arguments: the session file's path and a CS ID.
 */
public class SSOClientExample {
    public static void main(String[] args) {
        SSOClientJNI client = new SSOClientJNI();
        System.out.println("RequestLoginFrom(" + args[0] + "): " + client.RequestLoginFrom(args[0]));
        System.out.println("IsLogin: " + client.IsLogin());
        System.out.println("GetLoginID: " + client.GetLoginID());
        System.out.println("GetAccount(" + args[1] + "): " + client.GetAccount(args[1]));
        client.testPrint();
    }
}
