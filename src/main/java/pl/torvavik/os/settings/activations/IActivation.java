/*
 * Describes an activation that is itself a container and manages packets keyed by integer: lookup
 * of one packet or the whole map, the first valid packet, invalidation, daily additions and checks
 * by packet type. Validity is judged against settings. The activation is read and saved through a
 * session manager, with saving also given a default activation. New packets can be added from a
 * raw HTTP response, which yields an int.
 */
package pl.torvavik.os.settings.activations;

import android.support.annotation.Keep;

import java.util.Map;

import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

@Keep
public interface IActivation<C extends IContainer<C>> extends IContainer<C> {
	/**
	 * Integer codes grouped inside an annotation type and named only by their values, so their
	 * meaning comes from the code that compares against them.
	 */
	@interface PacketCode {
		int CODE_NEG_2 = -2;
		int CODE_NEG_1 = -1;
		int CODE_0 = 0;
		int CODE_1 = 1;
		int CODE_2 = 2;
		int CODE_NEG_99 = -99;
		int CODE_NEG_96 = -96;
		int CODE_NEG_97 = -97;
		int CODE_NEG_4 = -4;
		int CODE_NEG_98 = -98;
	}
	IPacket getPacket(int accounting);
	Map<Integer, ? extends IPacket> getActivationMap();
	IPacket firstValidPacket();
	void invalidateAllPackets();
	boolean isInPacket(@IPacket.PacketType int adverts);
	boolean isValid(ISettings settings);
	int getRequestType();
	int getLastResponseCode();
	boolean existAndIsValid(@IPacket.PacketType int localAdvertMail);
	boolean isValidAdvertPacket();
	void addDailyPacket(@IPacket.PacketType int localAdvertMail);
	boolean forceNoMailLimit();
	<U extends IContainer<U>> boolean isValidAdvertOrForced(U iAdvert);
	void addActivationMap(Map<Integer, ? extends IPacket> activationMap);
	void readActivation(ISessionManager manager) throws InstantiationException;
	void saveActivation(ISessionManager manager, IActivation<C> defaultActivation) throws InstantiationException;

	int addPacketFromResponse(IHttpRawResponse rawResp);
}
