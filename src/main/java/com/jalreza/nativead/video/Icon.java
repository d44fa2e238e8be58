/*
 * Parses an icon description from JSON into size, placement, timing, the resource as html or an
 * image source, a click-through target and lists of tracking URLs. The keys program, width,
 * height, xPosition, yPosition, resource and clickThrough are required, and a missing one makes
 * the constructor throw JSONException. The keys offset, duration, viewTracking and clickTracking
 * are optional. Several setters keep their defaults when given unusable values.
 */
package com.jalreza.nativead.video;

import com.jalreza.common.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Icon {
	private String program;
	/**
	 * Size defaults survive any JSON value of zero or less; for example, a width of -5 leaves 32.
	 */
	private int width = 32;	
	private int height = 32;	
	private String xPosition = "right";	
	private String yPosition = "bottom";
	private int offset = 0;
	/**
	 * Stays -1 when the key is absent or its value is 0.
	 */
	private int duration = -1;
	private String type;
	private String html;
	private String imgSrc;
	private String[] viewTracking;
	private String clickThrough;
	private String[] clickTracking;
	
	Icon(JSONObject icon) throws JSONException {
		setProgram(icon.getString("program"));
		setWidth(icon.getInt("width"));
		setHeight(icon.getInt("height"));
		setxPosition(icon.getString("xPosition"));
		setyPosition(icon.getString("yPosition"));
		JSONObject resource = icon.getJSONObject("resource");
		setType(resource.getString("type"));
		// Any type other than html is read as an image and must carry a src key.
		if (resource.getString("type").equals("html")) {
			setHtml(resource.getString("html"));
		} else {
			setImgSrc(resource.getString("src"));
		}
		if (icon.has("offset")) {
			setOffset(icon.getInt("offset"));	
		}
		if (icon.has("duration")) {
			setDuration(icon.getInt("duration"));
		}
		if (icon.has("viewTracking")) {
			JSONArray vtArray = icon.getJSONArray("viewTracking");
			// An empty array yields an empty non-null array, which differs from the null left when
			// the key is absent.
			String[] vtUrls = new String[vtArray.length()];
			if (vtArray.length() > 0) {
				for(int i = 0; i < vtArray.length(); i++) {
					vtUrls[i] = vtArray.getString(i);
				}
			}
			setViewTracking(vtUrls);
		}
		setClickThrough(icon.getString("clickThrough"));
		// Unlike viewTracking, an explicit JSON null here is skipped and leaves the field null.
		if (icon.has("clickTracking") && !icon.isNull("clickTracking")) {
			JSONArray ctArray = icon.getJSONArray("clickTracking");
			String[] ctUrls = new String[ctArray.length()];
			if (ctArray.length() > 0) {
				for(int i = 0; i < ctArray.length(); i++) {
					ctUrls[i] = ctArray.getString(i);
				}
			}
			setClickTracking(ctUrls);
		}
	}
	
	public String getProgram() {
		return program;
	}
	private void setProgram(String program) {
		this.program = program;
	}
	public int getWidth() {
		return width;
	}
	private void setWidth(int width) {
		if (width <= 0)
			return;
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		if (height <= 0)
			return;
		this.height = height;
	}
	public String getxPosition() {
		return xPosition;
	}
	private void setxPosition(String xPosition) {
		// When StringUtil.isEmpty reports the value empty, the default "right" is kept; yPosition
		// keeps "bottom" the same way.
		if (StringUtil.isEmpty(xPosition))
			return;
		this.xPosition = xPosition;
	}
	public String getyPosition() {
		return yPosition;
	}
	private void setyPosition(String yPosition) {
		if (StringUtil.isEmpty(yPosition))
			return;
		this.yPosition = yPosition;
	}
	public int getOffset() {
		return offset;
	}
	private void setOffset(int offset) {
		this.offset = offset;
	}
	public int getDuration() {
		return duration;
	}
	private void setDuration(int duration) {
		if (duration == 0)
			return;
		this.duration = duration;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setImgSrc(String src) {
		imgSrc = src;
	}
	
	public String getImgSrc() {
		return imgSrc;
	}
	
	public String getHtml() {
		return html;
	}
	private void setHtml(String html) {
		this.html = html;
	}

	/**
	 * Returns the stored array itself, so callers share it with this object.
	 */
	public String[] getViewTracking() {
		return viewTracking;
	}
	private void setViewTracking(String[] viewTracking) {
		this.viewTracking = viewTracking;
	}
	void clearViewTracking(){
		// After this, getViewTracking returns null, the same as when the JSON had no viewTracking
		// key.
		this.viewTracking = null;
	}

	public String getClickThrough() {
		return clickThrough;
	}
	private void setClickThrough(String clickThrough) {
		this.clickThrough = clickThrough;
	}
	
	public String[] getClickTracking() {
		return clickTracking;
	}
	private void setClickTracking(String[] clickTracking) {
		this.clickTracking = clickTracking;
	}
}
