package android.samsung.item;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Adds or removes one iptables OUTPUT rule through the root shell su. iface picks the interface
 * the rule is limited to: 1 Wi-Fi (wlan+), 2 mobile (rmnet+), 3 VPN (tun+), 4 every interface.
 */
public class RunCMD {

    private static final String[] IFACES = { null, "wlan+", "rmnet+", "tun+", null };

    // add is true to append the rule and false to delete it
    public void run(boolean add, String chain, String match, int iface, String target) {
        String command = "iptables " + (add ? "-A " : "-D ") + chain
                + (IFACES[iface] != null ? " -o " + IFACES[iface] : "")
                + " " + match + " -j " + target;
        try {
            Process su = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(su.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            su.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
