/*
 * Turns beacon settings that arrive as handler messages into Bluetooth LE advertisements, with one
 * transmitter per configured advertisement, and switches each one on and off on a timed cycle.
 * handleMessage is the single entry point. A settings message replaces all slots, and the trigger
 * messages posted by scheduleTrigger move each slot between its on and off phases, scheduling the
 * opposite phase every time. Slots live in the advertisers map under a random key, and that key
 * travels as the message object. Time-based identifiers are recomputed by buildEidString from the
 * shared clock whenever a slot turns on.
 */
package net.pelvevik.androidcolocator.advertiser;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.pelvevik.androidcolocator.server.ServerConnector;
import net.pelvevik.androidcolocator.util.AppLogger;
import net.pelvevik.androidcolocator.util.ControlMessage;
import net.pelvevik.androidcolocator.util.TimeUtils2;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.messaging.EID;
import net.pelvevik.androidcolocator.scanning.ScanController;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

public final class BeaconAdvertiser implements Handler.Callback, ScanController
{
	/**
	 * Index 0 is the layout for identifier beacons and index 1 the layout for eid beacons;
	 * handleMessage picks one by whether adv.identifier is set.
	 */
	private final static String[] BEACON_LAYOUT = new String[] { "", "" };

	/**
	 * Indexed by a nibble value from 0 to 15 in buildEidString.
	 */
	public static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public final Context context;

	public final BluetoothAdapter bluetoothAdapter;

	public AndroidBeaconSettings settings;
	/**
	 * Keyed by a random UUID string per advertisement, and the same key is the obj of that slot's
	 * trigger messages, so a trigger whose key has been cleared finds null and is ignored.
	 */
	public final Map<String, AdvertisementSlot> advertisers = new HashMap<String, AdvertisementSlot>();

	/**
	 * Built with the constructor that takes no looper, so it binds to the looper of the thread
	 * that constructs this object, and all message handling and scheduled triggers run there.
	 */
	public final Handler handler = new Handler(this);

	/**
	 * Performs two AES block encryptions in ECB mode without padding. The first turns the secret
	 * and the high 16 bits of the seconds counter into a temporary key. The second encrypts the
	 * k-rounded time with that key, and its first 8 bytes become a 16-character lower-case hex
	 * string.
	 */
	public String buildEidString(final EID eid) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

		// Only the first 16 bytes of the secret form the key, and a shorter array makes
		// SecretKeySpec throw IllegalArgumentException.
		SecretKeySpec key = new SecretKeySpec(eid.secret.toByteArray(), 0, 16, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// The clock is divided by 1000 and truncated to int. Bytes 14 and 15 carry only its top 16
		// bits, so the temporary key changes once every 65536 counts.
		final int time = (int) (TimeUtils2.currentTime(context) / 1000);
		final byte[] tempKeyInput = new byte[16];
		tempKeyInput[11] = (byte) 0xFF;
		tempKeyInput[14] = (byte) (time >>> 24);
		tempKeyInput[15] = (byte) (time >>> 16);
		final byte[] intermediate = cipher.doFinal(tempKeyInput);
		// Clears the low k bits. With k = 10 and time = 1000000, 1000000 >>> 10 = 976 and 976 <<
		// 10 = 999424, so every time in the same 1024-count window yields the same identifier.
		final int timeOffset = time >>> eid.k << eid.k;

		final byte[] eidInput = new byte[16];
		// Block layout: byte 11 holds k, bytes 12 to 15 hold the rounded time big-endian, and the
		// other bytes stay zero.
		eidInput[11] = (byte) (eid.k & 0xFF);
		eidInput[12] = (byte) (timeOffset >>> 24);
		eidInput[13] = (byte) (timeOffset >>> 16);
		eidInput[14] = (byte) (timeOffset >>> 8);
		eidInput[15] = (byte) timeOffset;

		key = new SecretKeySpec(intermediate, "AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		final byte[] eidBytes = Arrays.copyOf(cipher.doFinal(eidInput), 8);

		// Lower-case hex encoding of the first 8 bytes
		final char[] eidChars = new char[eidBytes.length * 2];
		for (int j = 0; j < eidBytes.length; j++) {
			final int v = eidBytes[j] & 0xFF;
			eidChars[j * 2]  = HEX_DIGITS[v >>> 4];
			eidChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}

		return "" + new String(eidChars);
	}

	public BeaconAdvertiser(final Context context, final ServerConnector serverConnector)
	{
		super();

		this.context = context;
        // Registers as a listener so the connector can reach this controller.
        serverConnector.addListener(this);

		//Set up blue tooth
		bluetoothAdapter = ((BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter();
	}

	/**
	 * Maps the advertisement's power level to the value stored in the beacon's tx power field; any
	 * other level gives 0.
	 */
	public static int powerToTxPower(final BeaconAdvertisement advertisement)
	{
		switch (advertisement.power) {
		case ULTRALOW_POWER:
			return -100;
		case LOW_POWER:
			return -75;
		case MEDIUM_POWER:
			return -66;
		case HIGH_POWER:
			return -56;
		default:
			return 0;
		}
	}

	@Override
	public Handler getHandler()
	{
		return handler;
	}

	// Time left until the next period boundary counted from timeStamp
	public long computeDelay(final long timeStamp, final long period)
	{
		// Example: timeStamp 0, period 10000 and now 23000 give an elapsed 3000 and a delay of
		// 7000. Exactly on a boundary the result is a full period, never 0. A now before timeStamp
		// gives a negative remainder and a delay longer than period, and a zero period throws
		// ArithmeticException.
		final long elapsedIntoPeriod = (TimeUtils2.currentTime(context) - timeStamp) % period;
		return period - elapsedIntoPeriod;
	}

	@Override
	public void stop()
	{
		AppLogger.log();
		stopAllAdvertisements();
	}

	public void stopAllAdvertisements()
	{
		try
		{
			AppLogger.log();
		// Only queued trigger messages are removed. Runnables already posted by scheduleTrigger
		// still fire, but their keys are gone after the clear below, so handleMessage ignores
		// them.
		if (this.handler != null) {
            try {
                this.handler.removeMessages(ControlMessage.BT_TRIGGER_ON.value);
                this.handler.removeMessages(ControlMessage.BT_TRIGGER_OFF.value);
            } catch (Exception e) {
                // ignored
            }
        }

		for (final AdvertisementSlot slot : advertisers.values()) {
			slot.transmitter.stopAdvertising();
		}
		advertisers.clear();
        }
        catch (Exception e)
        {
            AppLogger.log();
        }
	}

	@Override
	public boolean handleMessage(final Message msg)
	{
		if (msg.what == ControlMessage.BT_SETTINGS_MESSAGE.value) {
			final AndroidBeaconSettings newSettings = (AndroidBeaconSettings) msg.obj;
			// Identical settings are ignored, so a running cycle is not restarted. Settings are
			// stored before validation, so a set that is rejected or cannot start is not retried
			// when it is sent again unchanged.
			if (!newSettings.equals(this.settings)) {
				AppLogger.log();
				this.settings = newSettings;

				stopAllAdvertisements();

				try {
					AppLogger.log();

					// One invalid advertisement cancels them all. Each one needs an identifier or
					// eid, a frequency, a power, and a startTime that is either null or positive
					// and not in the future.
					boolean canAdvertise = this.settings != null && this.settings.advertisements != null && !this.settings.advertisements.isEmpty();
					if (canAdvertise) {
						for (BeaconAdvertisement adv : this.settings.advertisements) {
							canAdvertise = canAdvertise && ((adv.identifier != null || adv.eid != null) && adv.frequency != null
									&& adv.power != null && (adv.startTime == null
									|| (adv.startTime > 0 && adv.startTime <= TimeUtils2.currentTime(context))));
						}
					}

					// With Bluetooth off nothing starts, and since settings is already stored, the
					// settings must change before they are applied again.
					if (canAdvertise && bluetoothAdapter.isEnabled()) {
						advertisers.clear();
						for (final BeaconAdvertisement adv : this.settings.advertisements) {

							// Identifier beacons carry the UUID, major and minor (a missing one
							// becomes "0") plus a single zero data field, while eid beacons carry
							// only the hex identifier as their first id.
							final Beacon beacon = adv.identifier != null ?
									new Beacon.Builder().setId1(adv.identifier.UUID)
									.setId2(adv.identifier.major == null ? "0" : adv.identifier.major.toString())
									.setId3(adv.identifier.minor == null ? "0" : adv.identifier.minor.toString())
									.setManufacturer(0x004C) // Apple's manufacturer id
									.setTxPower(powerToTxPower(adv))
									.setDataFields(Collections.<Long>singletonList(0l))
									.build()
								: new Beacon.Builder().setId1(buildEidString(adv.eid))
									.setManufacturer(0x004C) // Apple's manufacturer id
									.setTxPower(powerToTxPower(adv))
									.build();

							final BeaconParser beaconParser = new BeaconParser()
									.setBeaconLayout(adv.identifier != null ? BEACON_LAYOUT[0] :
											BEACON_LAYOUT[1]);
							final BeaconTransmitter transmitter = new BeaconTransmitter(context, beaconParser);

							switch (adv.frequency) {
							case LOW_FREQUENCY:
								transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
								break;
							case BALANCED_FREQUENCY:
								transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
								break;
							case HIGH_FREQUENCY:
								transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
								break;
							}

							switch (adv.power) {
							case ULTRALOW_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW);
								break;
							case LOW_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);
								break;
							case MEDIUM_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
								break;
							case HIGH_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
								break;
							}


							final String UUID = java.util.UUID.randomUUID().toString();
							advertisers.put(UUID, new AdvertisementSlot(transmitter, beacon, adv.onPeriod, adv.offPeriod, adv.startTime, adv));

							long delay = 0;
							// Without startTime but with both periods, the cycle begins in the off
							// phase and first turns on after offPeriod. Without a full cycle the
							// beacon starts at once and is never scheduled.
							if (adv.startTime == null) {
								if (adv.onPeriod != null && adv.onPeriod != 0 && adv.offPeriod != null && adv.offPeriod != 0) {
									delay = adv.offPeriod;
								} else {
									final AdvertisementSlot slot = advertisers.get(UUID);
									slot.transmitter.startAdvertising(slot.beacon);
									slot.advertising = true;
									advertisers.put(UUID, slot);
									continue;
								}
							} else if (adv.onPeriod != null && adv.onPeriod != 0 && adv.offPeriod != null && adv.offPeriod != 0) {
								// Each on phase starts at startTime plus a whole number of cycles.
								// With startTime 0, on 4000, off 6000 and now 23000, the delay is
								// 7000, so the slot turns on at 30000.
								delay = computeDelay(adv.startTime, adv.onPeriod + adv.offPeriod);
							} else {
								AppLogger.log();
								continue;
							}

							scheduleTrigger(delay, UUID, true);
						}
					}

					// Also reached when nothing was started. Exceptions, including those from
					// buildEidString, skip to the log below, and the message still counts as
					// handled.
					return true;
				} catch (Exception e) {
					// settings that cannot be applied are left unused
				}
			}

			AppLogger.log();
			return true;
		}

		if (msg.what == ControlMessage.BT_TRIGGER_ON.value) {
			final AdvertisementSlot slot = advertisers.get(msg.obj);
			// The slot is null when stop or new settings cleared its key, and a slot that is
			// already advertising ignores a duplicate trigger.
			if (slot == null || slot.advertising) {
				return true;
			}
			if (!bluetoothAdapter.isEnabled()) {
				// Bluetooth is off for now: try again at the next on phase.
				scheduleTrigger(slot.startTime != null ? computeDelay(slot.startTime, slot.onPeriod + slot.offPeriod)
						: slot.onPeriod + slot.offPeriod, msg.obj.toString(), true);
				return true;
			}

			AppLogger.log();
			// Eid slots build a fresh beacon at each on phase so the identifier follows the
			// current time window, while slot.beacon keeps the one built when the settings
			// arrived.
			if (slot.advertisement.eid != null) {
				try {
					final Beacon beacon = new Beacon.Builder().setId1(buildEidString(slot.advertisement.eid))
							.setManufacturer(0x004C) // Apple's manufacturer id
							.setTxPower(powerToTxPower(slot.advertisement))
							.build();
					slot.transmitter.startAdvertising(beacon);
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
			} else {
				slot.transmitter.startAdvertising(slot.beacon);
			}
			slot.advertising = true;
			advertisers.put((String) msg.obj, slot);

			long delay = 0;
			if (slot.startTime != null) {
				// The off phase starts onPeriod into each full cycle, that is offPeriod before the
				// cycle's end.
				delay = computeDelay(slot.startTime - slot.offPeriod, slot.onPeriod + slot.offPeriod);
			} else {
				// Without startTime, each phase is timed from the moment its trigger ran, not from
				// a fixed origin.
				delay = slot.onPeriod;
			}

			scheduleTrigger(delay, msg.obj.toString(), false);

			return true;
		}

		if (msg.what == ControlMessage.BT_TRIGGER_OFF.value) {
			final AdvertisementSlot slot = advertisers.get(msg.obj);
			if (slot == null || !slot.advertising) {
				return true;
			}
			if (!bluetoothAdapter.isEnabled()) {
				// Bluetooth is off for now: try again at the next off phase.
				scheduleTrigger(slot.startTime != null ? computeDelay(slot.startTime - slot.offPeriod, slot.onPeriod + slot.offPeriod)
						: slot.onPeriod + slot.offPeriod, msg.obj.toString(), false);
				return true;
			}

            AppLogger.log();
			slot.transmitter.stopAdvertising();
			slot.advertising = false;
			advertisers.put((String) msg.obj, slot);

			long delay = 0;
			if (slot.startTime != null) {
				// The next on phase falls at the next cycle boundary counted from startTime.
				delay = computeDelay(slot.startTime, slot.offPeriod + slot.onPeriod);
			} else {
				delay = slot.offPeriod;
			}

			scheduleTrigger(delay, msg.obj.toString(), true);

			return true;
		}

		if (msg.what == ControlMessage.STOP_BT.value || msg.what == ControlMessage.STOP_ALL.value) {
			stop();
			return true;
		}

		// Unknown message types are also reported as handled.
		return true;
	}

	/**
	 * Posts a Runnable that sends the trigger as a new message only when the delay ends. Its what
	 * is BT_TRIGGER_ON or BT_TRIGGER_OFF and its obj is the slot key, and the delay is in
	 * milliseconds as postDelayed requires.
	 */
	public void scheduleTrigger(final long delay, final String UUID, final boolean on)
	{
		AppLogger.log();
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, (on ? ControlMessage.BT_TRIGGER_ON : ControlMessage.BT_TRIGGER_OFF).value, UUID));
				}
			}
		}, delay);
	}
}
