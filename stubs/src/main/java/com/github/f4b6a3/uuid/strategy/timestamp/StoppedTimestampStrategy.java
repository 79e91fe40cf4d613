// Stand-in: uuid-creator 3.7.3, the version served, has no StoppedTimestampStrategy, which UniquenessTest uses;
// written from that caller, not from the library's code.
package com.github.f4b6a3.uuid.strategy.timestamp;

import java.util.concurrent.atomic.AtomicLong;

import com.github.f4b6a3.uuid.strategy.TimestampStrategy;
import com.github.f4b6a3.uuid.util.UuidTime;

/**
 * A timestamp strategy for a system clock that has stopped: the clock stays at the instant the
 * strategy was made, and each call moves one 100-nanosecond tick past the previous one, as a
 * creator must do to keep its UUIDs unique while the clock stands still.
 */
public final class StoppedTimestampStrategy implements TimestampStrategy {

	private final AtomicLong timestamp = new AtomicLong(UuidTime.getCurrentTimestamp());

	@Override
	public long getTimestamp() {
		return timestamp.getAndIncrement();
	}
}
