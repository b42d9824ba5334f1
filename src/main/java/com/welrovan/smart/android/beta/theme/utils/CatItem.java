package com.welrovan.smart.android.beta.theme.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CatItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public CatItem createFromParcel(Parcel arg0) {
			return new CatItem(arg0);
		}
 
		@Override
		public CatItem[] newArray(int arg0) {
			return new CatItem[arg0];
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


	public CatItem(Parcel in) {
		tag = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeString(tag);
		arg0.writeString(url);
	}
}
