/*
 * Parses a JSON HTTP response into display records and wraps arrays of them as a serializable
 * IAppDisplays. parse first reads the clicks array into temporary records. It then reads the
 * displays array and gives each display the count of the first click record that matches it,
 * returning only the display records. asList turns the resulting list into the array form.
 */
package pl.torvavik.os.android.google.itra.displays;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.monitoring.IHttpRawResponse;

@Keep
public class IAppDisplaysWrapper implements IAppDisplays {

    private static final long serialVersionUID = 1l;
    private final IAppDisplay[] _iAppDisplays;

    public IAppDisplaysWrapper(IAppDisplay[] displays) {
        this._iAppDisplays = displays;
    }

    public IAppDisplay[] getDisplays() {
        return _iAppDisplays;
    }

    /**
     * Any missing key or wrong value type in an element makes getInt or getString throw
     * JSONException, which aborts the whole parse. When the clicks or displays array reference
     * comes back null, its loop runs zero times.
     */
    public static List<IAppDisplay> parse(IHttpRawResponse raw) throws JSONException {
        List<IAppDisplay> r = new ArrayList<>();
        JSONObject root = UtilsJSON.asJsonObjFromHttpRawResponse(raw);
        List<IAppDisplay> clicks = new ArrayList<>();
        Object clicksO = ConversionsJson.getJsonObjectFrom(root, "clicks");
        JSONArray jsonClicks = UtilsObjects.aS(clicksO, JSONArray.class);
        for (int i = 0, iSize = (jsonClicks != null ? jsonClicks.length() : 0); i < iSize; i++) {
            JSONObject displayObj = (JSONObject) jsonClicks.get(i);
            if (displayObj != null) {

                int _count = displayObj.getInt("count");
                String unitName = displayObj.getString("event_unit");
                String network = displayObj.getString("event_network");
                String device_ip = displayObj.getString("device_ip");
                String device_cc = displayObj.getString("device_location");
                String device_name = displayObj.getString("device_name");
                String device_id = displayObj.getString("device_id");

                // Click records keep their count in the count slot and 0 as click count; they
                // serve only as lookup data and are not returned.
                IAppDisplay display = new IAppDisplayWrapper(unitName, _count, network, device_ip, device_cc, device_name, device_id, 0);
                clicks.add(display);
            }
        }

        Object display = ConversionsJson.getJsonObjectFrom(root, "displays");
        JSONArray jsonDisplays = UtilsObjects.aS(display, JSONArray.class);

        for (int i = 0, iSize = (jsonDisplays != null ? jsonDisplays.length() : 0); i < iSize; i++) {
            JSONObject displayObj = (JSONObject) jsonDisplays.get(i);
            if (displayObj != null) {
                int _count = displayObj.getInt("count");
                String unitName = displayObj.getString("event_unit");
                String network = displayObj.getString("event_network");
                String device_ip = displayObj.getString("device_ip");
                String device_cc = displayObj.getString("device_location");
                String device_name = displayObj.getString("device_name");
                String device_id = displayObj.getString("device_id");
                int click_count = lookupClicks(clicks, unitName, network, device_ip, device_id, device_cc, device_name, device_id);
                IAppDisplay _display = new IAppDisplayWrapper(unitName, _count, network, device_ip, device_cc, device_name, device_id, click_count);
                r.add(_display);
            }
        }
        return r;
    }

    /**
     * Linear search that compares unit, IP, network and country code in that order; the first
     * match wins, so later duplicate click records are ignored. Device name and both device id
     * parameters are not compared. A click record with a null field in any compared slot never
     * matches.
     */
    private static int lookupClicks(List<IAppDisplay> clicks, String unitName, String network, String device_ip, String device_id, String device_cc, String device_name, String device_id1) {
        if (clicks != null) {
            for (IAppDisplay event : clicks) {

                String value = event.getUnitName();
                if (value == null || !value.equals(unitName)) continue;

                value = event.getDeviceIP();
                if (value == null || !value.equals(device_ip)) continue;

                value = event.getNetwork();
                if (value == null || !value.equals(network)) continue;

                value = event.getDeviceCC();
                if (value == null || !value.equals(device_cc)) continue;

                return event.getCount();
            }
        }
        // -1 marks no matching click, which keeps it distinct from a real count of zero.
        return -1;
    }

    public static IAppDisplays asList(List<IAppDisplay> a) {
        // A null list gives a wrapper holding a null array rather than an empty one.
        IAppDisplay[] array = a != null ? a.toArray(new IAppDisplay[a.size()]) : null;
        return new IAppDisplaysWrapper(array);
    }
}
