/*
 * Immutable pair of a tag and a thumbnail URL, built from a JSON object's "tag" and "thumb" keys
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.welrovan.smart.android.beta.theme.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CatItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public CatItem createFromParcel(Parcel in) {
			return new CatItem(in);
		}
 
		@Override
		public CatItem[] newArray(int size) {
			return new CatItem[size];
		}
		
		
    };
    
	private final String tag;
	private final String url;


	public CatItem(JSONObject jsonObject) throws JSONException {
		this.tag = jsonObject.getString("tag");
		this.url = jsonObject.getString("thumb");
	}

	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}


	/**
	 * Reads tag then url, mirroring writeToParcel; swapping either order would exchange the two
	 * values.
	 */
	public CatItem(Parcel in) {
		tag = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag);
		dest.writeString(url);
	}
}
