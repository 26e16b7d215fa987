/*
 * Describes one entry in the page sequence. A non-empty devicePath marks a document page; an empty
 * one marks an ad, whose content comes from type, url, adPageNo, campaignId and interactive.
 * PageAdapter compares type with literals equal to ADPDF, ZIP, URL, HTML and SCRIPT.
 */
package pdf.pages;

import com.evrorex.maglibrary.models.Interactive;

import java.io.Serializable;

public class PageItem implements Serializable {

	public static final String PDF = "pdf";
	public static final String ADPDF = "adpdf";
	public static final String ZIP = "zip";
	public static final String URL = "url";
	public static final String SCRIPT = "script";
	public static final String HTML = "html";
	private String title = "";
	private String type = "";
	/**
	 * An empty value marks an ad entry. Otherwise PageAdapter parses it with Integer.parseInt, so
	 * it must be a decimal integer and must not be null.
	 */
	private String devicePath = "";
	/**
	 * PageAdapter drops the last two characters of the first item's thumbnail URL to build the
	 * subscribe view's image prefix.
	 */
	private String thumbNailURL = "";
	private String filePosition = "";
	private String url = "";
	private String adPageNo = "";
	private Interactive interactive;
	private String campaignId = "";
	private boolean isDirectDownload;
	/**
	 * Not a constructor parameter, so it stays false until setEasyRead is called.
	 */
	private boolean isEasyRead = false;
	

	/**
	 * Arguments are stored without checks, so a null string stays null. A null devicePath would
	 * make PageAdapter's equals and isEmpty calls throw.
	 */
	public PageItem(String title,String type,String devicePath,String url,String thumbnailUrl,String position,String adNo,boolean isDirect,Interactive interactive,String campaignId) {
		this.title = title;
		this.type = type;
		this.devicePath =devicePath;
		this.isDirectDownload = isDirect;
		this.interactive = interactive;
		setFilePosition(position);
		setThumbNailURL(thumbnailUrl);
		setUrl(url);
		setAdPageNo(adNo);
		setCampaignId(campaignId);
	}
	public String getAdPageNo() {
		return adPageNo;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public String getFilePosition() {
		return filePosition;
	}

	public Interactive getInteractive() {
		return interactive;
	}

	public String getThumbNailURL() {
		return thumbNailURL;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	
	public boolean isDirectDownload() {
		return isDirectDownload;
	}
	public boolean isEasyRead() {
		return isEasyRead;
	}
	public void setAdPageNo(String adPageNo) {
		this.adPageNo = adPageNo;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}

	public void setEasyRead(boolean isEasyRead) {
		this.isEasyRead = isEasyRead;
	}

	public void setFilePosition(String filePosition) {
		this.filePosition = filePosition;
	}

	public void setThumbNailURL(String thumbNailURL) {
		this.thumbNailURL = thumbNailURL;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	}
