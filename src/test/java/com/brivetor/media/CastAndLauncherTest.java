/*
 * Drives the casting and launcher entry points from outside, as a phone and a launcher would. The
 * first test opens the projection screen, creates the renderer service that screen asked to start,
 * finds it with an SSDP M-SEARCH on loopback and then controls playback with SOAP requests built
 * by soap(). tag() is the one XML lookup used for every value, and read() drains and closes each
 * HTTP stream. The second test calls the AIDL binder in-process and changes the calling uid
 * between calls to check who may start live playback.
 */
package com.brivetor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.brivetor.media.mvp.view.projection.WlProjectionActivity;
import com.brivetor.media.service.DmrService;
import com.brivetor.media.service.XjIptvService;
import com.ywl5320.wlmedia.WlMedia;
import com.ywl5320.wlmedia.widget.WlSurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CastAndLauncherTest extends AppTestBase {

    /**
     * Returns the LOCATION header of the first reply. Each receive waits 500 ms; timeouts on
     * attempts 0 to 9 resend the request, and the timeout on attempt 10 is rethrown, so discovery
     * gives up after 11 × 0.5 = 5.5 s.
     */
    private static String search() throws Exception {
        // The ST line asks for MediaRenderer devices only, and the empty line after it ends the
        // request.
        byte[] msearch = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
                + "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(500);
            for (int i = 0; ; i++) {
                socket.send(new DatagramPacket(msearch, msearch.length, InetAddress.getLoopbackAddress(), 1900));
                DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
                try {
                    socket.receive(answer);
                } catch (java.net.SocketTimeoutException e) {
                    if (i < 10) continue;
                    throw e;
                }
                // (?i) matches the header name in any case, and \S+ stops at the first whitespace,
                // so the trailing CRLF is not part of the URL.
                Matcher m = Pattern.compile("(?i)LOCATION: *(\\S+)").matcher(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
                assertTrue(m.find());
                return m.group(1);
            }
        }
    }

    /**
     * Gives the text of the first <name>...</name> in xml, or null when none matches; [^<]* means
     * an element holding child elements never matches, so only leaf values such as serviceId or
     * controlURL are found.
     */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The try-with-resources on the existing variable closes the stream even when reading fails.
     */
    private static String read(InputStream in) throws Exception {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** As a control point: the service by its serviceId in the description, the action's in arguments in its SCPD. */
    private static String soap(String location, String serviceId, String action, Map<String, String> values) throws Exception {
        URL base = new URL(location);
        String service = null;
        // Splitting on <service> leaves one chunk per service; a later chunk with the same
        // serviceId would replace an earlier one.
        for (String s : read(base.openStream()).split("<service>")) {
            if (("urn:upnp-org:serviceId:" + serviceId).equals(tag(s, "serviceId"))) service = s;
        }
        String args = "";
        // SCPDURL may be relative, so it is resolved against the description URL, as controlURL is
        // below.
        for (String a : read(new URL(base, tag(service, "SCPDURL")).openStream()).split("<action>")) {
            if (!action.equals(tag(a, "name"))) continue;
            // The first chunk of this split holds the action's own <name> but no direction, so
            // only real arguments are added, in SCPD order. An in argument missing from values is
            // sent as 0: for Play with Speed 1 and an SCPD listing InstanceID then Speed, args
            // becomes <InstanceID>0</InstanceID><Speed>1</Speed>.
            for (String arg : a.split("<argument>")) {
                String name = tag(arg, "name");
                if ("in".equals(tag(arg, "direction"))) args += "<" + name + ">" + values.getOrDefault(name, "0") + "</" + name + ">";
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base, tag(service, "controlURL")).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // SOAPACTION is the quoted serviceType, a # and the action name, the same serviceType used
        // as the u: namespace of the action element.
        conn.setRequestProperty("SOAPACTION", "\"" + tag(service, "serviceType") + "#" + action + "\"");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                    + " xmlns:u=\"" + tag(service, "serviceType") + "\">" + args + "</u:" + action + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test here, before the body is read.
        assertEquals(200, conn.getResponseCode());
        return read(conn.getInputStream());
    }

    @Test
    public void phoneFindsTheTvAndCastsToIt() throws Exception {
        startServer();
        // Robolectric only records the service the activity starts, so the test checks that intent
        // and creates DmrService from it itself.
        ActivityController<WlProjectionActivity> screen = Robolectric.buildActivity(WlProjectionActivity.class).setup();
        WlProjectionActivity activity = screen.get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DmrService.class.getName(), started.getComponent().getClassName());
        ServiceController<DmrService> service = Robolectric.buildService(DmrService.class, started).create();
        try {
            String location = search();
            // The renderer must advertise its description on the loopback address, at any port.
            assertTrue(location.matches("http://127\\.0\\.0\\.1:\\d+/description\\.xml"));
            WlMedia media = ((WlSurfaceView) activity.findViewById(R.id.wlsurfaceview)).getWlMedia();
            String url = "http://127.0.0.1:8090/media/movie2.mp4";
            // The Sink list of GetProtocolInfo must accept MP4 over HTTP before anything is cast.
            assertTrue(tag(soap(location, "ConnectionManager", "GetProtocolInfo", Map.of()), "Sink").contains("http-get:*:video/mp4:*"));
            soap(location, "AVTransport", "SetAVTransportURI", Map.of("CurrentURI", url, "CurrentURIMetaData", ""));
            soap(location, "AVTransport", "Play", Map.of("Speed", "1"));
            waitFor(media::isPlaying);
            assertEquals(url, media.getSource());
            assertEquals("PLAYING", tag(soap(location, "AVTransport", "GetTransportInfo", Map.of()), "CurrentTransportState"));
            // Target 0:01:40 is 1 × 60 + 40 = 100 seconds, the clock value waited for next.
            soap(location, "AVTransport", "Seek", Map.of("Unit", "REL_TIME", "Target", "0:01:40"));
            waitFor(() -> media.getNowClock() == 100);
            soap(location, "AVTransport", "Pause", Map.of());
            waitFor(() -> !media.isPlaying());
            // Setting the same URI again after Pause is expected to start playback again.
            soap(location, "AVTransport", "SetAVTransportURI", Map.of("CurrentURI", url, "CurrentURIMetaData", ""));
            waitFor(media::isPlaying);
            // Destroying the projection screen must stop the player it owns.
            screen.destroy();
            assertFalse(media.isPlaying());
        } finally {
            // Destroyed in finally so the service ends even when an assertion above fails.
            service.destroy();
        }
    }

    @Test
    public void launcherBindsAndPlaysTheLastLiveUrlInLiveModeOnly() throws Exception {
        loadData();
        app().setTvNum(3);
        String url = app().getNowPlayBean().getUrl();
        // Uid 1001 maps to the launcher package and 1002 to another app;
        // ShadowBinder.setCallingUid tells the binder which caller it serves before each call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(1001, "com.shenma.simple.launcher");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(1002, "com.other.app");
        // onBind is called directly and asInterface receives a local Binder, so each call runs in
        // this thread without IPC.
        IXjIptvAidlInterface binder = IXjIptvAidlInterface.Stub.asInterface(
                Robolectric.buildService(XjIptvService.class).create().get().onBind(new Intent()));
        // The source is cleared so a non-null source afterwards can only come from setSurface.
        player().setSource(null);
        Surface surface = new Surface(new SurfaceTexture(0));

        // First call: the launcher's uid, but the launch-home setting is not yet turned off, so
        // nothing may play.
        ShadowBinder.setCallingUid(1001);
        binder.setSurface(surface);
        assertNull(player().getSource());

        app().setLaunchHome(false);
        // Second call: live mode is on now, but uid 1002 belongs to another package, so still
        // nothing plays. The same surface is passed each time, so only uid and setting differ.
        ShadowBinder.setCallingUid(1002);
        binder.setSurface(surface);
        assertNull(player().getSource());

        // Third call: launcher uid in live mode; channel 3 chosen above must play on the given
        // surface.
        ShadowBinder.setCallingUid(1001);
        binder.setSurface(surface);
        waitFor(() -> player().isPlaying());
        assertEquals(url, player().getSource());
        assertEquals(surface, player().getSurface());
        // stop() over the binder must halt playback at once, with no wait.
        binder.stop();
        assertFalse(player().isPlaying());
    }
}
