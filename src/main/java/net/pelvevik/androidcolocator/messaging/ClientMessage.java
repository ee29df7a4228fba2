/*
 * Defines an immutable Wire protocol-buffer message that groups one client report under tags 1 to
 * 18. It holds eight repeated lists: location, Bluetooth, iBeacon, Wi-Fi, alias, user-input
 * location, Wi-Fi RTT and Eddystone entries. It also holds ten single fields: marker, capability,
 * battery, client key, device id, two timestamps, iOS capability, message identifier and the
 * survey flag. The nested Builder collects values, and build() passes it to a private constructor.
 * That constructor funnels into the public all-field constructor and then hands the builder to
 * setBuilder. equals compares all 18 fields, and hashCode mixes them with a multiplier of 37 and
 * caches the result in the inherited hashCode field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class ClientMessage extends Message {

    /**
     * These are default values for the fields: an empty string, empty lists, empty byte strings,
     * zero and false. Neither the constructors nor the builder shown here read them, so a non-list
     * field left unset stays null in the built message.
     */
    public static final String        DEFAULT_CLIENTKEY                    = "";
    public static final List<LocationMessage>   DEFAULT_LOCATIONMESSAGE  = Collections.emptyList();
    public static final List<Bluetooth>         DEFAULT_BLUETOOTHMESSAGE = Collections.emptyList();
    public static final List<IBeacon>         DEFAULT_IBEACONMESSAGE = Collections.emptyList();
    public static final List<WifiMessage>       DEFAULT_WIFIMESSAGE      = Collections.emptyList();
    public static final List<AliasMessage>    DEFAULT_ALIAS            = Collections.emptyList();
    public static final ByteString         DEFAULT_DEVICEID                = ByteString.EMPTY;
    public static final Long DEFAULT_RECEIVEDTIMESTAMP        = Long.valueOf(0L);
    public static final Long DEFAULT_SENTTIME                 = Long.valueOf(0L);
    public static final ByteString         DEFAULT_MESSAGEIDENTIFIER       = ByteString.EMPTY;
    public static final List<UserInputLocationMessage> DEFAULT_USERINPUTLOCATIONMESSAGE = Collections.emptyList();
    public static final Boolean        DEFAULT_SURVERYMODE                  = Boolean.FALSE;
    public static final List<WifiRTTMessage> DEFAULT_WIFIRTTMESSAGE = Collections.emptyList();
    public static final List<EddystoneBeacon> DEFAULT_EDDYSTONEMESSAGE = Collections.emptyList();
    /**
     * Each tag fixes the field's number on the wire. Renumbering or reusing a tag breaks decoding
     * of bytes written with the old numbers.
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType=LocationMessage.class)
    public final List<LocationMessage>   locationMessage;

    @ProtoField(tag = 2, label = Message.Label.REPEATED, messageType=Bluetooth.class    )
    public final List<Bluetooth>         bluetoothMessage;

    @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType=IBeacon.class)
    public final List<IBeacon>         ibeaconMessage;

    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType=WifiMessage.class  )
    public final List<WifiMessage>       wifiMessage;

    /**
     * Message-typed fields such as marker, capability, battery and iosCapability have no type
     * attribute and no DEFAULT_ constant, unlike the scalar fields.
     */
    @ProtoField(tag = 5)
    public final MarkerMessage         marker;

    @ProtoField(tag = 6, label = Message.Label.REPEATED, messageType=AliasMessage.class )
    public final List<AliasMessage>    alias;

    @ProtoField(tag = 7)
    public final Capability            capability;

    @ProtoField(tag = 8)
    public final Battery               battery;

    @ProtoField(tag = 9, type = Message.Datatype.STRING    )
    public final String                clientKey;

    @ProtoField(tag = 10, type = Message.Datatype.BYTES)
    public final ByteString         deviceId;

    /**
     * This field is UINT64 on the wire but is held in a signed Long, so a value at or above 2^63
     * reads back negative; the same holds for sentTime.
     */
    @ProtoField(tag = 11, type = Message.Datatype.UINT64)
    public final Long receivedTimestamp;

    @ProtoField(tag = 12, type = Message.Datatype.UINT64)
    public final Long sentTime;

    @ProtoField(tag = 13)
    public final IosCapability         iosCapability;

    @ProtoField(tag = 14, type = Message.Datatype.BYTES)
    public final ByteString         messageIdentifier;

    @ProtoField(tag = 15, label = Message.Label.REPEATED, messageType=UserInputLocationMessage.class)
    public final List<UserInputLocationMessage> userInputLocationMessage;

    @ProtoField(tag = 16, type = Message.Datatype.BOOL)
    public final Boolean        surveryMode;

    @ProtoField(tag = 17, label = Message.Label.REPEATED, messageType=WifiRTTMessage.class)
    public final List<WifiRTTMessage> wifiRttMessage;

    @ProtoField(tag = 18, label = Message.Label.REPEATED, messageType=EddystoneBeacon.class)
    public final List<EddystoneBeacon> eddystonemessage;

    /**
     * The arguments follow tag order 1 to 18. Several neighbours share a type, such as the two
     * Long timestamps and the ByteString fields, so swapping two of them still compiles. The eight
     * list arguments pass through immutableCopyOf, while the other ten are stored exactly as
     * passed, null included.
     */
    public ClientMessage(List<LocationMessage> locationMessage, List<Bluetooth> bluetoothMessage, List<IBeacon> ibeaconMessage, List<WifiMessage> wifiMessage, MarkerMessage marker, List<AliasMessage> alias, Capability capability, Battery battery, String clientKey, ByteString deviceId, Long receivedTimestamp, Long sentTime, IosCapability iosCapability, ByteString messageIdentifier, List<UserInputLocationMessage> userInputLocationMessage, Boolean surveryMode, List<WifiRTTMessage> wifiRttMessage, List<EddystoneBeacon> eddystonemessage) {
        this.locationMessage = immutableCopyOf(locationMessage);
        this.bluetoothMessage = immutableCopyOf(bluetoothMessage);
        this.ibeaconMessage = immutableCopyOf(ibeaconMessage);
        this.wifiMessage = immutableCopyOf(wifiMessage);
        this.marker = marker;
        this.alias = immutableCopyOf(alias);
        this.capability = capability;
        this.battery = battery;
        this.clientKey = clientKey;
        this.deviceId = deviceId;
        this.receivedTimestamp = receivedTimestamp;
        this.sentTime = sentTime;
        this.iosCapability = iosCapability;
        this.messageIdentifier = messageIdentifier;
        this.userInputLocationMessage = immutableCopyOf(userInputLocationMessage);
        this.surveryMode = surveryMode;
        this.wifiRttMessage = immutableCopyOf(wifiRttMessage);
        this.eddystonemessage = immutableCopyOf(eddystonemessage);
    }

    /**
     * Routing through the all-field constructor gives builder values the same list handling as
     * direct construction. setBuilder can only run afterwards because Java requires the this(...)
     * call to come first.
     */
    private ClientMessage(Builder builder) {

        this(builder.locationMessage, builder.bluetoothMessage, builder.ibeaconMessage, builder.wifiMessage, builder.marker,
                builder.alias, builder.capability, builder.battery, builder.clientKey,
                builder.deviceId, builder.receivedTimestamp,
                builder.sentTime, builder.iosCapability, builder.messageIdentifier, builder.userInputLocationMessage,
                builder.surveryMode, builder.wifiRttMessage, builder.eddystonemessage);

        setBuilder(builder);
    }

    @Override
    public final boolean equals(Object obj) {

        // An identical reference is equal without checking any field.
        if (obj == this)
            return true;

        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(obj instanceof ClientMessage))

            return false;
        else {
            ClientMessage message = (ClientMessage) obj;

            // Compares the 18 fields in tag order through Message's static two-argument equals
            // helper and stops at the first mismatch. No other state takes part in the comparison.
            return equals(locationMessage, message.locationMessage)
                    && equals(bluetoothMessage, message.bluetoothMessage)
                    && equals(ibeaconMessage, message.ibeaconMessage)
                    && equals(wifiMessage, message.wifiMessage)
                    && equals(marker, message.marker)
                    && equals(alias, message.alias)
                    && equals(capability, message.capability)
                    && equals(battery, message.battery)
                    && equals(clientKey, message.clientKey)
                    && equals(deviceId, message.deviceId)
                    && equals(receivedTimestamp, message.receivedTimestamp)
                    && equals(sentTime, message.sentTime)
                    && equals(iosCapability, message.iosCapability)
                    && equals(messageIdentifier, message.messageIdentifier)
                    && equals(userInputLocationMessage, message.userInputLocationMessage)
                    && equals(surveryMode, message.surveryMode)
                    && equals(wifiRttMessage, message.wifiRttMessage)
                    && equals(eddystonemessage, message.eddystonemessage);
        }
    }

    @Override
    public final int hashCode() {

        // The inherited hashCode field acts as a cache in which 0 means not yet computed, so a
        // message whose hash really works out to 0 is recomputed on every call.
        int result = hashCode;

        if (result == 0) {
            // Absent repeated fields hash as 1, absent scalar fields as 0.
            result = locationMessage != null ? locationMessage.hashCode() : 1;
            // Each step multiplies the running value by 37 and adds the next field's hash in tag
            // order. For example, a locationMessage hash of 5 followed by a null bluetoothMessage
            // gives 5*37+1 = 186.
            result = result * 37 + (bluetoothMessage != null ? bluetoothMessage.hashCode() : 1);
            result = result * 37 + (ibeaconMessage != null ? ibeaconMessage.hashCode() : 1);
            result = result * 37 + (wifiMessage != null ? wifiMessage.hashCode() : 1);
            result = result * 37 + (marker != null ? marker.hashCode() : 0);
            result = result * 37 + (alias != null ? alias.hashCode() : 1);
            result = result * 37 + (capability != null ? capability.hashCode() : 0);
            result = result * 37 + (battery != null ? battery.hashCode() : 0);
            result = result * 37 + (clientKey != null ? clientKey.hashCode() : 0);
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (receivedTimestamp != null ? receivedTimestamp.hashCode() : 0);
            result = result * 37 + (sentTime != null ? sentTime.hashCode() : 0);
            result = result * 37 + (iosCapability != null ? iosCapability.hashCode() : 0);
            result = result * 37 + (messageIdentifier != null ? messageIdentifier.hashCode() : 0);
            result = result * 37 + (userInputLocationMessage != null ? userInputLocationMessage.hashCode() : 1);
            result = result * 37 + (surveryMode != null ? surveryMode.hashCode() : 0);
            result = result * 37 + (wifiRttMessage != null ? wifiRttMessage.hashCode() : 1);
            result = result * 37 + (eddystonemessage != null ? eddystonemessage.hashCode() : 1);
            // Later calls return this stored value without mixing the fields again.
            hashCode = result;
        }

        return result;
    }


    /**
     * Mutable staging area for a ClientMessage. Its public fields can also be assigned directly,
     * which skips the checkForNulls call that the list setters make.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<ClientMessage>
    {

        public List<LocationMessage> locationMessage;
        public List<Bluetooth> bluetoothMessage;
        public List<IBeacon> ibeaconMessage;
        public List<WifiMessage> wifiMessage;
        public MarkerMessage marker;
        public List<AliasMessage> alias;
        public Capability capability;
        public Battery battery;
        public String clientKey;
        public ByteString deviceId;
        public Long receivedTimestamp;
        public Long sentTime;
        public IosCapability iosCapability;
        public ByteString messageIdentifier;
        public List<UserInputLocationMessage> userInputLocationMessage;
        public Boolean surveryMode;
        public List<WifiRTTMessage> wifiRttMessage;
        public List<EddystoneBeacon> eddystonemessage;

        public Builder()
        {
        }

        /**
         * super(clientmessage) must run first. A null message then returns early and leaves every
         * field null. Otherwise the lists go through copyOf and the other ten fields are taken by
         * reference.
         */
        public Builder(ClientMessage clientmessage)
        {
            super(clientmessage);
            if(clientmessage == null)
            {
                return;
            } else
            {
                locationMessage = copyOf(clientmessage.locationMessage);
                bluetoothMessage = copyOf(clientmessage.bluetoothMessage);
                ibeaconMessage = copyOf(clientmessage.ibeaconMessage);
                wifiMessage = copyOf(clientmessage.wifiMessage);
                marker = clientmessage.marker;
                alias = copyOf(clientmessage.alias);
                capability = clientmessage.capability;
                battery = clientmessage.battery;
                clientKey = clientmessage.clientKey;
                deviceId = clientmessage.deviceId;
                receivedTimestamp = clientmessage.receivedTimestamp;
                sentTime = clientmessage.sentTime;
                iosCapability = clientmessage.iosCapability;
                messageIdentifier = clientmessage.messageIdentifier;
                userInputLocationMessage = copyOf(clientmessage.userInputLocationMessage);
                surveryMode = clientmessage.surveryMode;
                wifiRttMessage = copyOf(clientmessage.wifiRttMessage);
                eddystonemessage = copyOf(clientmessage.eddystonemessage);
            }
        }

        /**
         * Every list setter passes its list through checkForNulls before storing it. Scalar and
         * message setters store their argument unchanged, null included, and every setter returns
         * this so calls can be chained.
         */
        public final Builder alias(List<AliasMessage> list)
        {
            alias = checkForNulls(list);
            return this;
        }

        public final Builder battery(Battery battery)
        {
            this.battery = battery;
            return this;
        }

        public final Builder bluetoothMessage(List<Bluetooth> list)
        {
            bluetoothMessage = checkForNulls(list);
            return this;
        }

        /**
         * No field is labelled REQUIRED and build performs no check, so even a builder with
         * nothing set produces a ClientMessage. Each call creates a new instance from the
         * builder's current fields.
         */
        @Override
        public final ClientMessage build()
        {
            return new ClientMessage(this);
        }

        public final Builder capability(Capability capability)
        {
            this.capability = capability;
            return this;
        }

        public final Builder clientKey(String clientKey)
        {
            this.clientKey = clientKey;
            return this;
        }

        public final Builder deviceId(ByteString deviceId)
        {
            this.deviceId = deviceId;
            return this;
        }

        public final Builder eddystonemessage(List<EddystoneBeacon> list)
        {
            eddystonemessage = checkForNulls(list);
            return this;
        }

        public final Builder ibeaconMessage(List<IBeacon> list)
        {
            ibeaconMessage = checkForNulls(list);
            return this;
        }

        public final Builder iosCapability(IosCapability iosCapability)
        {
            this.iosCapability = iosCapability;
            return this;
        }

        public final Builder locationMessage(List<LocationMessage> list)
        {
            locationMessage = checkForNulls(list);
            return this;
        }

        public final Builder marker(MarkerMessage marker)
        {
            this.marker = marker;
            return this;
        }

        public final Builder messageIdentifier(ByteString messageIdentifier)
        {
            this.messageIdentifier = messageIdentifier;
            return this;
        }

        /**
         * receivedTimestamp and sentTime both take a Long, so mixing up these two setters compiles
         * without complaint.
         */
        public final Builder receivedTimestamp(Long receivedTimestamp)
        {
            this.receivedTimestamp = receivedTimestamp;
            return this;
        }

        public final Builder sentTime(Long sentTime)
        {
            this.sentTime = sentTime;
            return this;
        }

        public final Builder surveryMode(Boolean surveryMode)
        {
            this.surveryMode = surveryMode;
            return this;
        }

        public final Builder userInputLocationMessage(List<UserInputLocationMessage> list)
        {
            userInputLocationMessage = checkForNulls(list);
            return this;
        }

        public final Builder wifiMessage(List<WifiMessage> list)
        {
            wifiMessage = checkForNulls(list);
            return this;
        }

        /**
         * Wi-Fi RTT entries go to tag 17. This is the last setter, and like the other list setters
         * it runs checkForNulls.
         */
        public final Builder wifiRttMessage(List<WifiRTTMessage> list)
        {
            wifiRttMessage = checkForNulls(list);
            return this;
        }
    }

}
