package net.pelvevik.androidcolocator.advertiser;

import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * One configured advertisement of the BeaconAdvertiser: its transmitter, the beacon it sends, its
 * on/off cycle and whether it is on air now.
 */
public final class AdvertisementSlot {
    public final BeaconTransmitter transmitter;
    public final Beacon beacon;
    /**
     * Periods and start time are boxed and may be null.
     */
    public final Long onPeriod;
    public final Long offPeriod;
    public final Long startTime;
    public final BeaconAdvertisement advertisement;
    /**
     * The only mutable field; the rest are fixed at construction.
     */
    public boolean advertising;

    public AdvertisementSlot(BeaconTransmitter transmitter, Beacon beacon, Long onPeriod, Long offPeriod,
                             Long startTime, BeaconAdvertisement advertisement) {
        this.transmitter = transmitter;
        this.beacon = beacon;
        this.onPeriod = onPeriod;
        this.offPeriod = offPeriod;
        this.startTime = startTime;
        this.advertisement = advertisement;
    }
}
