// Stand-in for the AMap search SDK (not available here): input tips. The tips are the places of the stand-in's place
// list whose name or address contains the keyword, and, when the query names a city, that lie in that city; they
// reach the listener on the main looper with code 1000 (1901, invalid parameter, for an empty keyword).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String keyword = query.getKeyword();
                if (TextUtils.isEmpty(keyword)) {
                    listener.onGetInputtips(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                List<Tip> tips = new ArrayList<>();
                for (Place p : Place.all()) {
                    if ((p.name.contains(keyword) || p.address.contains(keyword))
                            && (TextUtils.isEmpty(query.getCity()) || p.city.equals(query.getCity()))) {
                        tips.add(new Tip(p.name, p.address, p.city + p.district, new LatLonPoint(p.lat, p.lng)));
                    }
                }
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }
}
