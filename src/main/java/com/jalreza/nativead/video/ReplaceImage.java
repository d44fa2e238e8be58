package com.jalreza.nativead.video;

import org.json.JSONObject;

/**
 * The card shown in place of the video when it cannot be cached or played.
 */
class ReplaceImage extends Card {
	ReplaceImage(JSONObject jsonObject) throws InstantiationException {
		super(jsonObject);
	}
}
