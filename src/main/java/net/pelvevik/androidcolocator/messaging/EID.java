/*
 * Defines an immutable Wire protocol-buffer message with three optional fields: a byte-string
 * secret, k and clockOffset. It is built directly or through the nested Builder, whose path
 * records the builder via setBuilder. equals compares the three fields, and hashCode caches a mix
 * of them using a multiplier of 37.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class EID extends Message
{

	public static final ByteString DEFAULT_SECRET = ByteString.EMPTY;
	public static final Integer DEFAULT_K = Integer.valueOf(0);
	public static final Integer DEFAULT_CLOCKOFFSET = Integer.valueOf(0);
	@ProtoField(tag = 1, type = Message.Datatype.BYTES)
	public final ByteString secret;

	/**
	 * UINT32 on the wire is held in a signed Integer, so values at or above 2^31 appear negative;
	 * clockOffset behaves the same way.
	 */
	@ProtoField(tag = 2, type = Message.Datatype.UINT32)
	public final Integer k;

	@ProtoField(tag = 3, type = Message.Datatype.UINT32)
	public final Integer clockOffset;

	public EID(ByteString secret, Integer k, Integer clockOffset)
	{
		this.secret = secret;
		this.k = k;
		this.clockOffset = clockOffset;
	}

	private EID(Builder builder)
	{
		this(builder.secret, builder.k, builder.clockOffset);
		setBuilder(builder);
	}

	@Override
	public final boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		if(!(obj instanceof EID))
			return false;
		EID eid = (EID)obj;
		return equals(secret, eid.secret) && equals(k, eid.k) && equals(clockOffset, eid.clockOffset);
	}

	@Override
	public final int hashCode()
	{
		int result = hashCode;
		if(result == 0)
		{
			// For example, a null secret, k of 1 and clockOffset of 2 give 0, then 0*37+1 = 1,
			// then 1*37+2 = 39.
			result = secret != null ? secret.hashCode() : 0;
			result = result * 37 + (k != null ? k.hashCode() : 0);
			result = result * 37 + (clockOffset != null ? clockOffset.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<EID>
	{

		public ByteString secret;
		public Integer k;
		public Integer clockOffset;

		@Override
		public final EID build()
		{
			return new EID(this);
		}

		public final Builder clockOffset(Integer clockOffset)
		{
			this.clockOffset = clockOffset;
			return this;
		}

		public final Builder k(Integer k)
		{
			this.k = k;
			return this;
		}

		public final Builder secret(ByteString secret)
		{
			this.secret = secret;
			return this;
		}

		public Builder()
		{
		}

		/**
		 * A null argument gives an empty builder; otherwise all three fields are taken by
		 * reference.
		 */
		public Builder(EID eid)
		{
			super(eid);
			if(eid == null)
			{
				return;
			} else
			{
				secret = eid.secret;
				k = eid.k;
				clockOffset = eid.clockOffset;
				return;
			}
		}
	}

}
