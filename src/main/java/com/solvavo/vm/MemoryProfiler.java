/*
 * Times named sections on a clock that stops while the profiler does its own work, including the
 * forced garbage collection on each exit. Calls to enterSection and exitSection pair up per name
 * through a stack of start times. Heap sizes come straight from the runtime.
 */
package com.solvavo.vm;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

public final class MemoryProfiler {

	private Runtime runtime = null;
	private long activeSections = 0;
	private HashMap<String, SectionStats> sectionMap = null;

	public MemoryProfiler(){
		// Initialization.
		runtime = Runtime.getRuntime();
		sectionMap = new HashMap<String, SectionStats>();
		
		// Initialize the timer.
		if (!initialized) {
			initialized = true;

			clockPaused = false;
			clockStartMillis = SystemClock.uptimeMillis();
			clockDepth = 0;
			accumulatedMillis = 0;
		}
	}

	public final SectionStats enterSection(String section) {
		startClock();
		SectionStats sectionStats = sectionMap.get(section);
		if (null == sectionStats) {
			sectionStats = new SectionStats();
		}
		sectionStats.startTimes.add(Long.valueOf(getElapsedMillis()));
		sectionStats.callCount += 1;
		sectionMap.put(section, sectionStats);
		activeSections += 1;
		stopClock();
		return sectionStats;
	}

	public final SectionStats exitSection(String section) {
		// startClock runs first so that the forced collection below is left out of the section's
		// duration.
		startClock();
		// First, force a garbage collection.
		runtime.gc();
		
		SectionStats sectionStats = sectionMap.get(section);
		if (null != sectionStats) {
			// Pops the newest start, so exits match entries last-in-first-out: entering A at 10
			// and at 20, then exiting at 25, gives lastDuration 5 and leaves [10] on the stack,
			// and a later exit at 40 gives 30.
			sectionStats.lastDuration = getElapsedMillis() - sectionStats.startTimes.get(sectionStats.startTimes.size() - 1).longValue();
			sectionStats.startTimes.remove(sectionStats.startTimes.size() - 1);
			// Only the outermost exit adds to totalTime, so in that example the total grows by 30,
			// not 35, and nested time is not counted twice.
			if(sectionStats.startTimes.size() == 0){
				sectionStats.totalTime += sectionStats.lastDuration;
			}
		}
		activeSections -= 1;
		stopClock();
		return sectionStats;
	}

	public final HashMap<String, SectionStats> getSectionMap(){
		return sectionMap;
	}
	
	public final long getFreeMemory() {
		return runtime.freeMemory();
	}

	public final long getTotalMemory() {
		return runtime.totalMemory();
	}

	public final long getActiveSections(){
		return activeSections;
	}
	
	private boolean initialized = false;
	private boolean clockPaused = false;
	/**
	 * Uptime when the clock last resumed; accumulatedMillis holds the time banked before that, and
	 * clockDepth counts startClock calls not yet released.
	 */
	private long clockStartMillis = 0;
	private long accumulatedMillis = 0;
	private long clockDepth = 0;

	/**
	 * Pauses the timer so the profiler's own work is not counted; calls nest.
	 */
	protected final void startClock() {
		clockDepth += 1;
		if (!clockPaused) {
			// Only the first, unnested pause banks time: running since uptime 100 with nothing
			// banked, a pause at 150 banks 50, and getElapsedMillis returns 50 until the clock
			// resumes.
			accumulatedMillis += SystemClock.uptimeMillis() - clockStartMillis;
			clockPaused = true;
		}
	}

	/**
	 * Restarts the timer once every nested pause has been released.
	 */
	protected final void stopClock() {
		if (clockPaused) {
			clockStartMillis = SystemClock.uptimeMillis();
			clockDepth -= 1;
			if (0 == clockDepth) {
				clockPaused = false;
			}
		}
	}

	protected final long getElapsedMillis() {
		if (clockPaused) {
			return accumulatedMillis;
		} else {
			// Resumed at 160 with 50 banked, a call at 200 returns 40 + 50 = 90.
			return ((SystemClock.uptimeMillis() - clockStartMillis) + accumulatedMillis);
		}
	}

	public final class SectionStats {

		public long totalTime = 0;
		public long lastDuration = 0;
		public long callCount = 0;
		public ArrayList<Long> startTimes = null;

		public SectionStats() {
			startTimes = new ArrayList<Long>();
		}

	}
}
