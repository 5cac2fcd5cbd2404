// Stand-in for com.fenvalio.android.maps.TGeoDecode, the map SDK's reverse geocoder (SDK and service can't be had):
// search(point) answers later on the main thread through the listener, with a TGeoAddress made from the point
// itself (error code 0), or with no address and an error code when the point is missing.
package com.fenvalio.android.maps;

import android.os.Handler;
import android.os.Looper;

import com.fenvalio.maps.status.MapStatusCode;

public class TGeoDecode {

	public interface OnGeoResultListener {
		void onGeoDecodeResult(TGeoAddress result, int errorCode);
	}

	private final OnGeoResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TGeoDecode(OnGeoResultListener listener) {
		this.listener = listener;
	}

	public void search(final GeoPoint point) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (point == null) {
					listener.onGeoDecodeResult(null, MapStatusCode.CODE_ERROR_PARAM);
				} else {
					listener.onGeoDecodeResult(new TGeoAddress(point), 0);
				}
			}
		});
	}
}
