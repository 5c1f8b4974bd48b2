package io.zaldavia.onedata.loadgen.c;

import io.zaldavia.onedata.loadgen.model.TestResult;

import java.util.List;
import java.util.Map;

/**
 * Holds the stage map and the id of the job that runs on the current thread, so jobs in
 * different threads do not mix.
 */
public class JobContext {

	private static final ThreadLocal<Map<String, List<TestResult>>> tracker = new ThreadLocal<>();
	private static final ThreadLocal<String> currentJob = new ThreadLocal<>();

	public static void setTracker(Map<String, List<TestResult>> stageMap) {
		tracker.set(stageMap);
	}

	public static Map<String, List<TestResult>> getTracker() {
		return tracker.get();
	}

	public static void setCurrentJob(String uuid) {
		currentJob.set(uuid);
	}

	public static String getCurrentJob() {
		return currentJob.get();
	}

}
