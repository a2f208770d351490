/*
 * answer writes a status and body to a JDK HttpServer exchange and closes it; notifications reads
 * back every notification that Robolectric recorded as posted.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** What several tests share: a test server's answer, and the notifications the app has posted. */
public final class TestKit {
    public static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells the JDK server that no body follows; for example, 404 with "nope"
        // is sent with length 4, while an empty array sends no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
