/*
 * Listener for a closed connection id and for property changes, overloaded for string or int
 * values.
 */
package com.gartaro.xhl;

public interface StateListener {
	void onConnexionClosed(int connexionId);
	void onPropertyChange(String propertyName, String newValue);
	void onPropertyChange(String propertyName, int newValue);
}
