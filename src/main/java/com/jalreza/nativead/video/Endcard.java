package com.jalreza.nativead.video;

import org.json.JSONObject;

/**
 * The card shown over the video once it has played to the end.
 */
class Endcard extends Card {
	Endcard(JSONObject jsonObject) throws InstantiationException {
		super(jsonObject);
	}
}
