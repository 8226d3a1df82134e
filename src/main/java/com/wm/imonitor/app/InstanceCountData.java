/*
 * Tallies instances by status for one search result; the identity fields are fixed when built, and
 * each count call adds one to all and to at most one category. Instance.search keeps one tally
 * with all-null identity for the whole result and one per process key and model version, which
 * InstancesContainer.add feeds.
 */
package com.wm.imonitor.app;

import com.wm.monitor.db.Constants;

import java.util.stream.IntStream;

/**
 * The instance counts by category of a search, overall or of one model version. Codes outside the
 * categories count in all only.
 */
public class InstanceCountData implements Constants {

	/**
	 * All four are null on the overall tally; on a per-version tally they come from the first row
	 * found for that key and version.
	 */
	private final String modelId, modelVersion, processLabel, processPath;
	private int all, running, completed, needsAttention, canceled, terminated, interrupted, suspended;

	InstanceCountData(String modelId, String modelVersion, String processLabel, String processPath) {
		this.modelId = modelId;
		this.modelVersion = modelVersion;
		this.processLabel = processLabel;
		this.processPath = processPath;
	}

	void count(int status) {
		all++;
		// Checked in this order, so a code that is in more than one status array counts only under
		// the first one that matches.
		if (IntStream.of(RUNNING_STATUSES).anyMatch(s -> s == status))
			running++;
		else if (IntStream.of(COMPLETED_STATUSES).anyMatch(s -> s == status))
			completed++;
		else if (IntStream.of(NEEDS_ATTENTION_STATUSES).anyMatch(s -> s == status))
			needsAttention++;
		else if (status == STATUS_SUSPENDED)
			suspended++;
		else if (status == STATUS_CANCELED)
			canceled++;
		else if (status == STATUS_TERMINATED)
			terminated++;
		else if (status == STATUS_INTERRUPTED)
			interrupted++;
	}

	public String getModelId() {
		return modelId;
	}

	public String getModelVersion() {
		return modelVersion;
	}

	public String getProcessLabel() {
		return processLabel;
	}

	public String getProcessPath() {
		return processPath;
	}

	public int getAll() {
		return all;
	}

	public int getRunning() {
		return running;
	}

	public int getCompleted() {
		return completed;
	}

	public int getNeedsAttention() {
		return needsAttention;
	}

	public int getCanceled() {
		return canceled;
	}

	public int getTerminated() {
		return terminated;
	}

	public int getInterrupted() {
		return interrupted;
	}

	public int getSuspended() {
		return suspended;
	}
}
