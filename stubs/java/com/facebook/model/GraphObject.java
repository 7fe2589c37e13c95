/*
 * Stand-in for the Facebook SDK's GraphObject: the JSON data of a Graph answer.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
