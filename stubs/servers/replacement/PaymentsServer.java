/*
 * Plain stand-in for the payment services (not rebuilt): SimPay's code check
 * (https://simpay.pl/api/1/status, JSON {"params":{"auth":…,"service_id","number","code"}}) and
 * Dotpay's code check (https://ssl.dotpay.pl/check_code_fullinfo.php). No payment is ever made
 * here, so every code is answered as invalid / unpaid, and isPaid (asked by the client service
 * before it issues an access code for a PayPal or BitPay payment) is always false. It keeps the
 * checks it was asked for, so a test can see them.
 * PayPal and BitPay are reached through their SDKs (stand-ins in stubs/java), not over HTTP.
 */
package replacement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PaymentsServer implements ReplacementServers.Server {

    static final String[] HOST_NAMES = {"simpay.pl", "ssl.dotpay.pl"};

    private final List<String> checked = new ArrayList<>();

    /** The codes and payment keys asked about so far, as "service:code". */
    public synchronized List<String> checked() {
        return new ArrayList<>(checked);
    }

    /** Whether the payment with this key (PayPal pay key, BitPay invoice id) was paid: never here. */
    public synchronized boolean isPaid(String paymentKey) {
        checked.add("payment:" + paymentKey);
        return false;
    }

    @Override
    public synchronized ReplacementServers.Reply serve(ReplacementServers.Request request) throws Exception {
        if ("simpay.pl".equals(request.host) && request.path.matches("/api/[^/]+/status")) {
            String body = new String(request.body, java.nio.charset.StandardCharsets.UTF_8).trim();
            String code = null;
            if (body.startsWith("{")) {
                JSONObject params = new JSONObject(body).optJSONObject("params");
                code = params != null ? params.optString("code", null) : null;
            }
            checked.add("simpay:" + code);
            // every code is unknown: no SMS was ever paid for here
            return ReplacementServers.Reply.json(new JSONObject()
                    .put("respond", new JSONObject().put("status", "NOT_FOUND").put("code", code == null ? JSONObject.NULL : code))
                    .put("error", new JSONObject().put("error_code", 404).put("error_name", "CODE_NOT_FOUND")).toString());
        }
        if ("ssl.dotpay.pl".equals(request.host) && ("/check_code_fullinfo.php".equals(request.path) || "/check_code.php".equals(request.path))) {
            // Dotpay's form: code = the service's code, check = the code typed by the user
            checked.add("dotpay:" + request.param("check"));
            // Dotpay's first line: 1 = valid code, 0 = not
            return ReplacementServers.Reply.text("0\n");
        }
        return new ReplacementServers.Reply(404, "text/plain; charset=utf-8", "no such page: " + request.path);
    }
}
