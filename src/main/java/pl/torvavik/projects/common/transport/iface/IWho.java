package pl.torvavik.projects.common.transport.iface;

import android.support.annotation.Keep;

/**
 * Sender side of a transport: names who hands the data over (e.g. "isch_service_pkg").
 */
@Keep
public interface IWho {

    /**
     * @return the sender name
     */
    @Keep
    String who();
}
