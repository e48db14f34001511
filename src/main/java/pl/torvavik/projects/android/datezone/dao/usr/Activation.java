package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Class for activation has basic class with packet map
 * all objects that need to implment IActivation
 * should extend this one
 */
public abstract class Activation<L extends ILock, C extends IContainer<C>> extends Container<L, C> implements Serializable, IActivation<C> {

    /**
     * Request kinds kept in _requestType. The two values are distinct bits.
     */
    public @interface RequestType {
        int ACTIVATION = 0x1;
        int VALIDATION = 0x2;
    }

    /* defyniuje nie ustawiona date jako long do utc unix or packet */
    private static final long DATE_NON_SET = 0L;

    /* mapa paczek w aktywacji */
    private Map<Integer, IPacket> _packetMap;

    /**
     * Java serialization skips the transient fields below, so after deserialization they read 0,
     * false or null. Of the fields declared here, only the packet map and the request type are
     * restored.
     */
    @IPacket.PacketCode
    private transient int _packetId;
    @IActivation.PacketCode
    private transient int _last_response_code;
    private transient boolean _is_authorized;
    private transient String _user_login_set;

    private @RequestType
    int _requestType;

    public static final String DEFAULT_FILE_NAME = "user.activation";

    /**
     * Builds an activation whose packets come from the previous map plus those the packet code
     * adds when is_authorized is true. The date is unboxed into a long, so it must not be null.
     */
    public static <L extends ILock, C extends IContainer<C>> Activation<L, C> get(Class<? extends C> who,
                                                                                  @RequestType final int requestType,
                                                                                  final Map<Integer, ? extends IPacket> prev_activation_packet_map,
                                                                                  final @IPacket.PacketCode int packet,
                                                                                  final String sms_pass_set,
                                                                                  final String user_login_set,
                                                                                  final boolean is_authorized,
                                                                                  final int last_response_code,
                                                                                  final String last_response_code_message,
                                                                                  final Long activation_date_as_secs_from_unix) {
        return new Activation<L, C>(requestType, prev_activation_packet_map, packet, sms_pass_set, user_login_set, is_authorized, last_response_code, last_response_code_message, activation_date_as_secs_from_unix) {
            @Override
            public void readActivation(ISessionManager sessionManager) throws InstantiationException {
                sessionManager.getAppContext();
            }

            @Override
            public void saveActivation(ISessionManager sessionManager, IActivation activation)
                    throws InstantiationException {
                sessionManager.getAppContext();
            }
        };
    }

    /**
     * Error result. It is never authorized, so the constructor adds no packets and only a copy of
     * oldPacketMap survives. The response code is -98 and the date is DATE_NON_SET.
     */
    public static <L extends ILock, C extends IContainer<C>> Activation onError(Class<C> who,
                                                                                @RequestType int requestType, Map<Integer, ? extends IPacket> oldPacketMap, @IPacket.PacketCode int packetId,
                                                                                String otp_set, String user_set, final String errorMessage) {
        return get(who, requestType, oldPacketMap, packetId, otp_set, user_set, false, -98, errorMessage, DATE_NON_SET);
    }

    @Override
    public boolean isValid(ISettings settings) {
        String projectName = settings.getProjectName(settings.getContext());
        String variantWithVersion = settings.getVariantWithVersion();
        // An application named FELLOW, in any case, is valid without checking packets. Otherwise
        // the variant decides, and its packet checks run only when the name does not match.
        return isValidByApplication(projectName) || isValidByVariant(variantWithVersion);
    }

    protected boolean isValidByVariant(String versionWithVariant) {
        boolean isVersionValid = false;
        // Each variant accepts only its own packet codes. pro.v1 needs 102 or 22, beta.v1 needs
        // 103 or 23, and the listed standard variants need 100. Any other variant string is
        // invalid.
        switch (versionWithVariant) {
            case "pro.v1":
                isVersionValid = existAndIsValid(102) || existAndIsValid(22);
                break;
            case "beta.v1":
                isVersionValid = existAndIsValid(103) || existAndIsValid(23);
                break;
            case "lite.v1":
            case "standard.v1":
            case "standard.v2":
            case "uncut":
                isVersionValid = existAndIsValid(100);
                break;
        }
        return isVersionValid;
    }

    protected boolean isValidByApplication(String applicationName) {
        return applicationName != null && applicationName.equalsIgnoreCase("FELLOW");
    }

    /**
     * metoda umożliwiająca dodanie pakietu do aktywacji i pobrania ewentualnego numeru błędu
     *
     * @param raw_response response do sparsowania
     * @return response zmienioe na pomodyfikowany rezultat o błąd Json lub dodanie pakietu
     */
    @Override
    public int addPacketFromResponse(IHttpRawResponse raw_response) {
        // -136 means the response was no JSON map or parsing failed. -139 means packets were
        // added.
        int response = -136;
        Map<String, String> map_data = JsonMap.tryGetFromHttpRawResponse(raw_response);
        if (map_data != null) {
            try {
                JSONArray result_array = UtilsJSON.getAsArray(map_data.get("result"));
                Integer result_valid_unix_secs_from_1970_01_01 = UtilsJSON.getFromArray(Integer.class,
                        result_array, "valid_from_unix");
                Integer packet = UtilsJSON.getFromArray(Integer.class, result_array, "packet");
                // A missing valid_period_days falls back to 31 days. valid_from_unix is in seconds
                // and is turned into milliseconds here; addPacket turns it back into seconds.
                Integer valid_period_days_from_now = UtilsJSON.getFromArray(Integer.class, result_array, "valid_period_days");
                addAllAndSelf(packet, (valid_period_days_from_now != null ? valid_period_days_from_now : 31),
                        UtilsTime.unixToMillis(result_valid_unix_secs_from_1970_01_01));
                response = -139;
            } catch (Exception e) {
                // Any exception lands here, including an unboxing failure when "packet" is absent.
                // A packet already put by addAllAndSelf before the failure stays in the map.
                response = -136;
            }
        }
        return response;
    }

    /**
     * metoda umożliwiająca uzupełnienie danych o mapie aktywacji
     *
     * @param activationMap mapa aktywacji
     */
    @Override
    public void addActivationMap(Map<Integer, ? extends IPacket> activationMap) {
        // A null map changes nothing. Incoming entries replace existing packets that have the same
        // code.
        if (activationMap != null) {
            if (this._packetMap != null) {
                this._packetMap.putAll(activationMap);
            } else {
                setActivationMap(activationMap);
            }
        }
    }

    @Override
    public @Nullable
    IPacket firstValidPacket() {
        // Returns the first packet that is valid and not yet validated, or null if there is none.
        // The order follows HashMap iteration, not insertion, so with several candidates the
        // choice is not fixed. Map values must be non-null.
        IPacket validFound = null;
        Set<Map.Entry<Integer, IPacket>> entries = _packetMap.entrySet();
        for (Map.Entry<Integer, IPacket> entry : entries) {
            IPacket validPacket = entry.getValue();
            if (validPacket.isValid() && !validPacket.isValidated()) {
                validFound = validPacket;
                break;
            }
        }
        return validFound;
    }

    /**
     * @return list of invalid packets / never null
     */
    public @NonNull
    List<IPacket> getInvalidPacketsList() {
        // Always a new list, so callers may change it without touching the packet map.
        List<IPacket> invalidList = new ArrayList<>();
        Set<Map.Entry<Integer, IPacket>> entries = _packetMap.entrySet();
        for (Map.Entry<Integer, IPacket> entry : entries) {
            IPacket validPacket = entry.getValue();
            if (!validPacket.isValid()) {
                invalidList.add(validPacket);
            }
        }
        return invalidList;
    }

    @Override
    public void invalidateAllPackets() {
        // Calls validated(false) on every packet. firstValidPacket only skips packets whose
        // isValidated() is true.
        Set<Map.Entry<Integer, IPacket>> entries = _packetMap.entrySet();
        for (Map.Entry<Integer, IPacket> entry : entries) {
            entry.getValue().validated(false);
        }
    }

    /**
     * check if valid
     *
     * @return true if the mail packet exists and is valid
     */
    @Override
    public boolean forceNoMailLimit() {
        // Code 310 is also added by addMAIL, addPWR and the 99, 101 and 310 branches of the
        // constructor.
        IPacket inviteExist = this.getPacket(310);
        return inviteExist != null && inviteExist.isValid();
    }

    /**
     * check if can play advert
     *
     * @return true if the advert packet is valid and not forced
     */
    @Override
    public <U extends IContainer<U>> boolean isValidAdvertOrForced(U virtual) {
        boolean validPacketForced = false;
        VirtualCurrencyAccount vca = null;
        if (vca != null && vca.isForceAdWithPacketValid()) {
            validPacketForced = true;
        }
        return isValidAdvertPacket() && !validPacketForced;
    }

    @Override
    public boolean isValidAdvertPacket() {
        // Code 330 is added by addPWR and by the basic packet branch of the constructor.
        IPacket adNoBlock = getPacket(330);
        return adNoBlock != null && adNoBlock.isValid();
    }

    public boolean authorized() {
        return this._is_authorized;
    }

    /**
     * get servo ( servers ) code
     *
     * @return ready Code
     */
    @Override
    public @IActivation.PacketCode
    int getLastResponseCode() {
        return _last_response_code;
    }

    @Override
    public @RequestType
    int getRequestType() {
        return _requestType;
    }

    /**
     * get all activations packets in form of Map
     *
     * @return packets map
     */
    @Override
    public Map<Integer, IPacket> getActivationMap() {
        return _packetMap;
    }

    /**
     * get packet if exist
     *
     * @param packet code
     * @return packet or null ( if not exist )
     */
    @Override
    public @Nullable
    IPacket getPacket(@IPacket.PacketCode int packet) {
        // Null both when there is no map and when the code is absent. hasActivationMap goes
        // through the overridable getActivationMap.
        return hasActivationMap() ? this._packetMap.get(packet) : null;
    }

    /**
     * check if packet code exist in packet map
     *
     * @param packet code
     * @return true if contains code
     */
    @Override
    public boolean isInPacket(@IPacket.PacketCode int packet) {
        return hasActivationMap() && _packetMap.containsKey(packet);
    }

    protected boolean hasActivationMap() {
        return getActivationMap() != null;
    }

    /**
     * activation without container
     */
    public Activation() {
        // A null container leads to a map holding only the standard packet under code 100.
        this((C) null);
    }

    /**
     * The map is copied, and null gives the standard packet map, so _packetMap is non-null after
     * construction.
     */
    public Activation( Map<Integer, ? extends IPacket> activationMap) {
        this.setActivationMap(activationMap);
    }

    public Activation(C packet) {
        // set packet from container - copy data in map
        super(packet);
        // The packets are reused only when the container itself implements IActivation. Any other
        // container gives the standard packet map.
        IActivation activation = packet != null
                && IActivation.class.isAssignableFrom(packet.getClass())
                ? (IActivation)packet
                : null;
        this.setActivationMap(activation != null ? activation.getActivationMap() : null);
    }

    /**
     * check if packet code exist in packet map and valid
     *
     * @param packet code
     * @return true if contains code and is valid
     */
    @Override
    public boolean existAndIsValid(@IPacket.PacketCode int packet) {
        IPacket validPacket = getPacket(packet);
        return validPacket != null && validPacket.isValid();
    }


    /**
     * check or set packet map
     *
     * @param activationMap set as packet or set to standard packet
     */
    protected void setActivationMap(Map<Integer, ? extends IPacket> activationMap) {
        // This is the only place _packetMap is assigned, and it is never left null. A null
        // argument yields just packet 100 = P_STANDART.
        if (activationMap == null) {
            this._packetMap = new HashMap<>();
            this._packetMap.put(100, Packet.P_STANDART);
        } else {
            // A shallow copy. Later puts on either map do not show in the other, but the IPacket
            // objects are shared.
            this._packetMap = new HashMap<>(activationMap);
        }
    }


    /**
     * The transient fields are set after the map is copied. Packets are added only when
     * is_authorized is true; otherwise the result holds just the previous map or the standard one.
     */
    public Activation(@RequestType int requestType,
                      final Map<Integer, ? extends IPacket> prev_packet_map, final @IPacket.PacketCode int packet,
                      String sms_pass_set, final String user_login_set, final boolean is_authorized,
                      @IActivation.PacketCode final int last_response_code,
                      final String last_response_code_message,
                      final long activation_date_as_secs_from_unix) {
        this(prev_packet_map);
        // set main request body
        this._requestType = requestType;
        this._user_login_set = user_login_set;
        this._packetId = packet;
        this._is_authorized = is_authorized;
        this._last_response_code = last_response_code;
        // add packets
        if (is_authorized) {
            // Codes this switch does not list add nothing, but they are still kept in _packetId.
            switch (packet) {
                // 99 adds 310, 311, 320 and 330 through addPWR, then 340 through addPC.
                case 99: // pwr - pc
                    addPWR(sms_pass_set, last_response_code, last_response_code_message, activation_date_as_secs_from_unix);
                    addPC(sms_pass_set, last_response_code, last_response_code_message, activation_date_as_secs_from_unix);
                    break;
                // 102 adds itself plus every code Packet.getAllApplicable(102) returns.
                case 102: // profi
                    addPro(sms_pass_set, last_response_code, last_response_code_message, activation_date_as_secs_from_unix);
                    break;
                // 101 adds 310, 311, 320 and 330, but not 101 itself.
                case 101:
                    addPWR(sms_pass_set, last_response_code, last_response_code_message, activation_date_as_secs_from_unix);
                    break;
                // An authorized request with no packet is turned into an unauthorized one with
                // response code -97.
                case 0: //no packet
                    this._last_response_code = -97;
                    this._is_authorized = false;
                    break;
                // 310 also adds 311.
                case 310: // mail - invites mail
                    addMAIL(sms_pass_set, last_response_code, last_response_code_message, activation_date_as_secs_from_unix);
                    break;
                case 200:
                case 320:
                case 330:
                case 340:
                    // add basic packet
                    addPacket(packet, sms_pass_set, last_response_code, last_response_code_message, activation_date_as_secs_from_unix);
                    break;
                // Promo replaces any existing entries with the same codes as the collection Packet
                // builds.
                case 500:
                    // add promo packet
                    addPromo(sms_pass_set, last_response_code, last_response_code_message, activation_date_as_secs_from_unix);
                    break;
                default:
                    break;
            }
        }
    }

    protected void addPacket(final @IPacket.PacketCode int packet, final String sms_pass_set, @IActivation.PacketCode final int last_response_code, String last_response_code_message,
                             final long activation_date_as_millis_ms) {
        if (hasActivationMap()) {
            // Putting a code that already exists replaces the earlier packet.
            this._packetMap.put(packet, new Packet(packet, sms_pass_set, last_response_code, last_response_code_message, activation_date_as_millis_ms));
        }
    }

    protected void addPromo(final String sms_pass_set, @IActivation.PacketCode final int last_response_code, String last_response_code_message,
                            final long activation_date_as_millis_ms) {
        if (hasActivationMap()) {
            this._packetMap.putAll(Packet.createCollectionUnchecked(sms_pass_set, last_response_code, last_response_code_message, activation_date_as_millis_ms));
        }
    }

    @Override
    public void addDailyPacket(final @IPacket.PacketCode int packet
    ) {
        // Valid for one day, counted from the current time.
        addPacket(packet, 1, System.currentTimeMillis());
    }

    /**
     * add main packet and all available packet for main packet to list
     *
     * @param packet                       id
     * @param valid_period_in_days         valid days for packet
     * @param activation_date_as_millis_ms date in ms
     */
    public void addAllAndSelf(final @IPacket.PacketCode int packet,
                              @Period int valid_period_in_days,
                              final long activation_date_as_millis_ms) {
        // The main packet is put first, so if getAllApplicable also returns its code, the later
        // put replaces it with the same period and date.
        addPacket(packet, valid_period_in_days, activation_date_as_millis_ms);
        addAllApplicable(valid_period_in_days, activation_date_as_millis_ms, packet);
    }

    /**
     * add single packet to list
     *
     * @param packet                       id
     * @param valid_period_in_days         valid days for packet
     * @param activation_date_as_millis_ms date in ms
     */
    protected void addPacket(final @IPacket.PacketCode int packet, @Period int valid_period_in_days, final long activation_date_as_millis_ms) {
        if (hasActivationMap()) {
            // Packet takes seconds here, while callers pass milliseconds. The SMS pass and message
            // are null and the response code is 0.
            long activation_date_as_secs_from_unix = UtilsTime.millisToUnix(activation_date_as_millis_ms);
            this._packetMap.put(packet, new Packet(packet, valid_period_in_days, null, 0, null, activation_date_as_secs_from_unix));
        }
    }

    /**
     * add all single packet to list
     *
     * @param sms_pass_set          lub pass jako string
     * @param last_response_code    kod serwera
     * @param last_response_message message odpowiedzi serwera
     * @param activation_date       data aktywacji jako long
     * @param packetValidForContent dla jakiej pacetz
     */
    protected void addAllApplicable(final String sms_pass_set, final int last_response_code, String last_response_message, final long activation_date,
                                    final @IPacket.PacketCode int packetValidForContent
    ) {
        // Every applicable code gets the same pass, response and date as the main packet.
        for (int packet : Packet.getAllApplicable(packetValidForContent)) {
            addPacket(packet, sms_pass_set, last_response_code, last_response_message, activation_date);
        }
    }

    /**
     * add all validation packet to list
     *
     * @param activation_date_as_days_before_until_valid_date okres ważności paczki w dniach (packet valid period in days)
     * @param activation_date_as_millis_ms                    data aktywacji (activation date)
     * @param packetValidForContent                           dla jakiego policy
     */
    protected void addAllApplicable(@Period int activation_date_as_days_before_until_valid_date,
                                    final long activation_date_as_millis_ms,
                                    final @IPacket.PacketCode int packetValidForContent) {
        for (int packet : Packet.getAllApplicable(packetValidForContent)) {
            addPacket(packet, activation_date_as_days_before_until_valid_date, activation_date_as_millis_ms);
        }
    }

    /**
     * add all PWR packets to list
     *
     * @param sms_pass_set          lub pass jako string
     * @param last_response_code    kod serwera
     * @param last_response_message message odpowiedzi serwera
     * @param activation_date       data aktywacji jako long
     */
    protected void addPWR(final String sms_pass_set,
                          @IActivation.PacketCode final int last_response_code,
                          String last_response_message,
                          final long activation_date) {
        // Mail packets 310 and 311 come first, then 320 and 330.
        addMAIL(sms_pass_set, last_response_code, last_response_message, activation_date);
        addPacket(320, sms_pass_set, last_response_code, last_response_message, activation_date);
        addPacket(330, sms_pass_set, last_response_code, last_response_message, activation_date);
    }

    /**
     * add all PC packets to list
     *
     * @param sms_pass_set          lub pass jako string
     * @param last_response_code    kod serwera
     * @param last_response_message message odpowiedzi serwera
     * @param activation_date       data aktywacji jako long
     */
    protected void addPC(final String sms_pass_set, final int last_response_code, String last_response_message, final long activation_date) {
        addPacket(340, sms_pass_set, last_response_code, last_response_message, activation_date);
    }

    /**
     * add all MAIL packets to list
     *
     * @param sms_pass_set          lub pass jako string
     * @param last_response_code    kod serwera
     * @param last_response_message message odpowiedzi serwera
     * @param activation_date       data aktywacji jako long
     */
    protected void addMAIL(final String sms_pass_set, final int last_response_code, String last_response_message, final long activation_date) {
        addPacket(310, sms_pass_set, last_response_code, last_response_message, activation_date);
        addPacket(311, sms_pass_set, last_response_code, last_response_message, activation_date);
    }

    /**
     * add all PRO packets to list
     *
     * @param sms_pass_set          lub pass jako string
     * @param last_response_code    kod serwera
     * @param last_response_message message odpowiedzi serwera
     * @param activation_date       data aktywacji jako long
     */
    protected void addPro(final String sms_pass_set, final int last_response_code, String last_response_message, final long activation_date) {
        // 102 is put before its applicable codes, so an applicable entry with the same code would
        // replace it.
        addPacket(102, sms_pass_set, last_response_code, last_response_message, activation_date);
        addAllApplicable(sms_pass_set, last_response_code, last_response_message, activation_date, 102);
    }

    /* activation holding only the standard packet */
    public static final IActivation EMPTY_STANDARD = new Activation() {
        // EMPTY_STANDARD is one shared static instance, so packets added to it are visible to
        // every user of it.
        @Override
        public void readActivation(ISessionManager sessionManager) throws InstantiationException {
            sessionManager.getAppContext();
        }

        @Override
        public void saveActivation(ISessionManager sessionManager, IActivation activation) throws InstantiationException {
            sessionManager.getAppContext();
        }
    };
}
