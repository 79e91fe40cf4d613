/*
 * Checks a time-based UUID creator for duplicates under concurrency. start launches threadCount
 * workers, each of which creates requestCount UUIDs. Every UUID is reduced to a long key built
 * from its timestamp and clock sequence, and the key goes into one HashSet shared by all workers;
 * start then waits for them. A repeated key is printed to stderr or thrown, depending on the
 * exception flag. main runs the check for a time-based creator and then for a time-ordered one.
 */
package com.github.f4b6a3.uuid;

import com.github.f4b6a3.uuid.creator.AbstractTimeBasedUuidCreator;
import com.github.f4b6a3.uuid.creator.rfc4122.TimeBasedUuidCreator;
import com.github.f4b6a3.uuid.creator.rfc4122.TimeOrderedUuidCreator;
import com.github.f4b6a3.uuid.exception.UuidCreatorException;
import com.github.f4b6a3.uuid.strategy.timestamp.StoppedTimestampStrategy;
import com.github.f4b6a3.uuid.util.UuidUtil;

import java.util.HashSet;
import java.util.UUID;

public class UniquenessTest {

	private int threadCount;
	private int requestCount;
	private HashSet<Long> hashSet;
	private boolean verbose;
	private boolean exception;
	private AbstractTimeBasedUuidCreator creator;

	public UniquenessTest(AbstractTimeBasedUuidCreator creator, int threadCount, int requestCount, boolean verbose,
			boolean exception) {
		this.threadCount = threadCount;
		this.requestCount = requestCount;
		this.creator = creator;
		this.verbose = verbose;
		this.exception = exception;
		this.initCache();
	}

	/**
	 * Each instance gets a fresh set, so keys from separate runs never count as duplicates of each
	 * other.
	 */
	private void initCache() {
		this.hashSet = new HashSet<>();
	}

	public void start() {

		Thread[] threads = new Thread[threadCount];

		for (int i = 0; i < this.threadCount; i++) {
			Thread thread = new Thread(new UniquenessTestThread(i, verbose, exception));
			thread.start();
			threads[i] = thread;
		}

		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag. While the flag is set, each later join throws at
				// once and lands here too, so start can return before every worker has ended.
				Thread.currentThread().interrupt();
			}
		}
	}

	public class UniquenessTestThread implements Runnable {

		private int id;
		private boolean verbose;
		private boolean exception;

		public UniquenessTestThread(int id, boolean verbose, boolean exception) {
			this.id = id;
			this.verbose = verbose;
			this.exception = exception;
		}

		public void run() {

			UUID uuid;
			long msb = 0;
			long lsb = 0;
			long value = 0;
			int progress = 0;
			int max = requestCount;

			for (int i = 0; i < max; i++) {
				uuid = null;
				try {
					// A UuidCreatorException gets one retry; a second failure propagates and ends
					// this worker.
					uuid = creator.create();
				} catch (UuidCreatorException e) {
					uuid = creator.create();
				}

				// The key puts the timestamp above the low 16 bits and ORs in the clock sequence.
				// For example, timestamp 5 and clock sequence 3 give 5 << 16 | 3 = 327683.
				msb = UuidUtil.extractTimestamp(uuid) << 16;
				lsb = UuidUtil.extractClockSequence(uuid);
				value = msb | lsb;

				if (this.verbose) {
					progress = (int) ((i * 1.0 / max) * 100d);
					// With max 1,000,000, progress stays 0 for i from 0 to 9,999, so each of those
					// 10,000 iterations prints a line.
					if (progress % 10 == 0) {
						System.out.println(String.format("[Thread %06d] %s %s %s%%", id, uuid, i, progress));
					}
				}

				// Locking the shared set makes the check-and-add atomic across workers, because
				// HashSet is not thread-safe.
				synchronized (hashSet) {
					if (!hashSet.add(value)) {
						if (exception) {
							// The exception escapes run and stops only this worker. The other
							// workers keep going, and start's join on this thread still returns.
							throw new RuntimeException(
									String.format("[Thread %06d] %s %s %s%% [DUPLICATE]", id, uuid, i, progress));
						} else {
							System.err.println(
									String.format("[Thread %06d] %s %s %s%% [DUPLICATE]", id, uuid, i, progress));
						}
					}
				}
			}

			if (this.verbose) {
				System.out.println(String.format("[Thread %06d] Done.", id));
			}
		}
	}

	public static void execute(AbstractTimeBasedUuidCreator creator, int threadCount, int requestCount, boolean verbose,
			boolean exception) {
		UniquenessTest test = new UniquenessTest(creator, threadCount, requestCount, verbose, exception);
		test.start();
	}

	public static void main(String[] args) {

		System.out.println("-------------------------------------------");
		System.out.println("Time-Based");
		System.out.println("-------------------------------------------");

		TimeBasedUuidCreator creator = (TimeBasedUuidCreator) UuidCreator.getTimeBasedCreator()
				.withTimestampStrategy(new StoppedTimestampStrategy());
		boolean verbose = true;
		boolean exception = false;
		int threadCount = 16;
		int requestCount = 1_000_000;

		// execute blocks until its workers finish, so the time-ordered run normally starts only
		// after this one ends.
		execute(creator, threadCount, requestCount, verbose, exception);

		System.out.println("-------------------------------------------");
		System.out.println("Ordered-Based");
		System.out.println("-------------------------------------------");

		TimeOrderedUuidCreator orderedCreator = (TimeOrderedUuidCreator) UuidCreator.getTimeOrderedCreator()
				.withTimestampStrategy(new StoppedTimestampStrategy());
		boolean orderedVerbose = true;
		boolean orderedException = false;
		int orderedThreadCount = 16;
		int orderedRequestCount = 1_000_000;

		execute(orderedCreator, orderedThreadCount, orderedRequestCount, orderedVerbose, orderedException);

	}
}
