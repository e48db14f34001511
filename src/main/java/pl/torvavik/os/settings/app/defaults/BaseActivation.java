/*
 * Supplies inert defaults for the packet methods of IActivation: lookups return null, checks
 * return false, codes and counts return 0, and mutators do nothing. isValid, readActivation and
 * saveActivation are left to subclasses.
 */
package pl.torvavik.os.settings.app.defaults;

import java.io.Serializable;
import java.util.Map;

import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public abstract class BaseActivation<L extends ILock, C extends IContainer<C>> extends Container<L,C> implements Serializable,IActivation<C> {
    @Override
    public boolean isValidAdvertPacket() {
        return false;
    }

    @Override
    public boolean forceNoMailLimit() {
        return false;
    }

    @Override
    public IPacket getPacket(int accounting) {
        // getPacket, getActivationMap and firstValidPacket all return null here, so callers that
        // rely on these defaults must check for null before using the result.
        return null;
    }

    @Override
    public Map<Integer, ? extends IPacket> getActivationMap() {
        return null;
    }

    @Override
    public IPacket firstValidPacket() {
        return null;
    }

    @Override
    public void invalidateAllPackets() {

    }

    @Override
    public boolean isInPacket(int adverts) {
        return false;
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    @Override
    public int getLastResponseCode() {
        return 0;
    }

    @Override
    public boolean existAndIsValid(int localAdvertMail) {
        return false;
    }

    @Override
    public void addDailyPacket(int localAdvertMail) {

    }

    @Override
    public <U extends IContainer<U>> boolean isValidAdvertOrForced(U iAdvert) {
        return false;
    }

    @Override
    public void addActivationMap(Map<Integer, ? extends IPacket> activationMap) {
    }

	@Override
	public int addPacketFromResponse(IHttpRawResponse rawResp) {
		// Ignores the response and returns 0, the same value that getRequestType and
		// getLastResponseCode return.
		return 0;
	}
}
