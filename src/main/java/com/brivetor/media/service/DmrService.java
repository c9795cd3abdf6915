package com.brivetor.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brivetor.media.bean.EventBusBean;

import org.greenrobot.eventbus.EventBus;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;

// DLNA MediaRenderer; EventBus: 100 地址, 101 跳转秒数, 102 暂停, 103 音量
public class DmrService extends Service {

    private static final String NS = "urn:schemas-upnp-org:";
    private static final List<String> TARGETS = Arrays.asList("ssdp:all", "upnp:rootdevice",
            NS + "device:MediaRenderer:1", NS + "service:AVTransport:1", NS + "service:RenderingControl:1");
    private static final String SPEC = "<specVersion><major>1</major><minor>0</minor></specVersion>";

    private final String uuid = "uuid:" + UUID.randomUUID();
    private ServerSocket server;
    private MulticastSocket ssdp;
    private volatile String state = "STOPPED";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            server = new ServerSocket(0);
            new Thread(() -> {
                try {// ends on close
                    while (true) {
                        Socket s = server.accept();
                        new Thread(() -> handle(s)).start();
                    }
                } catch (IOException ignored) {
                }
            }).start();
            ssdp = new MulticastSocket(null);
            ssdp.setReuseAddress(true);
            ssdp.bind(new InetSocketAddress(1900));
            try {
                ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 1900), null);
            } catch (IOException e) {// unicast still works
                Log.w("DmrService", "join group failed", e);
            }
            new Thread(this::ssdpLoop).start();
        } catch (IOException e) {
            Log.e("DmrService", "start failed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            server.close();
            ssdp.close();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    // SSDP: answer M-SEARCH
    private void ssdpLoop() {
        byte[] buf = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                var p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(buf, 0, p.getLength());
                String st = find(msg, "(?im)^ST:\\s*(\\S+)");
                if (msg.startsWith("M-SEARCH") && msg.contains("\"ssdp:discover\"") && TARGETS.contains(st)) {
                    String ip = p.getAddress().isLoopbackAddress() ? "127.0.0.1" : localIp();
                    byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + ip + ":"
                            + server.getLocalPort() + "/description.xml\r\nSERVER: Android UPnP/1.0 Dmr/1.0\r\nST: "
                            + st + "\r\nUSN: " + uuid + "::" + st + "\r\n\r\n").getBytes();
                    ssdp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handle(Socket s) {
        try (s) {
            s.setSoTimeout(10000);
            var in = new DataInputStream(s.getInputStream());
            String[] req = in.readLine().split(" ");
            String head = "";
            for (String l = in.readLine(); !l.isEmpty(); l = in.readLine()) {
                head += l + "\n";
            }
            byte[] body = new byte[Integer.parseInt("0" + find(head, "(?im)^Content-Length:\\s*(\\d+)"))];
            in.readFully(body);
            String res = switch (req[0] + " " + req[1]) {
                case "GET /description.xml" -> description();
                case "GET /AVTransport.xml" -> scpd("SetAVTransportURI Play Pause Stop Seek GetTransportInfo");
                case "GET /RenderingControl.xml" -> scpd("SetVolume");
                case "POST /AVTransport/control", "POST /RenderingControl/control" ->
                        control(req[1].split("/")[1], find(head, "(?i)SOAPACTION:(.*)"), new String(body));
                default -> "";
            };
            String status = req[0].equals("SUBSCRIBE") ? "200 OK\r\nSID: uuid:" + UUID.randomUUID() + "\r\nTIMEOUT: Second-1800"
                    : res.isEmpty() ? "404 Not Found" : res.contains("<s:Fault>") ? "500 Internal Server Error" : "200 OK";
            s.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nContent-Length: "
                    + res.getBytes().length + "\r\nConnection: close\r\n\r\n" + res).getBytes());
        } catch (Exception ignored) {
        }
    }

    private String control(String service, String soapAction, String body) {
        // after '#' in SOAPACTION, else first Body element
        String action = soapAction.contains("#") ? soapAction.replaceAll(".*#|\"", "")
                : find(body, "<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");
        String result = "";
        switch (action) {
            case "SetAVTransportURI" -> post(100, arg(body, "CurrentURI"));
            case "Play" -> state = "PLAYING";
            case "Pause" -> {
                state = "PAUSED_PLAYBACK";
                post(102, null);
            }
            case "Stop" -> state = "STOPPED";
            case "Seek" -> {// H:MM:SS[.frac]
                String[] t = arg(body, "Target").trim().split("[:.]");
                post(101, Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]));
            }
            case "SetVolume" -> post(103, Integer.parseInt(arg(body, "DesiredVolume").trim()));
            case "GetTransportInfo" -> result = "<CurrentTransportState>" + state + "</CurrentTransportState>"
                    + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            default -> action = null;
        }
        result = action == null ? "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"" + NS + "control-1-0\"><errorCode>401</errorCode></UPnPError></detail></s:Fault>"
                : "<u:" + action + "Response xmlns:u=\"" + NS + "service:" + service + ":1\">" + result + "</u:" + action + "Response>";
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle="
                + "\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + result + "</s:Body></s:Envelope>";
    }

    private String description() {
        String svc = "<service><serviceType>" + NS + "service:X:1</serviceType><serviceId>urn:upnp-org:serviceId:X</serviceId>"
                + "<SCPDURL>/X.xml</SCPDURL><controlURL>/X/control</controlURL><eventSubURL>/X/event</eventSubURL></service>";
        return "<root xmlns=\"" + NS + "device-1-0\">" + SPEC + "<device><deviceType>" + TARGETS.get(2)
                + "</deviceType><friendlyName>电视投屏</friendlyName><manufacturer>Brivetor</manufacturer><modelName>MediaRenderer</modelName><UDN>"
                + uuid + "</UDN><serviceList>" + svc.replace("X", "AVTransport") + svc.replace("X", "RenderingControl")
                + "</serviceList></device></root>";
    }

    // actions: names split by spaces
    private static String scpd(String actions) {
        return "<scpd xmlns=\"" + NS + "service-1-0\">" + SPEC + "<actionList><action><name>"
                + actions.replace(" ", "</name></action><action><name>") + "</name></action></actionList><serviceStateTable>"
                + "<stateVariable><name>A_ARG_TYPE_InstanceID</name><dataType>ui4</dataType></stateVariable></serviceStateTable></scpd>";
    }

    // unescaped value of <name>
    private static String arg(String body, String name) {
        return find(body, "(?s)<(?:\\w+:)?" + name + "\\b[^>]*>(.*?)</").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void post(int type, Object obj) {
        EventBus.getDefault().post(new EventBusBean(type, obj));
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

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
