// Stand-in for Firebase Messaging RemoteMessage.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String)) continue;
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) continue;
                map.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /**
     * Reads only the title and body keys; the other fields of the real Notification are not
     * available here.
     */
    public Notification getNotification() {
        if (notification == null && (bundle.containsKey(NOTIFICATION_PREFIX + "title")
                || bundle.containsKey(NOTIFICATION_PREFIX + "body"))) {
            notification = new Notification(bundle.getString(NOTIFICATION_PREFIX + "title"),
                    bundle.getString(NOTIFICATION_PREFIX + "body"));
        }
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
