package com.tortetec.album;

/**
 * The common part of every camera answer: &lt;root&gt;&lt;cmd/&gt;&lt;status/&gt;&lt;value/&gt;&lt;/root&gt;.
 * Filled by XmlHelper.
 */
public class XmlBean {

	private String cmd;
	private String status;
	private String value;

	public String getCmd() {
		return cmd;
	}

	public String getStatus() {
		return status;
	}

	public String getValue() {
		return value;
	}
}
