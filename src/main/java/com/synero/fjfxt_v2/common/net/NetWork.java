/*
 * Classifies HTTP response bodies into a status code and a user-facing message, and probes whether
 * a server port can be reached from any local network address. getDataFormat returns a two-element
 * array: a status, then either a payload or a message. isAddressAvailable walks the device's
 * interfaces and hands each address to isReachable, which opens and closes one TCP connection.
 */
package com.synero.fjfxt_v2.common.net;

import android.content.Context;

import com.synero.fjfxt_v2.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWork {
    public final static int OK = 200;
    public final static int FAIL = 999;
    public static final String DATAPARSEERROR = "dataparseerror";
    public static final String ERROR = "error";
    public static final String NODATA = "nodata";
    public static final String NONETDATA = "nonetdata";
    public static final String LOGINERROR = "loginerror";
    public static final String NETERROR = "neterror";
    public static final String MACHINEERROR = "machineerror";
    public static final String TOKENERROR = "tokenerror";
    public static final String NOGRANT = "nogrant";

    /**
     * 判断http请求返回的数据情况
     *
     * @param data
     * @return
     */
    public static String[] getDataFormat(String data, Context context) {
        String[] str = new String[2];
        // Connectivity is checked before the body, so with no network the result is NONETDATA even
        // when data holds text.
        if (!NetworkUtils.hasNetEnviroment(context)) {
            str[0] = NONETDATA;
            str[1] = context.getString(R.string.nonetwork);
            return str;
        }
        if (StringUtils.isEmpty(data)) {
            str[0] = NODATA;
            str[1] = context.getString(R.string.nodata);
            return str;
        }


        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws when STATU is missing, which lands in the catch and reports
            // DATAPARSEERROR. A body that is not a JSON object is reported the same way.
            String statu = jsonObject.getString("STATU");
            // Only success is matched ignoring case. error, LOGIN_ERROR, machineerror and
            // tokenerror must match exactly, and any other status is reported as NODATA.
            if ("success".equalsIgnoreCase(statu)) {
                String resultStr = jsonObject.optString("RESULT", "");
                // A success with an empty or absent RESULT is treated as no data. Otherwise str[1]
                // carries the raw RESULT text for the caller to parse.
                if (resultStr.equals("")) {
                    str[0] = NODATA;
                    str[1] = context.getString(R.string.nodata);
                } else {
                    str[0] = "success";
                    str[1] = resultStr;
                }
            } else if ("error".equals(statu)) {
                str[0] = ERROR;
                str[1] = context.getString(R.string.error);
            } else if ("LOGIN_ERROR".equals(statu)) {
                str[0] = LOGINERROR;
                str[1] = context.getString(R.string.loginerror);
            } else if (MACHINEERROR.equals(statu)) {
                str[0] = MACHINEERROR;
                // For machine and token errors the server's RESULT text is shown, with the generic
                // error string when RESULT is absent.
                str[1] = jsonObject.optString("RESULT", context.getString(R.string.error));
            } else if (TOKENERROR.equals(statu)) {
                str[0] = TOKENERROR;
                str[1] = jsonObject.optString("RESULT", context.getString(R.string.error));
            } else {
                str[0] = NODATA;
                str[1] = context.getString(R.string.nodata);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            str[0] = DATAPARSEERROR;
            str[1] = context.getString(R.string.dataparseerror);
        }
        return str;
    }

    /**
     * 检查地址是否可达，不可达返回false，可达返回true，并返回可达的本地地址
     *
     * @param serverUrl
     * @param port
     * @return
     */
    public static boolean isAddressAvailable(String serverUrl, int port) {
        String localIp = null;
        boolean isReachable = false;
        // Each local address gets its own connect attempt of up to 500 ms, so an unreachable host
        // can cost up to 500 ms times the number of local addresses.
        int countTimeOutMs = 500;
        try {
            InetAddress ipHost = InetAddress.getByName(serverUrl);
            Enumeration<NetworkInterface> nisArray = NetworkInterface.getNetworkInterfaces();
            // Both loops stop at the first local address that connects. localIp is kept only for
            // the log line.
            while (nisArray.hasMoreElements()) {
                NetworkInterface ni = nisArray.nextElement();
                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    isReachable = isReachable(inetAddress, ipHost, port, countTimeOutMs);
                    if (isReachable) {
                        localIp = inetAddress.getHostAddress();
                        break;
                    }
                }
                if (isReachable) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            System.out.println("Error occurred while listing all the local network addresses.");
        } catch (UnknownHostException e) {
            // An unresolvable host name ends the check with false before any connection is tried.
            System.out.println("Ip unknownHost");
            e.printStackTrace();
        }
        if (localIp == null) {
            System.out.println("NULL reachable local IP is found!");
        } else {
            System.out.println("Reachable local IP is found, it is " + localIp);
        }
        return isReachable;
    }

    /**
     * 检查地址是否可达，不可达返回false，可达返回true
     *
     * @param localInetAddress
     * @param remoteInetAddress
     * @param port
     * @param timeout
     * @return
     */
    private static boolean isReachable(InetAddress localInetAddress, InetAddress remoteInetAddress, int port, int timeout) {
        boolean isReachable = false;
        Socket socket = null;
        try {
            socket = new Socket();
            // Binding to port 0 lets the system pick a free local port while the connection goes
            // out through this local address.
            SocketAddress localSocketAddress = new InetSocketAddress(localInetAddress, 0);
            socket.bind(localSocketAddress);
            SocketAddress remoteSocketAddress = new InetSocketAddress(remoteInetAddress, port);
            // Any IOException from bind or connect, including a timeout, leaves the result false.
            // The socket is closed in the finally block either way.
            socket.connect(remoteSocketAddress, timeout);
            if (socket != null) isReachable = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("Error occurred while closing socket..");
            }
        }
        return isReachable;
    }
}
