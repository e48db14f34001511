/*
 * Replacement for the SMS gateway (https://[test.]gateway.example/api.php?v=1.0): it keeps the
 * messages it is sent, checks what a gateway checks (recipient and sender numbers, text), queues a
 * message once its sender confirms it (s=state_update) and reports its own state and the caller's
 * address. No SMS leaves this machine.
 */
package replacement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class SmsGatewayServer implements ReplacementServers.Server {

    /** Submitted, waiting for the sender's confirmation. */
    public static final int STATE_SUBMITTED = 1;
    /** Refused: a number is not a valid Polish mobile number. */
    public static final int STATE_BAD_NUMBER = 2;
    /** Refused: the text is empty or longer than six parts. */
    public static final int STATE_BAD_TEXT = 3;
    /** Confirmed and queued for delivery. */
    public static final int STATE_QUEUED = 4096;

    static final int MAX_TEXT = 6 * 153;

    /** A message as the gateway holds it. */
    public static final class Message {
        public final int id;
        public final String sender;
        public final String recipient;
        public final String text;
        public final String signature;
        /** The sender's time of sending (unix seconds), as sent. */
        public final String tstamp;
        public volatile int state;

        Message(int id, String sender, String recipient, String text, String signature, String tstamp, int state) {
            this.id = id;
            this.sender = sender;
            this.recipient = recipient;
            this.text = text;
            this.signature = signature;
            this.tstamp = tstamp;
            this.state = state;
        }
    }

    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private int refused;

    /** The messages received so far, in order. */
    public synchronized List<Message> messages() {
        return new ArrayList<>(messages.values());
    }

    @Override
    public synchronized ReplacementServers.Reply serve(ReplacementServers.Request request) throws Exception {
        String a = request.param("a");
        String s = request.param("s");
        if ("services".equals(a) && "get_state".equals(s)) {
            long queued = messages.values().stream().filter(m -> m.state == STATE_QUEUED).count();
            return ReplacementServers.Reply.json(new JSONObject().put("result",
                    "Gateway online: " + queued + " message(s) queued, " + refused + " refused.")
                    .put("error", new JSONObject().put("ec", 200).put("ecm", 0)).toString());
        }
        if ("services".equals(a) && "get_ip".equals(s)) {
            return ReplacementServers.Reply.text(request.remoteIp);
        }
        if ("sm".equals(a) && "1".equals(s)) {
            return submit(request);
        }
        if ("sm".equals(a) && "state_update".equals(s)) {
            return update(request);
        }
        return error(400, 404, "unknown request a=" + a + " s=" + s);
    }

    private ReplacementServers.Reply submit(ReplacementServers.Request request) throws Exception {
        String sender = number(request.param("sender"));
        String recipient = number(request.param("recipient"));
        String text = request.param("message");
        int state;
        String problem = null;
        if (sender == null || recipient == null) {
            state = STATE_BAD_NUMBER;
            problem = "the sender and the recipient must be 9-digit numbers";
        } else if (text == null || text.trim().isEmpty() || text.length() > MAX_TEXT) {
            state = STATE_BAD_TEXT;
            problem = "the text must have 1 to " + MAX_TEXT + " characters";
        } else {
            state = STATE_SUBMITTED;
        }
        if (problem != null) {
            refused++;
            return result(state, 0, 417, 422, problem);
        }
        int id = messages.size() + 1;
        messages.put(id, new Message(id, sender, recipient, text, request.param("sender_signature"),
                request.param("tstamp"), state));
        return result(state, id, 200, 0, null);
    }

    private ReplacementServers.Reply update(ReplacementServers.Request request) throws Exception {
        Message message = messages.get(parseInt(request.param("id")));
        int state = parseInt(request.param("state"));
        if (message == null) {
            return result(0, 0, 404, 404, "no such message");
        }
        if (message.state == STATE_SUBMITTED && state == STATE_SUBMITTED) {
            message.state = STATE_QUEUED;
        }
        return result(message.state, message.id, 200, 0, null);
    }

    /** The 9 digits of a Polish mobile number, with or without +48; null when it is not one. */
    static String number(String raw) {
        if (raw == null) return null;
        String n = raw.replaceAll("[\\s-]", "");
        if (n.startsWith("+48")) n = n.substring(3);
        return n.matches("\\d{9}") ? n : null;
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ReplacementServers.Reply result(int state, int id, int ec, int ecm, String message) throws Exception {
        JSONObject json = new JSONObject().put("result", new JSONObject().put("state", state).put("id", id));
        JSONObject error = new JSONObject().put("ec", ec).put("ecm", ecm);
        if (message != null) error.put("ecl", message);
        return ReplacementServers.Reply.json(json.put("error", error).toString());
    }

    private static ReplacementServers.Reply error(int ec, int ecm, String message) throws Exception {
        return ReplacementServers.Reply.json(new JSONObject()
                .put("error", new JSONObject().put("ec", ec).put("ecm", ecm).put("ecl", message)).toString());
    }
}
