/*
 * Tests BeaconAdvertiser in two areas: the EID string it builds from a secret, k and the server
 * clock, and how an AdvertisementSlot is switched on and off across on and off periods. The EID
 * test sets the server time through TimeUtils2 and compares the result with an EID computed
 * independently in expectedEid. The timing tests put a slot with a no-op BeaconTransmitter into
 * the advertiser's map, fire BT_TRIGGER_ON by calling handleMessage directly, and then advance the
 * main looper clock to watch the slot's advertising flag.
 */
package net.pelvevik.androidcolocator.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.messaging.EID;
import net.pelvevik.androidcolocator.server.ServerConnector;
import net.pelvevik.androidcolocator.util.ControlMessage;
import net.pelvevik.androidcolocator.util.TimeUtils2;

import okio.ByteString;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconAdvertiserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eidFollowsTheServerClockInWindowsOfTwoToTheK() throws Exception {
        // The advertiser only needs a context and a connector here; nothing in these tests talks
        // to a server.
        BeaconAdvertiser advertiser = new BeaconAdvertiser(app, new ServerConnector(app, null));
        byte[] secret = ByteString.decodeHex("e25aa9e40e16629cff8504e7bd26594d").toByteArray();
        EID eid = new EID.Builder().secret(ByteString.of(secret)).k(10).build();
        // Rounds the time down to a multiple of 1024 seconds: 1700000000 becomes 1699999744.
        long windowStart = 1700000000L >>> 10 << 10;

        // TimeUtils2 takes milliseconds, so the seconds are multiplied by 1000.
        TimeUtils2.setServerTime(app, (windowStart + 100) * 1000);
        String first = advertiser.buildEidString(eid);
        assertEquals(expectedEid(secret, 10, windowStart), first);

        // Offsets +100 and +1000 both lie within the 1024-second window, so the EID is unchanged.
        TimeUtils2.setServerTime(app, (windowStart + 1000) * 1000);
        assertEquals(first, advertiser.buildEidString(eid));

        // At +1100 the time is in the next window, starting at 1700000768, and the EID changes.
        TimeUtils2.setServerTime(app, (windowStart + 1100) * 1000);
        String next = advertiser.buildEidString(eid);
        assertNotEquals(first, next);
        assertEquals(expectedEid(secret, 10, windowStart + 1024), next);
    }

    @Test
    public void aTimedAdvertisementStaysOnForItsWholeOnPeriod() throws Exception {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        BeaconAdvertiser advertiser = new BeaconAdvertiser(app, new ServerConnector(app, null));
        // Start and stop are overridden as no-ops, so no real advertising happens; the test only
        // checks the slot's advertising flag.
        BeaconTransmitter transmitter = new BeaconTransmitter(app, new BeaconParser()) {
            @Override public void startAdvertising(Beacon beacon) { }
            @Override public void stopAdvertising() { }
        };
        // On for 10 s and off for 5 s, in cycles that began one cycle ago: a new on phase starts now.
        advertiser.advertisers.put("a", new AdvertisementSlot(transmitter, null, 10000L, 5000L,
                TimeUtils2.currentTime(app) - 15000, new BeaconAdvertisement.Builder().build()));
        // handleMessage is called directly, not through the handler queue, so the trigger takes
        // effect at once.
        advertiser.handleMessage(Message.obtain(advertiser.handler, ControlMessage.BT_TRIGGER_ON.value, "a"));

        // With a 10 s on period starting now, the flag must still be set at 9 s and cleared by 11
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertTrue(advertiser.advertisers.get("a").advertising);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(advertiser.advertisers.get("a").advertising);
    }

    @Test
    public void anAdvertisementWhoseTurnCameWithBluetoothOffStartsInTheNextCycle() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        BeaconAdvertiser advertiser = new BeaconAdvertiser(app, new ServerConnector(app, null));
        BeaconTransmitter transmitter = new BeaconTransmitter(app, new BeaconParser()) {
            @Override public void startAdvertising(Beacon beacon) { }
            @Override public void stopAdvertising() { }
        };
        // A null start time; with Bluetooth off the trigger must leave the slot off.
        advertiser.advertisers.put("a", new AdvertisementSlot(transmitter, null, 10000L, 5000L, null,
                new BeaconAdvertisement.Builder().build()));
        advertiser.handleMessage(Message.obtain(advertiser.handler, ControlMessage.BT_TRIGGER_ON.value, "a"));
        assertFalse(advertiser.advertisers.get("a").advertising);

        shadowOf(adapter).setEnabled(true);
        // Once Bluetooth is back on, one full 15 s cycle (10 s on plus 5 s off) is enough for the
        // slot to start advertising again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        assertTrue(advertiser.advertisers.get("a").advertising);
    }

    /** Eddystone-EID: a temporary key from the identity key and the time's top 16 bits, then the
     *  first 8 bytes of AES(temporary key, K and the quantised time), in hex. */
    private static String expectedEid(byte[] identityKey, int k, long seconds) throws Exception {
        // ECB with no padding encrypts exactly one 16-byte block per doFinal call, which is all
        // both steps need.
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(identityKey, "AES"));
        byte[] keyInput = new byte[16];
        // Of the key input, only byte 11 and bytes 14 and 15 are set; bytes 14 and 15 hold bits 31
        // to 16 of the time, and the rest stay zero.
        keyInput[11] = (byte) 0xFF;
        keyInput[14] = (byte) (seconds >> 24);
        keyInput[15] = (byte) (seconds >> 16);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes.doFinal(keyInput), "AES"));
        byte[] eidInput = new byte[16];
        eidInput[11] = (byte) k;
        // Clears the low k bits: with k 10 and 1700000100 seconds the result is 1699999744,
        // written big-endian into bytes 12 to 15.
        long quantised = seconds >> k << k;
        for (int i = 0; i < 4; i++) {
            eidInput[12 + i] = (byte) (quantised >> (24 - 8 * i));
        }
        // Only the first 8 of the 16 encrypted bytes are kept, giving a 16-character hex string.
        return ByteString.of(aes.doFinal(eidInput), 0, 8).hex();
    }
}
