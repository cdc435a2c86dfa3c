package com.tortetec.gps;

import java.util.ArrayList;

/**
 * A video's GPS track. Status "0" means the points are valid; any other status is the
 * camera's error code (or the model's, see NVTKitModel.GetGpsFile) and the list is empty.
 */
public class NVTKitGPSFile {

	private String status;
	private String format;
	private ArrayList<NVTKitGPS> list;

	public NVTKitGPSFile(String status, String format, ArrayList<NVTKitGPS> list) {
		this.status = status;
		this.format = format;
		this.list = list;
	}

	public String getStatus() {
		return status;
	}

	public String getGPSFormat() {
		return format;
	}

	public ArrayList<NVTKitGPS> getGPSDataList() {
		return list;
	}

	public NVTKitGPS qryGPSFromGPSDataList(int index) {
		return list.get(index);
	}
}
