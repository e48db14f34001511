/*
 * Stand-in for Firebase's push message (com.google.firebase.messaging.RemoteMessage), which no
 * registry here serves in this form (the code calls obfuscated members). A plain value holder;
 * the push service that would deliver one is not reached here. a() and b() are the sender and the
 * recipient (the caller logs them as from/to); the caller reads d(), f(), g() and h() without
 * using them, and this stand-in gives them as the message id, the message type, the collapse key
 * and the time to live.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    /** The notification part of a message. d() is its body. */
    public static final class Notification {
        private final String _title;
        private final String _body;

        public Notification(String title, String body) {
            _title = title;
            _body = body;
        }

        public String getTitle() {
            return _title;
        }

        /** The body text. */
        public String d() {
            return _body;
        }
    }

    private final String _from;
    private final String _to;
    private final String _messageId;
    private final String _messageType;
    private final String _collapseKey;
    private final int _ttl;
    private final long _sentTime;
    private final Map<String, String> _data;
    private final Notification _notification;

    public RemoteMessage(String from, String to, String messageId, String messageType, String collapseKey,
                         int ttl, long sentTime, Map<String, String> data, Notification notification) {
        _from = from;
        _to = to;
        _messageId = messageId;
        _messageType = messageType;
        _collapseKey = collapseKey;
        _ttl = ttl;
        _sentTime = sentTime;
        _data = data != null ? Collections.unmodifiableMap(new HashMap<>(data)) : Collections.<String, String>emptyMap();
        _notification = notification;
    }

    /** The sender. */
    public String a() {
        return _from;
    }

    /** The recipient. */
    public String b() {
        return _to;
    }

    /** The message id. */
    public String d() {
        return _messageId;
    }

    /** The message type. */
    public String f() {
        return _messageType;
    }

    /** The collapse key. */
    public String g() {
        return _collapseKey;
    }

    /** The time to live, in seconds. */
    public int h() {
        return _ttl;
    }

    /** When the message was sent, in milliseconds since the epoch. */
    public long getSentTime() {
        return _sentTime;
    }

    /** The data payload (read-only, never null). */
    public Map<String, String> getData() {
        return _data;
    }

    /** The notification part, or null when there is none. */
    public Notification getNotification() {
        return _notification;
    }
}
