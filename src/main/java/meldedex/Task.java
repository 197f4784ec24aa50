package meldedex;

import java.io.Serializable;

/**
 * Definition of one task: per-flight maximum and minimum times and a window time. The length of
 * maxTimes sets the number of flights.
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int MAX_FLIGHT_TIMES = 20;

	private int fIndex; // Index in the F3K task pool
	private int numFlights; // The number of flight times (not rounds)
	private String name; // Short name
	private String longName; // Long name
	private int[] maxTimes; // Maximum time in seconds per flight
	private int[] minTimes; // Minimum time limit
	private int windowTime; // Time in seconds
	private boolean isSpeedTask; // True if times are entered in 1/100 seconds

	/** Init a task with maximum and minimum times
	 * @param name short name
	 * @param longName long name
	 * @param maxTimes maximum time, 0 for no max
	 * @param minTimes minimum time, 0 for no min
	 * @param windowTime window time in seconds
	 * @param isSpeedTask true for a speed task
	 */
	public Task(String name, String longName, int[] maxTimes, int[] minTimes,
			int windowTime, boolean isSpeedTask) {
		// The arrays are kept by reference, so later changes to the caller's arrays show through
		// here.
		this.name = name;
		this.longName = longName;
		this.maxTimes = maxTimes;
		this.minTimes = minTimes;
		this.windowTime = windowTime;
		this.isSpeedTask = isSpeedTask;
		// maxTimes must not be null. minTimes may be null or shorter, and missing entries read as
		// 0.
		this.numFlights = maxTimes.length;
		
		// More than MAX_FLIGHT_TIMES flights throws, and no task is created.
		if ( numFlights > Task.MAX_FLIGHT_TIMES ) {
			throw new IllegalArgumentException("Too many flight times "
					+ numFlights + ". Max # flight times = " + Task.MAX_FLIGHT_TIMES );
		}
	}

	/** Init a time/duration (non-speed) task without a minimum time.
	 * @param name short name
	 * @param longName long name
	 * @param maxTimes maximum time, 0 for no max
	 */
	public Task(String name, String longName, int[] maxTimes) {
		// Defaults: a 600 second window, non-speed scoring and no minimum times.
		this(name, longName, maxTimes, null, 600, false);
	}

	/** Init a time/duration (non-speed) task without a minimum time and a specific window time
	 * @param name short name
	 * @param longName long name
	 * @param maxTimes maximum time, 0 for no max
	 * @param windowTime set the window time in seconds
	 */
	public Task(String name, String longName, int[] maxTimes, int windowTime) {
		this(name, longName, maxTimes, null, windowTime, false);
	}

	/** Init a time/duration (non-speed) task with minimum times
	 * @param name short name
	 * @param longName long name
	 * @param maxTimes maximum time, 0 for no max
	 * @param minTimes minimum time, 0 for no min
	 */
	public Task(String name, String longName, int[] maxTimes, int[] minTimes) {
		// Uses the same 600 second default window as the three-argument form.
		this(name, longName, maxTimes, minTimes, 600, false);
	}

	/** Init a time/duration (non-speed) task with minimum times and a specific window time
	 * @param name short name
	 * @param longName long name
	 * @param maxTimes maximum time, 0 for no max
	 * @param minTimes minimum time, 0 for no min
	 * @param windowTime set the window time in seconds
	 */
	public Task(String name, String longName, int[] maxTimes, int[] minTimes, int windowTime) {
		this(name, longName, maxTimes, minTimes, windowTime, false);
	}

	/** Test if a task uses speed
	 * @return true if the task is a speed task
	 */
	public boolean isSpeedTask() {
		// For speed tasks, times are handled in hundredths of a second.
		return isSpeedTask;
	}

	/** Get the index in the f3k pool
	 * @return Index value from f3k pool
	 */
	public int getPoolIndex() {
		return fIndex;
	}

	/** Short name of the task
	 * @return short name
	 */
	public String getName() {
		return name;
	}

	/** Long name of the task
	 * @return long name
	 */
	public String getLongName() {
		return longName;
	}

	public int getNumFlights() {
		return this.numFlights;
	}

	public String toString() {
		return name;
	}

	/** Get the maximum flight time by index. Starts with zero
	 * @param flightIndex flight index
	 * @return Max time in seconds or 0 for no max
	 */
	public int getMaxTimeCut(int flightIndex) {
		// No max times defined
		if (maxTimes == null)
			return 0;

		// No max time for this index defined
		if (maxTimes.length <= flightIndex)
			return 0;

		// flightIndex must not be negative.
		return maxTimes[flightIndex];
	}
	
	/** Get the minimum time by flight index
	 * @param flightIndex
	 * @return Minimum time in seconds or 0 for no min
	 */
	public int getMinTimeCut(int flightIndex) {
		// No data
		if (minTimes == null)
			return 0;

		// No data for this index
		if (minTimes.length <= flightIndex)
			return 0;

		return minTimes[flightIndex];
	}

	/** Get the window time in seconds
	 * @return 0 for no window time
	 */
	public int getWindowTime() {
		// Callers treat 0 or less as no window.
		return windowTime;
	}
}
