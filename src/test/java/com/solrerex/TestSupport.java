package com.solrerex;

import android.os.Looper;

import com.aliyun.alink.business.alink.CloudStore;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solrerex.helper.SharePreHelper;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the job tests: the account and devices a job starts from (seeded in the cloud
 * stand-ins, as the cloud would hold them), waiting for answers, and HTTP served on 127.0.0.1.
 * Tests call CloudStore.reset() in @After (it also drops the push listeners).
 */
public final class TestSupport {
    /** Port the fixed https URLs of the code are routed to (see serve). */
    private static final String HTTPS_PORT = "test.https.port";

    private TestSupport() {
    }

    /** Runs the main looper's tasks due in the next ms milliseconds. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds (answers from other threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of wall time. Answers come from other threads and are posted to the
        // main looper, so each pass idles the looper before it checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A short pause lets the other threads post before the next idle.
            Thread.sleep(20);
        }
    }

    /** An account in the Fog stand-in. */
    public static CloudStore.Account account(String name, String password, String nickname) {
        CloudStore.Account a = new CloudStore.Account();
        a.name = name;
        a.password = password;
        a.nickname = nickname;
        a.clientid = CloudStore.newId();
        CloudStore.accounts.put(name, a);
        return a;
    }

    /** Makes the account and logs it in through the app's login adaptor, as LoginActivity does. */
    public static String logIn(String name, String password) throws Exception {
        // The nickname is "nick" plus the name's last four characters, so "13800000013" gives
        // "nick0013". A name shorter than four characters makes substring throw.
        CloudStore.Account a = account(name, password, "nick" + name.substring(name.length() - 4));
        SharePreHelper sph = new SharePreHelper(RuntimeEnvironment.getApplication());
        // The credentials go into the preferences before the call, because login takes none of its
        // own.
        sph.addData("foguser", name);
        sph.addData("fogpsw", password);
        final boolean[] done = new boolean[1];
        AlinkLoginBusiness.getInstance().login(RuntimeEnvironment.getApplication(), new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed login throws with its code and message instead of leaving waitFor to
                // time out.
                throw new AssertionError(code + " " + message);
            }
        });
        final SharePreHelper prefs = sph;
        // Success alone is not enough. The stored nickname must also be set before the login
        // counts as finished.
        waitFor(() -> done[0] && !prefs.getData("fognick").isEmpty());
        return a.clientid;
    }

    /** A device of the model bound to the user (managerFlag "0": its manager), with its status. */
    public static String device(String userId, String model, String mac, String nickName, String status)
            throws Exception {
        CloudStore.Device d = new CloudStore.Device();
        d.uuid = CloudStore.newId();
        d.model = model;
        d.mac = mac;
        d.nickName = nickName;
        // Each user entry holds the manager flag "0" and a bind time string.
        d.users.put(userId, new String[]{"0", "2026-12-01 10:00:00"});
        CloudStore.devices.put(d.uuid, d);
        // A null status leaves the device with no status reported.
        if (status != null) {
            CloudStore.reportStatus(d.uuid, status);
        }
        return d.uuid;
    }

    /**
     * Serves body at every path on 127.0.0.1 and routes the code's fixed https URLs there (a
     * URLStreamHandlerFactory installed once per JVM reads the port). Returns the server; stop it
     * when done. A null body answers 404.
     */
    public static HttpServer serve(final String body) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body. A length of 0 would mean a chunked body, so an empty
            // body must use -1.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The port is set on every call, so the handler installed by the first call always reaches
        // the latest server.
        System.setProperty(HTTPS_PORT, String.valueOf(server.getAddress().getPort()));
        try {
            // The JVM allows this factory to be set only once, and later calls throw an Error.
            // Protocols other than https get null, which keeps their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // getFile keeps both path and query, so only the scheme, host and port change.
                    return new URL("http://127.0.0.1:" + System.getProperty(HTTPS_PORT) + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Installed by an earlier test; it reads the port anew for every connection.
        }
        return server;
    }
}
