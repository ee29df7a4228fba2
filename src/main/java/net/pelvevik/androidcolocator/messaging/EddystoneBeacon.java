/*
 * Defines an immutable Wire protocol-buffer message for one Eddystone beacon reading: byte-string
 * eid and mac, signed tx and rssi, a timestamp, an averaging window and an averaged count. Values
 * are either passed to the public constructor or gathered in the nested Builder, whose build()
 * goes through a private constructor that also calls setBuilder. equals checks all seven fields,
 * and hashCode combines them with a multiplier of 37 and caches the result in the inherited
 * hashCode field, where 0 means not yet computed.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class EddystoneBeacon extends Message {

	/**
	 * The constructors and builder never read these defaults, so any field left unset stays null.
	 */
	public static final ByteString DEFAULT_EID                = ByteString.EMPTY;
	public static final ByteString DEFAULT_MAC                = ByteString.EMPTY;
	public static final Integer DEFAULT_TX                    = Integer.valueOf(0);
	public static final Integer DEFAULT_RSSI                  = Integer.valueOf(0);
	public static final Long        DEFAULT_TIMESTAMP         = Long.valueOf(0L);
	public static final Long        DEFAULT_AVERAGINGWINDOW   = Long.valueOf(0L);
	public static final Integer DEFAULT_AMOUNTAVERAGED        = Integer.valueOf(0);
	@ProtoField(tag = 1, type = Message.Datatype.BYTES)
	public final ByteString         eid;

	@ProtoField(tag = 2, type = Message.Datatype.BYTES)
	public final ByteString         mac;

	/**
	 * SINT32 uses zigzag encoding, so negative values such as typical rssi readings stay short on
	 * the wire instead of taking the full negative-varint width.
	 */
	@ProtoField(tag = 3, type = Message.Datatype.SINT32)
	public final Integer         tx;

	@ProtoField(tag = 4, type = Message.Datatype.SINT32)
	public final Integer         rssi;

	/**
	 * UINT64 is held in a signed Long, so a value at or above 2^63 reads back negative;
	 * averagingWindow shares this range.
	 */
	@ProtoField(tag = 5, type = Message.Datatype.UINT64)
	public final Long            timestamp;

	@ProtoField(tag = 6, type = Message.Datatype.UINT64)
	public final Long            averagingWindow;

	/**
	 * UINT32 is held in a signed Integer, so a value at or above 2^31 appears negative.
	 */
	@ProtoField(tag = 7, type = Message.Datatype.UINT32)
	public final Integer         amountAveraged;

	/**
	 * The parameter pairs eid/mac, tx/rssi and timestamp/averagingWindow share types, so swapping
	 * either member of a pair still compiles. All values are stored as passed, null included.
	 */
	public EddystoneBeacon(ByteString eid, ByteString mac, Integer tx, Integer rssi, Long timestamp, Long averagingWindow, Integer amountAveraged)
	{
		this.eid          = eid;
		this.mac          = mac;
		this.tx           = tx;
		this.rssi         = rssi;
		this.timestamp    = timestamp;
		this.averagingWindow = averagingWindow;
		this.amountAveraged  = amountAveraged;
	}

	private EddystoneBeacon(Builder builder)
	{
		this(builder.eid, builder.mac, builder.tx, builder.rssi,
				builder.timestamp, builder.averagingWindow, builder.amountAveraged);
		// setBuilder must follow this(...) because Java requires the delegating call to come
		// first.
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		if(!(obj instanceof EddystoneBeacon))
			return false;
		else
		{
			EddystoneBeacon beacon = (EddystoneBeacon)obj;
			// Compares the seven fields in tag order through Message's two-argument equals helper
			// and returns false at the first difference.
			return equals(eid, beacon.eid)
					&& equals(mac, beacon.mac)
					&& equals(tx, beacon.tx)
					&& equals(rssi, beacon.rssi)
					&& equals(timestamp, beacon.timestamp)
					&& equals(averagingWindow, beacon.averagingWindow)
					&& equals(amountAveraged, beacon.amountAveraged);
		}
	}

	@Override
	public final int hashCode()
	{
		int result = hashCode;
		if(result == 0)
		{
			// For example, with eid and mac null and tx of 1, the running value is 0, then 0, then
			// 0*37+1 = 1; each later field multiplies by 37 and adds its own hash.
			result = eid != null ? eid.hashCode() : 0;
			result = result * 37 + (mac != null ? mac.hashCode() : 0);
			result = result * 37 + (tx != null ? tx.hashCode() : 0);
			result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
			result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
			result = result * 37 + (averagingWindow != null ? averagingWindow.hashCode() : 0);
			result = result * 37 + (amountAveraged != null ? amountAveraged.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}


	/**
	 * The builder's public fields may be set directly or through the chaining setters, which store
	 * arguments unchanged. build performs no checks, so a builder with nothing set still produces
	 * a message.
	 */
	public static final class Builder extends Message.Builder<EddystoneBeacon>
	{

		public ByteString eid;
		public ByteString mac;
		public Integer tx;
		public Integer rssi;
		public Long timestamp;
		public Long averagingWindow;
		public Integer amountAveraged;

		@Override
		public final EddystoneBeacon build()
		{
			return new EddystoneBeacon(this);
		}

		public final Builder eid(ByteString eid)
		{
			this.eid = eid;
			return this;
		}

		public final Builder averagingWindow(Long averagingWindow)
		{
			this.averagingWindow = averagingWindow;
			return this;
		}



		public final Builder mac(ByteString mac)
		{
			this.mac = mac;
			return this;
		}

		public final Builder tx(Integer tx)
		{
			this.tx = tx;
			return this;
		}

		public final Builder rssi(Integer rssi)
		{
			this.rssi = rssi;
			return this;
		}

		public final Builder timestamp(Long timestamp)
		{
			this.timestamp = timestamp;
			return this;
		}


		public final Builder amountAveraged(Integer amountAveraged)
		{
			this.amountAveraged = amountAveraged;
			return this;
		}

		public Builder()
		{
		}

		/**
		 * super(eddystoneBeacon) must run first. A null argument leaves every field null;
		 * otherwise all seven values are taken by reference.
		 */
		public Builder(EddystoneBeacon eddystoneBeacon)
		{
			super(eddystoneBeacon);
			if(eddystoneBeacon == null)
			{
				return;
			} else
			{
				eid          = eddystoneBeacon.eid;
				mac          = eddystoneBeacon.mac;
				tx           = eddystoneBeacon.tx;
				rssi         = eddystoneBeacon.rssi;
				timestamp    = eddystoneBeacon.timestamp;
				averagingWindow = eddystoneBeacon.averagingWindow;
				amountAveraged  = eddystoneBeacon.amountAveraged;
				return;
			}
		}
	}

}
