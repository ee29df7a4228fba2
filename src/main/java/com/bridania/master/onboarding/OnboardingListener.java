/*
 * Callback through which onboarding pages ask their host to advance.
 */
package com.bridania.master.onboarding;

public interface OnboardingListener {
	
	public void onClickNext();
}
