/*
 * One GPS point: latitude and longitude as doubles.
 */
package com.tortetec.gps;

public class NVTKitGPS {
	public double lat;
	public double lng;
}
