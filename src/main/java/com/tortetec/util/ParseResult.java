package com.tortetec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer that carries a list: the file list or the recording size list. The lists start
 * empty and are filled by NVTKitModel.
 */
public class ParseResult {

	public static class FileItem {
		public String NAME;
		public String FPATH;
		public String SIZE;
		public String TIME;
	}

	private List<FileItem> fileItemList = new ArrayList<FileItem>();
	private ArrayList<String> recIndexList = new ArrayList<String>();
	private ArrayList<String> recInfoList = new ArrayList<String>();

	public List<FileItem> getFileItemList() {
		return fileItemList;
	}

	public ArrayList<String> getRecIndexList() {
		return recIndexList;
	}

	public ArrayList<String> getRecInfoList() {
		return recInfoList;
	}
}
