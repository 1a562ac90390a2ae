/*
 * Production callbacks: a message asking the user to act, and step-of-total progress.
 */
package com.gartaro.xhl;

public interface CallBackOnProductionProgress {
	void onAskUserAction(String message);
	void onProducerProgress(int step, int total, String message);
}
