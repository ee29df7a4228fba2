/*
 * Runs Bluetooth LE scans in repeating on/off cycles and turns each advertisement into IBeacon,
 * EddystoneBeacon or Bluetooth messages for the server connector's message handler. A settings
 * control message arriving in handleMessage replaces the settings, stops any running scan and
 * starts a new one. startScan then posts a timer that stops the scan after maxRunTime and restarts
 * it after minOffTime. Scan callbacks post every result to the scanner's own Handler, where
 * timestamps are corrected and records parsed. When the settings define a filter window,
 * observations collect in three queues that scheduleFlush drains every windowSize ms, deduplicated
 * and capped to the strongest signals; otherwise each one is dispatched at once.
 */
package net.pelvevik.androidcolocator.scanning.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pelvevik.androidcolocator.server.ServerConnector;
import net.pelvevik.androidcolocator.util.AppLogger;
import net.pelvevik.androidcolocator.util.ControlMessage;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.TimeUtils2;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.EddystoneBeacon;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.scanning.ScanController;

import okio.ByteString;

@SuppressWarnings("ConstantConditions") // Use of validateSettings method
public final class BeaconScanner implements Handler.Callback, ScanController {

    //region ## Constructors

    public BeaconScanner (Context context, ServerConnector aMessageHub) {

        this.context = context;
        messageHub =  aMessageHub;
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one; every posted scan result, cycle timer and flush later runs on that
        // thread.
        handler = new Handler(this);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Registers with the hub via addListener; scanning begins only when a settings message
        // reaches handleMessage, since settings stays null until then.
        messageHub.addListener(this);
    }

    //endregion

    //region ## Member variables

    public final Handler handler;
    public final Context context;
    public final ServerConnector messageHub;
    public final BluetoothAdapter bluetoothAdapter;

    /**
     * Offered to only while hasFilterWindow is true, and drained by the flush runnable in
     * scheduleFlush; the concurrent queue type allows offers and polls from different threads.
     */
    public final Queue<IBeacon> iBeaconQueue = new ConcurrentLinkedQueue<>();
    public final Queue<Bluetooth> bluetoothQueue = new ConcurrentLinkedQueue<>();
    public final Queue<EddystoneBeacon> eddystoneQueue = new ConcurrentLinkedQueue<>();

    /**
     * Null until the first settings message; handleMessage replaces it whole, and the timer, flush
     * and parsing code read it live, so a new value takes effect on their next run.
     */
    public AndroidBeaconSettings settings;
    /**
     * A fresh instance is created on each startScan; stop passes the current instances to
     * stopScan, so the fields must still hold the callbacks of the running scans.
     */
    public ScanCallback mainScanCallback;
    public ScanCallback fallbackScanCallback;

    /**
     * The 16-bit Eddystone service UUID 0xFEAA in Bluetooth base UUID form, used both as a scan
     * filter and as the key for reading service data.
     */
    public static final ParcelUuid eddystoneServiceUuid =
            ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");

    //endregion

    //region ## Public Interface methods

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void stop() {
        try {
            // Passing null removes every pending runnable and message, including the scan
            // stop/restart timer and the pending flush, so callers that want these to continue
            // must post them again afterwards.
            handler.removeCallbacksAndMessages(null);

            if (bluetoothAdapter != null) {
                // Any exception from either call, for example a null scanner while Bluetooth is
                // off, is logged and swallowed; if the first call throws, the second is skipped.
                bluetoothAdapter.getBluetoothLeScanner().stopScan(mainScanCallback);
                bluetoothAdapter.getBluetoothLeScanner().stopScan(fallbackScanCallback);
            }
        } catch (Exception exception) {
            AppLogger.log();
        }
    }

    //endregion

    //region ## Scanning handling methods

    public void startScan() {
        try {

            // When settings are incomplete or Bluetooth is off nothing is posted, so the scan
            // cycle halts here until startScan is called again, for example by the next settings
            // message.
            if (validateSettings() && bluetoothAdapter.isEnabled()) {

                // Start the main scan callback
                mainScanCallback = new MainScanCallback();

                BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
                List<ScanFilter> filters;
                // Non-beacon scanning runs without filters
                if (settings.ranging.nonBeaconScan!=null&&settings.ranging.nonBeaconScan) {
                    filters = new ArrayList<>();
                }
                else
                {
                    filters = new ArrayList<>();
                    // If no region has a UUID and both iBeaconScan and eddystoneScan are off, the
                    // list stays empty and this scan also runs unfiltered.
                    filters.addAll(buildIBeaconFilters());

                    // Add the filter so we can get Eddystone Beacons
                    if (settings.ranging.eddystoneScan!=null && settings.ranging.eddystoneScan) {
                        filters.add(new ScanFilter.Builder().setServiceUuid(eddystoneServiceUuid).build());
                    }}

                leScanner.startScan(filters, buildScanSettings(), mainScanCallback);

                // Start the unfiltered fallback scan for non-beacon devices
                if (settings.ranging.nonBeaconScan!=null && settings.ranging.nonBeaconScan) {
                    fallbackScanCallback = new FallbackScanCallback();
                    bluetoothAdapter.getBluetoothLeScanner().startScan(null, buildScanSettings(), fallbackScanCallback);
                }

                // Set timer to end scan
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // stop clears the handler queue, so a pending flush is
                                            // dropped here and scheduled again right after.
                                            stop();
                                            if (hasFilterWindow()) {
                                                scheduleFlush();
                                            }
                                            if (validateSettings()) {
                                                // Posted after stop so it is not cleared; the next
                                                // startScan re-validates and posts the next timer,
                                                // which keeps the cycle going.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startScan();
                                                    }
                                                }, settings.ranging.minOffTime);
                                            }
                                        }
                                    }
                        , settings.ranging.maxRunTime);

            }
        } catch (Exception exception) {
            AppLogger.log();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();

        // A report delay of 1000 ms asks the controller to batch results, so on hardware that
        // supports batching they arrive about once a second through onBatchScanResults instead of
        // onScanResult.
        builder
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000);

        // All matches with aggressive matching and the maximum advertisement count report every
        // matching advertisement, so repeated sightings of a device keep producing results.
        builder
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);

        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public List<ScanFilter> buildIBeaconFilters() {
        // Builds one manufacturer-data filter per region that has a UUID, matching the 23-byte
        // payload after company id 0x4C: 0x02 0x15, 16 UUID bytes, then optional major and minor.
        final List<ScanFilter> filters = new ArrayList<>();

         for (BeaconRegion cBeaconRegion : settings.ranging.regions) {
            if (cBeaconRegion.UUID != null) {
                ScanFilter.Builder builder = new ScanFilter.Builder();

                // Both buffers start zero-filled; mask bytes that are never written stay 0, so
                // those positions, such as the trailing byte 22, are ignored when matching.
                ByteBuffer manData0 = ByteBuffer.allocate(23);
                ByteBuffer manMask = ByteBuffer.allocate(23);

                // fromString throws on a malformed region UUID; startScan catches that and no
                // scan starts.
                UUID u = UUID.fromString(cBeaconRegion.UUID);
                // ByteBuffer writes big-endian by default, so the 16 bytes follow the UUID's text
                // order, which is how they appear in the advertisement.
                ByteBuffer uuidByteBuffer = ByteBuffer.wrap(new byte[16]);
                uuidByteBuffer.putLong(u.getMostSignificantBits());
                uuidByteBuffer.putLong(u.getLeastSignificantBits());
                byte[] uuidBytes = uuidByteBuffer.array();

                manData0.put(0, (byte) 0x2); //Beacon Identifier
                manData0.put(1, (byte) 0x15); //Beacon Identifier

                for (int i = 2; i <= 17; i++) {
                    manData0.put(i, (byte) uuidBytes[i - 2]); // adding the UUID
                }
                // The mask uses relative puts from position 0, so these 18 bytes cover indices
                // 0-17 and each later pair of puts lands exactly on 18-19 and 20-21.
                for (int i = 0; i <=17; i++) {
                    manMask.put((byte) 0xFF);// masking the identifier and the UUID
                }

                // Major is written big-endian: 1000 (0x03E8) gives byte 18 = 0x03 and byte 19 =
                // 0xE8. Minor is read only when major is set, so a region with a minor but no
                // major matches on UUID alone.
                if (cBeaconRegion.major != null) {
                    manData0.put(18, (byte) (cBeaconRegion.major >>> 8));
                    manData0.put(19, (byte) cBeaconRegion.major.intValue());
                    manMask.put((byte) 0xFF);
                    manMask.put((byte) 0xFF);

                    if (cBeaconRegion.minor != null) {
                        manData0.put(20, (byte) (cBeaconRegion.minor >>> 8));
                        manData0.put(21, (byte) cBeaconRegion.minor.intValue());
                        manMask.put((byte) 0xFF);
                        manMask.put((byte) 0xFF);
                    }
                }

                // The data and mask arrays must have the same length, which the two 23-byte
                // buffers keep.
                builder.setManufacturerData((int) 0x4c, manData0.array(), manMask.array());
                filters.add(builder.build());

            }
        }
        // Only when no region produced a filter: a single filter that masks just the 0x02 0x15
        // prefix, so any iBeacon matches; when regions exist, iBeaconScan does not widen them.
        if (settings.ranging.iBeaconScan != null && filters.size()==0 && settings.ranging.iBeaconScan) {
            ScanFilter.Builder builder = new ScanFilter.Builder();

            ByteBuffer manData0 = ByteBuffer.allocate(23);
            ByteBuffer manMask = ByteBuffer.allocate(23);

            manData0.put(0, (byte) 0x2); //Beacon Identifier
            manData0.put(1, (byte) 0x15); //Beacon Identifier

            for (int i = 0; i <=1; i++) {
                manMask.put((byte) 0xFF);// masking the beacon identifier
            }
            builder.setManufacturerData((int) 0x4c, manData0.array(), manMask.array());
            filters.add(builder.build());
        }


        return filters;
    }

    /**
     * Returns false, after logging, unless settings, ranging, maxRunTime and minOffTime are all
     * set; startScan and the cycle timer call it before reading those two durations.
     */
    public boolean validateSettings() {
        if (settings == null || settings.ranging == null || settings.ranging.maxRunTime == null
                || settings.ranging.minOffTime == null ) {
            AppLogger.log();
            return false;
        }
        return true;
    }


    /**
     * Main scan results are parsed as beacons in processScanResult; each result is handed to the
     * Handler thread first, so parsing and queue offers happen on that thread.
     */
    public final class MainScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {

            // Need to make sure we do operations on the Handler thread
            if (result != null && result.getScanRecord() != null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The timestamp is wall time minus the result's age, since
                        // getTimestampNanos shares the elapsedRealtimeNanos clock: an age of
                        // 2,500,000,000 ns becomes 2500 ms, and a curTime of 1,000,000 gives
                        // 997,500. Both clocks are read when the runnable runs, so time spent
                        // waiting in the Handler queue counts toward the age.
                        long curTime = TimeUtils2.currentTime(context);
                        long diff = SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos();
                        diff /= 1000000;
                        long resultTimestamp = curTime - diff;

                        processScanResult(BeaconScanner.this, result, resultTimestamp);
                    }
                });

            }
        }


        /**
         * A whole batch shares one posted runnable, and each result gets its own age-corrected
         * timestamp; entries that are null or lack a scan record are skipped.
         */
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Need to make sure we do operations on the Handler thread
            handler.post(new Runnable() {
                @Override
                public void run() {

                    for (ScanResult result : results) {

                        if (result != null && result.getScanRecord() != null) {

                            long curTime = TimeUtils2.currentTime(context);
                            long diff = SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos();
                            diff /= 1000000;
                            long resultTimestamp = curTime - diff;
                            processScanResult(BeaconScanner.this, result, resultTimestamp);

                        }

                    }
                }
            });

        }

        @Override
        public void onScanFailed(int i) {
            // Failure is only logged; the cycle timer posted by startScan still fires, so the next
            // startScan tries again after minOffTime.
            AppLogger.log();
        }

    }

    /**
     * Results of the fallback scan are reported as Bluetooth items carrying the device MAC and the
     * whole raw scan record, never parsed as beacons.
     */
    public final class FallbackScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {

            // Need to make sure we do operations on the Handler thread
            if (result != null && result.getScanRecord() != null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        long curTime = TimeUtils2.currentTime(context);
                        long diff = SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos();
                        diff /= 1000000;
                        long resultTimestamp = curTime - diff;

                        dispatchBluetooth(BeaconScanner.this, result.getRssi(), result.getScanRecord().getBytes(), result.getDevice().getAddress(), resultTimestamp);

                    }
                });

            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Need to make sure we do operations on the Handler thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ScanResult result : results) {
                        if (result != null && result.getScanRecord() != null) {
                            long curTime = TimeUtils2.currentTime(context);
                            long diff = SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos();
                            diff /= 1000000;
                            long resultTimestamp = curTime - diff;
                            dispatchBluetooth(BeaconScanner.this, result.getRssi(), result.getScanRecord().getBytes(), result.getDevice().getAddress(), resultTimestamp);
                        }
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int i) {
            AppLogger.log();
        }

    }

    //endregion

    //region ## internal utility methods

    public static void processScanResult(BeaconScanner scanner, ScanResult result, long resultTimestamp) {
        // The iBeacon parse runs on every result, then the same record is checked for Eddystone
        // service data, so one advertisement can yield both kinds.
        scanner.processIBeacon(result.getRssi(), result.getScanRecord().getBytes(), resultTimestamp);
        ScanRecord sr = result.getScanRecord();
        if (sr.getServiceData(eddystoneServiceUuid) != null) {

            // No Eddystone item is built while the hub has no message handler, matching the same
            // check in processIBeacon and dispatchBluetooth.
            if (scanner.messageHub.messageHandler != null) {
                byte[] edArray = sr.getServiceData(eddystoneServiceUuid);
                // The frame type and tx bytes must be present, which keeps copyOfRange's start
                // index 2 valid; a shorter frame is padded with zero bytes up to the 16 or 8 bytes
                // requested.
                if (edArray == null || edArray.length < 2) {
                    return;
                }
                byte[] eidArrayTemp;
                int tx;
                // Byte 0 selects the frame: 0x00 and 0x30 build a beacon, 0x40 is dropped, and any
                // other value returns.
                switch (edArray[0]) {
                    case 0x00:
                        //UID
                        tx = edArray[1];
                        // The byte is sign-extended, so a stored 0xEE becomes tx = -18; bytes 2 to
                        // 17, sixteen in all, become the eid.
                        eidArrayTemp = Arrays.copyOfRange(edArray, 2, 18);
                        EddystoneBeacon eddystoneBeacon = new EddystoneBeacon.Builder()
                                .eid(ByteString.of(eidArrayTemp))
                                .mac(ByteString.encodeUtf8(result.getDevice().getAddress()))
                                .rssi(result.getRssi())
                                .timestamp(resultTimestamp)
                                .tx(tx)
                                .build();

                        // With a filter window the beacon waits in eddystoneQueue for the next
                        // flush; otherwise dispatchMessage delivers it synchronously on this
                        // thread, bypassing the hub handler's message queue.
                        if (scanner.hasFilterWindow()) {
                            scanner.eddystoneQueue.offer(eddystoneBeacon);
                        } else {
                            Message msg = Message.obtain(scanner.messageHub.messageHandler, MessageType.EDDYSTONE.value, eddystoneBeacon);
                            scanner.messageHub.messageHandler.dispatchMessage(msg);
                        }
                        break;
                    case 0x30:
                        //URL
                        tx = edArray[1];
                        // Frame type 0x30 keeps the 8 bytes at indices 2 to 9 as the eid.
                        eidArrayTemp = Arrays.copyOfRange(edArray, 2, 10);
                        EddystoneBeacon eddystoneUrlBeacon = new EddystoneBeacon.Builder()
                                .eid(ByteString.of(eidArrayTemp))
                                .mac(ByteString.encodeUtf8(result.getDevice().getAddress()))
                                .rssi(result.getRssi())
                                .timestamp(resultTimestamp)
                                .tx(tx)
                                .build();

                        if (scanner.hasFilterWindow()) {
                            scanner.eddystoneQueue.offer(eddystoneUrlBeacon);
                        } else {
                            Message msg = Message.obtain(scanner.messageHub.messageHandler, MessageType.EDDYSTONE.value, eddystoneUrlBeacon);
                            scanner.messageHub.messageHandler.dispatchMessage(msg);
                        }
                        break;

                    case 0x40:
                        //TLM
                        break;

                    default:
                        return;
                }
            }
        }
    }

    /**
     * result is the RSSI. The loop walks the record's length-prefixed structures, each laid out as
     * [length][type][data], looking for type 0xFF with data 4C 00 02 15; a non-matching structure
     * is skipped by its length byte plus one.
     */
    public void processIBeacon(int result, byte[] array, long resultTimestamp) {
        // We are interested in Manufacturer Specific Data

        if (messageHub.messageHandler != null) {

            try {
                int startByte = 0;
                boolean patternFound = false;
                // startByte + 6 < length keeps indices up to startByte + 5 readable. For 02 01 06
                // 1A FF 4C 00 02 15 ..., the structure at 0 has length 2, so startByte jumps to 3,
                // where the pattern matches; a zero length byte advances by one.
                while (startByte + 6 < array.length && !patternFound) {

                    if ((array[startByte + 1] == (byte) 0xFF) && //Manufacturer specific data
                            (array[startByte + 2] == (byte) 0x4C) && //Apple ID LSB
                            (array[startByte + 3] == (byte) 0x00) && //Apple ID MSB
                            (array[startByte + 4] == (byte) 0x02) && //Beacon Identifier
                            (array[startByte + 5] == (byte) 0x15)) { //Beacon Identifier
                        //Yes! We have found it!
                        patternFound = true;
                    } else {
                        //This "line" is not iBeacon, jump to the next one
                        startByte += (array[startByte] & 0xFF) + 1;
                    }
                }


                if (patternFound) {

                    // From a match at startByte, the UUID is bytes +6..+21, major +22..+23 and
                    // minor +24..+25, both big-endian: 0x03 0xE8 gives 3*256 + 232 = 1000. A
                    // record too short for these reads throws and lands in the catch below.
                    int uuidloc = startByte + 6;
                    int majorstart = startByte + 22; // two bytes
                    int minorStart = startByte + 24; // two bytes

                    //We have an iBeacon
                    int major = (((int) array[majorstart]) & 0xFF) * 256 + (((int) array[majorstart + 1]) & 0xFF);

                    int minor = (((int) array[minorStart]) & 0xFF) * 256 + (((int) array[minorStart + 1]) & 0xFF);

                    IBeacon iBeacon = new IBeacon.Builder()
                            .rssi(result)
                            .uuid(ByteString.of(Arrays.copyOfRange(array, uuidloc, majorstart)))
                            .major(major)
                            .minor(minor)
                            .timestamp(resultTimestamp)
                            .build();

                    //Sending all iBeacons except the ones in exclude regions
                    boolean excluded = false;
                    // A region excludes the beacon when the UUID matches case-insensitively and
                    // its major and minor are each null or equal, so null acts as a wildcard; the
                    // first matching region ends the loop.
                    if (settings.ranging.filter!=null && settings.ranging.filter.excludeRegions!=null) {
                        // Compare in the textual UUID form used by the regions
                        ByteBuffer uuidBuffer = iBeacon.uuid.asByteBuffer();
                        // The uuid ByteString holds exactly 16 bytes here, so the two getLong
                        // calls consume it whole.
                        String beaconUuid = new UUID(uuidBuffer.getLong(), uuidBuffer.getLong()).toString();
                        for(BeaconRegion br : settings.ranging.filter.excludeRegions) {
                            if (beaconUuid.equalsIgnoreCase(br.UUID) &&
                                    (br.major == null || iBeacon.major.equals(br.major)) &&
                                    (br.minor == null || iBeacon.minor.equals(br.minor))) {
                                excluded = true;
                                break;
                            }
                        }
                    }
                    if(!excluded){
                        if (hasFilterWindow()) {
                            iBeaconQueue.offer(iBeacon);
                        } else {
                            Message msg = Message.obtain(messageHub.messageHandler, MessageType.IBEACON.value, iBeacon);
                            messageHub.messageHandler.dispatchMessage(msg);

                        }

                    }
                }
            } catch (ArrayIndexOutOfBoundsException exception) {
                // Only index errors from truncated records are caught; the beacon is dropped after
                // logging.
                AppLogger.log();
            }

        }
    }

    /**
     * True only when maxObservations and windowSize are both set and nonzero; it chooses between
     * queueing and immediate dispatch for each observation, and the flush checks it again before
     * draining and before rescheduling.
     */
    public boolean hasFilterWindow() {
        if (settings != null && settings.ranging != null && settings.ranging.filter != null
                && settings.ranging.filter.maxObservations != null
                && settings.ranging.filter.maxObservations != 0
                && settings.ranging.filter.windowSize != null
                && settings.ranging.filter.windowSize != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void dispatchBluetooth(BeaconScanner scanner, int result, byte[] array, String address, long resultTimestamp) {
        if (scanner.messageHub.messageHandler != null) {
            // scanData wraps the whole raw record as a single ByteString in a new mutable list.
            Bluetooth bluetooth = new Bluetooth.Builder()
                    .mac(ByteString.encodeUtf8(address))
                    .rssi(result)
                    .timestamp(resultTimestamp)
                    .scanData(new ArrayList<>(Collections.singletonList(ByteString.of(array))))
                    .build();


            if (scanner.hasFilterWindow()) {
                scanner.bluetoothQueue.offer(bluetooth);
            } else {
                Message msg = Message.obtain(scanner.messageHub.messageHandler, MessageType.BLUETOOTH.value, bluetooth);
                scanner.messageHub.messageHandler.dispatchMessage(msg);
            }

        }

    }

    //endregion

    // region ## Connection Preference Handler
    @Override
    public boolean handleMessage(Message msg) {
        // stop first clears old scans, timers and any pending flush, so after startScan and
        // scheduleFlush at most one cycle timer and one flush chain are pending.
        if (msg.what == ControlMessage.BT_SETTINGS_MESSAGE.value) {
            AppLogger.log();
            // A null obj leaves settings null; validateSettings then keeps startScan from scanning
            // and hasFilterWindow skips the flush.
            settings = (AndroidBeaconSettings) msg.obj;
            stop();

            startScan();
            // The flush is scheduled after startScan and runs alongside the scan restart timer.
            if (hasFilterWindow()) {
                scheduleFlush();
            }

        } else if (msg.what == ControlMessage.STOP_BT.value ||
                msg.what == ControlMessage.STOP_ALL.value) {
            // Stopping leaves the three queues untouched, and their contents wait until a later
            // settings message schedules a new flush.
            stop();
        }
        // Returning true for every message tells the Handler that no further handling is needed.
        return true;
    }

    public void scheduleFlush() {
        if (handler != null) {

            // Fires windowSize ms later, for example 5000 for a 5 s window. The runnable
            // reschedules itself only while hasFilterWindow stays true, so turning the window off
            // ends the chain at its next run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasFilterWindow()) {

                        Map<String, IBeacon> uniqueBeaconMap = new HashMap<>();

                        IBeacon iBeacon;
                        // Later observations overwrite earlier ones under the same
                        // uuid:major:minor key, so each beacon reports its most recent reading
                        // from the window; the key uses the text form of the uuid ByteString.
                        while ((iBeacon = iBeaconQueue.poll()) != null) {
                            uniqueBeaconMap.put(iBeacon.uuid + ":" + iBeacon.major + ":" + iBeacon.minor, iBeacon);
                        }

                        List<IBeacon> list = new ArrayList<>();
                        list.addAll(uniqueBeaconMap.values());

                        // Sorting is descending by RSSI, so the strongest signals come first and
                        // are the ones kept up to maxObservations.
                        Collections.sort(list, new Comparator<IBeacon>() {
                            @Override
                            public int compare(IBeacon o1, IBeacon o2) {
                                // HashMap order is unspecified, so beacons with equal RSSI come
                                // out in no fixed order.
                                if (o1.rssi > o2.rssi) {
                                    return -1;
                                } else if (o1.rssi < o2.rssi) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        int size = 0;

                        // With 5 unique beacons and maxObservations 3, only the 3 strongest are
                        // dispatched; the other two are lost because the queue has already been
                        // drained.
                        size = list.size() > settings.ranging.filter.maxObservations ? settings.ranging.filter.maxObservations : list.size();

                        for (int i = 0; i < size; i++) {
                            Message msg = Message.obtain(messageHub.messageHandler, MessageType.IBEACON.value, list.get(i));
                            messageHub.messageHandler.dispatchMessage(msg);
                        }


                        Bluetooth bluetoothItem;
                        //Deduplicate and  collect all bluetooth items from queue
                        Map<String, Bluetooth> uniqueBluetoothMap = new HashMap<>();
                        // Keyed by MAC text only, so one item per device survives whatever its
                        // scan data; the queue is FIFO, so the last offer wins.
                        while ((bluetoothItem = bluetoothQueue.poll()) != null) {
                            uniqueBluetoothMap.put(bluetoothItem.mac.toString(), bluetoothItem);
                        }

                        List<Bluetooth> bluetoothList = new ArrayList<>();
                        bluetoothList.addAll(uniqueBluetoothMap.values());

                        //and sort by rssi.
                        Collections.sort(bluetoothList, new Comparator<Bluetooth>() {
                            @Override
                            public int compare(Bluetooth o1, Bluetooth o2) {
                                if (o1.rssi > o2.rssi) {
                                    return -1;
                                } else if (o1.rssi < o2.rssi) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });

                        //Max number of unique Bluetooth items to report
                        int bluetoothItemCount = bluetoothList.size() > settings.ranging.filter.maxObservations ? settings.ranging.filter.maxObservations : bluetoothList.size();

                        // and add them

                        for (int i = 0; i < bluetoothItemCount; i++) {

                            Message msg = Message.obtain(messageHub.messageHandler, MessageType.BLUETOOTH.value, bluetoothList.get(i));
                            messageHub.messageHandler.dispatchMessage(msg);

                        }


                        EddystoneBeacon eddystoneBeacon;
                        Map<String, EddystoneBeacon> eddystoneBeaconMap = new HashMap<>();
                        while ((eddystoneBeacon = eddystoneQueue.poll()) != null) {
                            // Eddystone items are also keyed by MAC, so 0x00 and 0x30 frames from
                            // one device collapse to whichever arrived last.
                            eddystoneBeaconMap.put(eddystoneBeacon.mac.toString(), eddystoneBeacon);
                        }

                        List<EddystoneBeacon> eddystoneBeaconList = new ArrayList<>();
                        eddystoneBeaconList.addAll(eddystoneBeaconMap.values());

                        //and sort by rssi.
                        Collections.sort(eddystoneBeaconList, new Comparator<EddystoneBeacon>() {
                            @Override
                            public int compare(EddystoneBeacon o1, EddystoneBeacon o2) {
                                if (o1.rssi > o2.rssi) {
                                    return -1;
                                } else if (o1.rssi < o2.rssi) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });

                        // Each type is capped separately, so one flush can send up to three times
                        // maxObservations messages.
                        int eddystoneBeaconlistItemCount = eddystoneBeaconList.size() > settings.ranging.filter.maxObservations ? settings.ranging.filter.maxObservations : eddystoneBeaconList.size();

                        for (int i = 0; i < eddystoneBeaconlistItemCount; i++) {

                            Message msg = Message.obtain(messageHub.messageHandler, MessageType.EDDYSTONE.value, eddystoneBeaconList.get(i));
                            messageHub.messageHandler.dispatchMessage(msg);

                        }

                    }

                    // Rescheduling happens after dispatch, so the next window starts counting when
                    // this one finishes, not when it was posted.
                    if (hasFilterWindow()) {
                        scheduleFlush();
                    }
                }
            }, settings.ranging.filter.windowSize);
        }
    }
    //endregion
}
