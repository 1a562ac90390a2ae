package com.gartaro.xhl;

/**
 * Notifies a listener that the given device's configuration has changed.
 */
public interface ConfigurationChangedListener {
	void onConfigurationChanged(XHL_Device source);
}
