/*
 * Value-style Event whose constructor rejects a null payload or priority, leaving only code
 * nullable. equals, hashCode and toString are all built from these three fields. Equality is
 * checked against any Event through its getters, not just against PayloadEvent.
 */
package app.transport.event;

import androidx.annotation.Nullable;

import app.broadcast.TextHelper;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;

/**
 * Immutable {@link Event} holding an optional code, a payload and a priority.
 *
 * @param <T> payload type
 */
public final class PayloadEvent<T> extends Event<T> {
	@Nullable
	public final Integer code;
	public final T payload;
	public final Priority priority;

	@Override
	@Nullable
	public Integer getCode() {
		return this.code;
	}

	@Override
	public T getPayload() {
		return this.payload;
	}

	@Override
	public Priority getPriority() {
		return this.priority;
	}

	@Override
	public String toString() {
		return TextHelper.newBuilder("Event{code=").append(this.code).append(", payload=").append(this.payload)
				.append(", priority=").append(this.priority).append("}").toString();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (!(other instanceof Event)) {
			return false;
		} else {
			Event<?> that = (Event<?>) other;
			// Codes count as equal when both are null, and a null code never equals a non-null
			// one.
			return (this.code == null ? that.getCode() == null : this.code.equals(that.getCode()))
					&& this.payload.equals(that.getPayload())
					&& this.priority.equals(that.getPriority());
		}
	}

	@Override
	public int hashCode() {
		// Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, with a null
		// code contributing 0, so equal events hash alike.
		int h$ = 1;
		h$ = h$ * 1000003;
		h$ ^= this.code == null ? 0 : this.code.hashCode();
		h$ = h$ * 1000003;
		h$ ^= this.payload.hashCode();
		h$ = h$ * 1000003;
		h$ ^= this.priority.hashCode();
		return h$;
	}

	public PayloadEvent(@Nullable Integer code, T payload, Priority priority) {
		this.code = code;
		if (payload == null) {
			throw new NullPointerException("Null payload");
		}
		this.payload = payload;
		if (priority == null) {
			throw new NullPointerException("Null priority");
		}
		this.priority = priority;
	}
}
