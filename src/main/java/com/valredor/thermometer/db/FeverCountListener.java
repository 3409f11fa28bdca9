/*
 * Callback interface whose one method receives a count as a String.
 */
package com.valredor.thermometer.db;

public interface FeverCountListener {
	public void onSuccess(String count);
}
