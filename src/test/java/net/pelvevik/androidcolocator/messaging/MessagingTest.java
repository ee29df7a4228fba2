package net.pelvevik.androidcolocator.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.wire.Wire;

import java.util.Arrays;
import java.util.Collections;

import okio.ByteString;
import org.junit.Test;

public class MessagingTest {

    private final Wire wire = new Wire();

    @Test
    public void clientMessageSurvivesEncodeAndDecode() throws Exception {
        LocationMessage location = new LocationMessage.Builder()
                .latitude(59.91).longitude(10.75).timestamp(1700000000000L).build();
        Bluetooth bluetooth = new Bluetooth.Builder()
                .mac(ByteString.encodeUtf8("AA:BB:CC:DD:EE:FF")).rssi(-71).timestamp(1700000000500L)
                .scanData(Arrays.asList(ByteString.of((byte) 2, (byte) 1, (byte) 6))).build();
        ClientMessage sent = new ClientMessage.Builder()
                .locationMessage(Collections.singletonList(location))
                .bluetoothMessage(Collections.singletonList(bluetooth))
                .iosCapability(new IosCapability.Builder().batteryState(IosCapability.BatteryState.CHARGING).build())
                .deviceId(ByteString.encodeUtf8("device-1"))
                .build();

        // The message is sent through the wire format and decoded again into the generated class.
        ClientMessage received = wire.parseFrom(sent.toByteArray(), ClientMessage.class);

        // Message equality covers every field, so any field lost in encoding or decoding fails
        // here.
        assertEquals(sent, received);
        // The negative signal strength has to come back unchanged as -71.
        assertEquals(-71, received.bluetoothMessage.get(0).rssi.intValue());
        assertEquals(IosCapability.BatteryState.CHARGING, received.iosCapability.batteryState);
    }

    @Test
    public void enumGoesByItsNumberAndUnsetFieldsReadAsDefaults() throws Exception {
        IosCapability capability = new IosCapability.Builder().batteryState(IosCapability.BatteryState.FULL).build();
        // Field 4, varint wire type, value 4: the enum's number, not its ordinal.
        assertArrayEquals(new byte[] {0x20, 0x04}, capability.toByteArray());

        // Zero bytes make a valid message in which every field is unset.
        ClientMessage empty = wire.parseFrom(new byte[0], ClientMessage.class);
        // Unset fields decode as null, and Wire.get supplies the declared default in their place.
        assertNull(empty.battery);
        assertEquals(0, Wire.get(empty.locationMessage, ClientMessage.DEFAULT_LOCATIONMESSAGE).size());
        assertEquals(ClientMessage.DEFAULT_DEVICEID, Wire.get(empty.deviceId, ClientMessage.DEFAULT_DEVICEID));
    }
}
