/*
 * Makes the device discoverable and controllable as a UPnP media renderer on the local network.
 * onCreate opens an HTTP server on a free port, with one thread per connection. It also opens an
 * SSDP socket on port 1900 that answers M-SEARCH probes with the description URL on that port.
 * Controllers then fetch the device and service descriptions, which are built from the ACTIONS
 * table, and POST SOAP actions. control turns those actions into EventBus events and keeps the
 * transport state reported by GetTransportInfo. onDestroy closes both sockets, which ends both
 * loops.
 */
package com.brivetor.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brivetor.media.bean.EventBusBean;

import org.greenrobot.eventbus.EventBus;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DLNA 投屏接收端（UPnP MediaRenderer）
 * EventBus：100 播放地址，101 跳转秒数，102 暂停，103 音量
 */
public class DmrService extends Service {

    /**
     * Common prefix of every UPnP URN used here. description, scpd and control append device,
     * service or schema suffixes to it.
     */
    private static final String NS = "urn:schemas-upnp-org:";
    private static final String SPEC = "<specVersion><major>1</major><minor>0</minor></specVersion>";
    /**
     * Services listed in the description. handle serves each one at /<name>.xml and
     * /<name>/control.
     */
    private static final String[] SERVICES = {"AVTransport", "RenderingControl", "ConnectionManager"};
    /**
     * Search targets that get an SSDP reply. Index 2 is also the deviceType in description, so
     * reordering this list changes the advertised type.
     */
    private static final List<String> TARGETS = Arrays.asList("ssdp:all", "upnp:rootdevice", NS + "device:MediaRenderer:1",
            NS + "service:AVTransport:1", NS + "service:RenderingControl:1", NS + "service:ConnectionManager:1");
    // 服务，动作，参数（名称 方向 相关状态变量）
    private static final String[][] ACTIONS = {
            {"AVTransport", "SetAVTransportURI", "InstanceID in A_ARG_TYPE_InstanceID", "CurrentURI in AVTransportURI",
                    "CurrentURIMetaData in AVTransportURIMetaData"},
            {"AVTransport", "Play", "InstanceID in A_ARG_TYPE_InstanceID", "Speed in TransportPlaySpeed"},
            {"AVTransport", "Pause", "InstanceID in A_ARG_TYPE_InstanceID"},
            {"AVTransport", "Stop", "InstanceID in A_ARG_TYPE_InstanceID"},
            {"AVTransport", "Seek", "InstanceID in A_ARG_TYPE_InstanceID", "Unit in A_ARG_TYPE_SeekMode", "Target in A_ARG_TYPE_SeekTarget"},
            {"AVTransport", "GetTransportInfo", "InstanceID in A_ARG_TYPE_InstanceID", "CurrentTransportState out TransportState",
                    "CurrentTransportStatus out TransportStatus", "CurrentSpeed out TransportPlaySpeed"},
            {"RenderingControl", "SetVolume", "InstanceID in A_ARG_TYPE_InstanceID", "Channel in A_ARG_TYPE_Channel", "DesiredVolume in Volume"},
            {"ConnectionManager", "GetProtocolInfo", "Source out SourceProtocolInfo", "Sink out SinkProtocolInfo"}
    };
    // 播放器可播放的类型
    private static final String SINK = "http-get:*:video/mp4:*,http-get:*:video/mpeg:*,http-get:*:video/mp2t:*,"
            + "http-get:*:video/x-matroska:*,http-get:*:application/vnd.apple.mpegurl:*,http-get:*:audio/mpeg:*";

    /**
     * A new unique device name for each service instance. It is the UDN in the description and the
     * prefix of every USN in SSDP replies.
     */
    private final String uuid = "uuid:" + UUID.randomUUID();
    private ServerSocket server;
    private MulticastSocket ssdp;
    /**
     * Transport state reported by GetTransportInfo. It is volatile because every HTTP request runs
     * on its own thread and may set or read it.
     */
    private volatile String state = "STOPPED";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Port 0 lets the system pick a free port. Controllers learn the chosen port only from
            // the LOCATION header of SSDP replies.
            server = new ServerSocket(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // accept throws once onDestroy closes the server socket, and that is the only
                    // way out of this loop.
                    try {// 关闭时结束
                        while (true) {
                            final Socket s = server.accept();
                            // Each connection gets its own thread, so a slow client, bounded by
                            // the ten-second read timeout, does not hold up the others.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handle(s);
                                }
                            }).start();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }).start();
            // Created unbound because setReuseAddress only takes effect before binding.
            ssdp = new MulticastSocket(null);
            ssdp.setReuseAddress(true);
            ssdp.bind(new InetSocketAddress(1900));
            try {
                // Joining the SSDP multicast group lets multicast M-SEARCH packets reach this
                // socket. A null interface leaves the choice of interface to the system.
                ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 1900), null);
            } catch (IOException e) {// 仍可应答单播搜索
                Log.w("DmrService", "join group failed", e);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ssdpLoop();
                }
            }).start();
        } catch (IOException e) {
            Log.e("DmrService", "start failed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service runs only through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Closing both sockets makes the blocked accept and receive calls throw, which ends
            // the accept thread and the SSDP loop.
            server.close();
            ssdp.close();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    // SSDP：应答 M-SEARCH
    private void ssdpLoop() {
        // One buffer is reused for every packet. Each packet is decoded only up to getLength, so
        // leftover bytes from a longer earlier packet are ignored.
        byte[] buf = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(buf, 0, p.getLength());
                // ST is matched case-insensitively at the start of any line. A missing header
                // yields an empty string, which matches no target, so the search gets no reply.
                String st = find(msg, "(?im)^ST:\\s*(\\S+)");
                // Only discovery searches for a listed target are answered. NOTIFY announcements
                // and searches for other types are dropped.
                if (msg.startsWith("M-SEARCH") && msg.contains("\"ssdp:discover\"") && TARGETS.contains(st)) {
                    // A search from loopback gets the loopback address, so a local controller can
                    // reach the server. Otherwise the first non-loopback IPv4 address found is
                    // advertised.
                    String ip = p.getAddress().isLoopbackAddress() ? "127.0.0.1" : localIp();
                    // The reply echoes the requested ST and builds USN as the uuid, two colons,
                    // then the ST. max-age 1800 tells the controller how many seconds to cache the
                    // reply.
                    byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + ip + ":"
                            + server.getLocalPort() + "/description.xml\r\nSERVER: Android UPnP/1.0 Dmr/1.0\r\nST: "
                            + st + "\r\nUSN: " + uuid + "::" + st + "\r\n\r\n").getBytes();
                    // Sent as unicast to the address and port the search came from.
                    ssdp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handle(Socket s) {
        try {
            // A ten-second read timeout keeps a client that stops sending from holding this
            // thread.
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The request line is split on spaces: req[0] is the method and req[1] the path. A
            // query string stays part of the path, so such a request matches no route.
            String[] req = in.readLine().split(" ");
            String head = "";
            // Headers are read up to the blank line. Each one is stored with a trailing newline so
            // the multiline patterns passed to find can anchor on line starts.
            for (String l = in.readLine(); !l.isEmpty(); l = in.readLine()) {
                head += l + "\n";
            }
            // Prefixing "0" turns a missing Content-Length into 0 and keeps a present one, e.g.
            // "0" + "312" parses as 312. A request without the header therefore reads no body.
            byte[] body = new byte[Integer.parseInt("0" + find(head, "(?im)^Content-Length:\\s*(\\d+)"))];
            // The whole body is read before the reply, so the SOAP arguments are complete when
            // control parses them.
            in.readFully(body);
            // Routes are /description.xml, /<service>.xml for each SCPD, and POST
            // /<service>/control for actions. Any other path leaves res empty.
            String res = req[1].equals("/description.xml") ? description() : "";
            for (String service : SERVICES) {
                if (req[1].equals("/" + service + ".xml")) {
                    res = scpd(service);
                } else if (req[0].equals("POST") && req[1].equals("/" + service + "/control")) {
                    // The SOAPACTION header value is passed with its quotes; control strips them.
                    res = control(service, find(head, "(?i)SOAPACTION:(.*)"), new String(body));
                }
            }
            // SUBSCRIBE gets 200 with a new SID and an empty body. Other requests get 404 when
            // nothing matched, 500 when control returned a SOAP fault, and 200 otherwise.
            String status = req[0].equals("SUBSCRIBE") ? "200 OK\r\nSID: uuid:" + UUID.randomUUID() + "\r\nTIMEOUT: Second-1800"
                    : res.isEmpty() ? "404 Not Found" : res.contains("<s:Fault>") ? "500 Internal Server Error" : "200 OK";
            // Both the Content-Length and the written body use getBytes with the platform default
            // charset, so the two byte counts agree.
            s.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nContent-Length: "
                    + res.getBytes().length + "\r\nConnection: close\r\n\r\n" + res).getBytes());
        } catch (Exception e) {
            // A malformed request, a timeout or a parse error ends here, and the connection is
            // closed without a response.
            Log.w("DmrService", "request failed", e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Runs one SOAP action on a service and returns a full envelope. If the service has no such
     * action, the envelope holds a fault with UPnP error 401. Otherwise it holds a Response
     * element whose out arguments are taken from the out array, in the order ACTIONS lists them.
     */
    private String control(String service, String soapAction, String body) {
        // SOAPACTION 中 '#' 之后为动作名，否则取 Body 的第一个元素
        String name = soapAction.contains("#") ? soapAction.replaceAll(".*#|\"", "").trim()
                : find(body, "<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");
        // Linear search of the table. Each service and action name pair appears only once, so at
        // most one row matches.
        String[] action = null;
        for (String[] a : ACTIONS) {
            if (a[0].equals(service) && a[1].equals(name)) {
                action = a;
            }
        }
        // Stays empty for actions without out arguments, so the loop below adds nothing for them.
        String[] out = {};
        if (action == null) {
            // 401 is the UPnP Invalid Action code. handle turns the Fault into a 500 status.
            return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\""
                    + NS + "control-1-0\"><errorCode>401</errorCode></UPnPError></detail></s:Fault>");
        } else if (name.equals("SetAVTransportURI")) {
            // Event 100 carries the unescaped CurrentURI. The transport state is left unchanged
            // here.
            post(100, arg(body, "CurrentURI"));
        } else if (name.equals("Play")) {
            // Play and Stop only change the reported state and post no event.
            state = "PLAYING";
        } else if (name.equals("Pause")) {
            state = "PAUSED_PLAYBACK";
            // Pause sets the state and also posts event 102, with no payload.
            post(102, null);
        } else if (name.equals("Stop")) {
            state = "STOPPED";
        } else if (name.equals("Seek")) {// H:MM:SS[.小数]
            // The target is split on colons and dots, e.g. "0:12:34.500" gives 0, 12, 34 and 500.
            // Then 0*3600 + 12*60 + 34 = 754 seconds is posted as event 101. The fraction is
            // dropped and Unit is not checked.
            String[] t = arg(body, "Target").trim().split("[:.]");
            post(101, Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]));
        } else if (name.equals("SetVolume")) {
            // DesiredVolume is posted as an int with event 103. A non-numeric value throws, and
            // handle then closes the connection without a reply.
            post(103, Integer.parseInt(arg(body, "DesiredVolume").trim()));
        } else if (name.equals("GetTransportInfo")) {
            // The values line up with the three out arguments of GetTransportInfo: the state,
            // status OK, and speed 1.
            out = new String[]{state, "OK", "1"};
        } else if (name.equals("GetProtocolInfo")) {
            // Source is reported empty and Sink lists the playable types.
            out = new String[]{"", SINK};
        }
        // 按动作表的顺序返回 out 参数
        String result = "";
        // i starts at 2 to skip the service and action names, and n advances only on out
        // arguments. For example, GetProtocolInfo emits Source from out[0] and Sink from out[1].
        for (int i = 2, n = 0; i < action.length; i++) {
            String[] a = action[i].split(" ");
            if (a[1].equals("out")) {
                result += "<" + a[0] + ">" + out[n++] + "</" + a[0] + ">";
            }
        }
        // The response element is the action name plus Response, in the service's namespace, e.g.
        // u:PlayResponse for AVTransport.
        return envelope("<u:" + name + "Response xmlns:u=\"" + NS + "service:" + service + ":1\">" + result + "</u:" + name + "Response>");
    }

    /**
     * Wraps a body fragment in a SOAP envelope that declares the standard SOAP encoding style.
     */
    private static String envelope(String body) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle="
                + "\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    /**
     * Device description that lists every service with its SCPD, control and event paths. The
     * paths are relative, so controllers resolve them against the LOCATION URL.
     */
    private String description() {
        String list = "";
        for (String service : SERVICES) {
            list += "<service><serviceType>" + NS + "service:" + service + ":1</serviceType><serviceId>urn:upnp-org:serviceId:" + service
                    + "</serviceId><SCPDURL>/" + service + ".xml</SCPDURL><controlURL>/" + service + "/control</controlURL><eventSubURL>/"
                    + service + "/event</eventSubURL></service>";
        }
        return "<root xmlns=\"" + NS + "device-1-0\">" + SPEC + "<device><deviceType>" + TARGETS.get(2)
                + "</deviceType><friendlyName>电视投屏</friendlyName><manufacturer>Brivetor</manufacturer><modelName>MediaRenderer</modelName><UDN>"
                + uuid + "</UDN><serviceList>" + list + "</serviceList></device></root>";
    }

    // 由动作表生成服务描述：动作及参数，相关状态变量
    private static String scpd(String service) {
        // Actions are emitted in table order. The LinkedHashSet keeps variables in first-seen
        // order and lists a shared one, such as A_ARG_TYPE_InstanceID, only once.
        String actions = "";
        Set<String> variables = new LinkedHashSet<>();
        for (String[] action : ACTIONS) {
            if (action[0].equals(service)) {
                actions += "<action><name>" + action[1] + "</name><argumentList>";
                for (int i = 2; i < action.length; i++) {
                    String[] a = action[i].split(" ");
                    actions += "<argument><name>" + a[0] + "</name><direction>" + a[1] + "</direction><relatedStateVariable>" + a[2]
                            + "</relatedStateVariable></argument>";
                    variables.add(a[2]);
                }
                actions += "</argumentList></action>";
            }
        }
        String table = "";
        for (String v : variables) {
            // Volume is typed ui2 and names ending in InstanceID ui4; every other variable is
            // string.
            table += "<stateVariable sendEvents=\"no\"><name>" + v + "</name><dataType>"
                    + (v.equals("Volume") ? "ui2" : v.endsWith("InstanceID") ? "ui4" : "string") + "</dataType></stateVariable>";
        }
        return "<scpd xmlns=\"" + NS + "service-1-0\">" + SPEC + "<actionList>" + actions + "</actionList><serviceStateTable>"
                + table + "</serviceStateTable></scpd>";
    }

    // 取 <name> 的值并还原转义
    private static String arg(String body, String name) {
        // Matches the first element with that local name, with or without a namespace prefix, and
        // takes its text up to the next closing tag. A missing element gives an empty string.
        // &amp; is undone last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return find(body, "(?s)<(?:\\w+:)?" + name + "\\b[^>]*>(.*?)</").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void post(int type, Object obj) {
        // Posts come from HTTP request threads, not the main thread.
        EventBus.getDefault().post(new EventBusBean(type, obj));
    }

    /**
     * Returns group 1 of the first match, or an empty string when nothing matches, so callers need
     * no null check for a failed match.
     */
    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, which need not
     * be the interface the search arrived on. If there is none, it falls back to loopback.
     */
    private static String localIp() throws SocketException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                    return a.getHostAddress();
                }
            }
        }
        return "127.0.0.1";
    }
}
