/*
 * Holds one battery reading, the charge level, temperature, voltage and a time string, in public
 * mutable fields; being Serializable lets a list of readings go through Java object serialization.
 */
package com.CalteLor.BatteryBooster.extra;

import java.io.Serializable;

/**
 * One logged battery reading
 *
 */
public final class Measurement implements Serializable {

	private static final long serialVersionUID = 1L;

	public int level;
	public float temperature;
	public float voltage;
	public String time;

	public Measurement(int level, float temperature, float voltage, String time) {
		this.level = level;
		this.temperature = temperature;
		this.voltage = voltage;
		this.time = time;
	}
}
