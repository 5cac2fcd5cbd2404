/*
 * Shows a map centred on the manager's stored location, lets the user tap a new point, shows its
 * reverse-geocoded address, and submits the chosen coordinates. onCreate reads managerId and type
 * from the application, and initLocation fetches the stored latitude and longitude. On success,
 * setData builds the map, adds the tap overlay and the location marker, and starts a reverse
 * geocode. A tap on MyOverlay calls onTapSelect, which replaces mLat and mLon and geocodes again.
 * The confirm button sends the current mLat and mLon; on success it stores the returned managerId
 * and type in the application and moves to CompanyMainActivity.
 */
package com.branezo.tourist.ui.company;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.OnTapListener;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.TGeoAddress;
import com.fenvalio.android.maps.TGeoDecode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Activity_CompanyLocation extends BaseActivity implements TGeoDecode.OnGeoResultListener, OnTapListener,
        View.OnClickListener, WebService.HttpResponseListener {

    private MapView mapView = null;

    private MapController controller = null;

    private TextView header_jump;

    /**
     * Longitude in degrees. It is first set from the server and then replaced by each tap, and
     * upDateMyLocation sends this value.
     */
    private double mLon;// 经度

    /**
     * Latitude in degrees, kept in step with mLon.
     */
    private double mLat;// 纬度

    private String managerId;

    private String type;

    private GeoPoint mGeoPoint;

    private TextView sure_mylocation;

    private TextView current_location_text, current_location_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companylocation);
        managerId = ((MyApplication) getApplication()).getManagerId();
        type = ((MyApplication) getApplication()).getType();
        initLocation();
    }
    @Override
    public void onTapSelect(GeoPoint point) {
        mGeoPoint = point;
        // Converts microdegrees to degrees, for example 39909230 / 1e6 = 39.90923.
        mLat = point.getLatitudeE6() / 1e6;
        mLon = point.getLongitudeE6() / 1e6;

        current_location_point.setText("N" + StringUtils.doubleFromat(mLat) + ",S" + StringUtils.doubleFromat(mLon));
        // A new decoder is created for each tap, and its result arrives in onGeoDecodeResult.
        TGeoDecode decode = new TGeoDecode(Activity_CompanyLocation.this);
        decode.search(point);
    }


    public void initLocation() {
        sure_mylocation = (TextView) findViewById(R.id.sure_mylocation);
        current_location_text = (TextView) findViewById(R.id.current_location_text);
        current_location_text.setText("当前位置:");
        current_location_point = (TextView) findViewById(R.id.current_location_point);
        current_location_point.setText("");

        WebserviceImpl impl = new WebserviceImpl();
        impl.myLocation(type, managerId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // The reply must carry latitude and longitude as strings that Double.valueOf can
                // parse.
                JSONObject jsonObject = JSONObject.parseObject(result);
                mLat = Double.valueOf(jsonObject.getString("latitude"));
                mLon = Double.valueOf(jsonObject.getString("longitude"));
                current_location_point.setText("N" + StringUtils.doubleFromat(mLat) + ",S" + StringUtils.doubleFromat(mLon));
                setData();
                // The confirm listener is attached only here, so the button does nothing until a
                // location has been fetched.
                sure_mylocation.setOnClickListener(Activity_CompanyLocation.this);
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure the map is never set up and the confirm button stays inert.
                current_location_text.setText("当前位置:" + "获取地址失败！");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure_mylocation:
                upDateMyLocation();
                break;
        }
    }

    public void upDateMyLocation() {
        // progressDialog is inherited from BaseActivity. Every path below dismisses it.
        progressDialog.show();
        WebserviceImpl impl = new WebserviceImpl();
        // Coordinates are sent as strings by concatenation, for example 39.90923 + "" gives
        // "39.90923".
        impl.comfirmMylocation(type, managerId, mLat + "", mLon + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                String managerId = jsonObject.getString("managerId");
                // A missing or empty managerId in the reply is treated as failure.
                if (managerId == null || managerId.equals("")) {
                    Toast.makeText(Activity_CompanyLocation.this, "验证错误", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    ((MyApplication) getApplication()).setManagerId(managerId);
                    ((MyApplication) getApplication()).setType(jsonObject.getString("type"));
                    Intent intent = new Intent(Activity_CompanyLocation.this, CompanyMainActivity.class);
                    goToOtherClass(intent);
                    finish();
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(Activity_CompanyLocation.this, "验证错误", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            }
        });
    }

    public void setData() {
        header_jump = (TextView) findViewById(R.id.header_jump);
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setSatellite(false);
        mapView.setBuiltInZoomControls(true);

        // 地图初始化定位
        controller = mapView.getController();
        // Degrees are converted to integer microdegrees by truncation, for example 116.397428 *
        // 1e6 gives 116397428.
        GeoPoint center = new GeoPoint((int) (mLat * 1e6), (int) (mLon * 1e6));//原点经纬度
        controller.setCenter(center); // 设置地图中心点
        controller.setZoom(12);// 设置地图zoom级别

        // MyOverlay reports every map tap back to this activity through OnTapListener. OverItemT
        // shows the fetched location.
        MyOverlay mo = new MyOverlay(this, this);
        List<Overlay> list = mapView.getOverlays();
        list.add(mo);

        OverItemT itemizedoverlay = new OverItemT(getResources().getDrawable(R.mipmap.icon_qipao), this, new GeoPoint(
                (int) (mLat * 1e6), (int) (mLon * 1e6)));
        list.add(itemizedoverlay);
        mapView.setFocusable(true);// 设置为可以点击
        mapView.setEnabled(true);


        // Leaves for the main screen without saving a location.
        header_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_CompanyLocation.this, CompanyMainActivity.class);
                goToOtherClass(intent);
                finish();
            }
        });

        // The initial reverse geocode is for the fetched location, before any tap.
        TGeoDecode decode = new TGeoDecode(Activity_CompanyLocation.this);
        GeoPoint gp = new GeoPoint((int) (mLat * 1e6), (int) (mLon * 1e6));
        decode.search(gp);

    }

    @Override
    public void onGeoDecodeResult(TGeoAddress result, int errorCode) {
        // Any nonzero errorCode is shown as a failure to get the address.
        if (errorCode != 0) {
            current_location_text.setText("当前位置:" + "获取地址失败！");
        } else {
            current_location_text.setText("当前位置:" + result.getFullName());
        }
    }

    @Override
    public void onResult(String result) {
        JSONObject jsonObject = JSONObject.parseObject(result);
        // Expects status "1", then a nested regeocode JSON string holding formatted_address.
        if (jsonObject.getString("status").equals("1")) {
            jsonObject = JSONObject.parseObject(jsonObject.getString("regeocode"));
            current_location_text.setText("当前位置:" + jsonObject.getString("formatted_address"));
        } else {
            current_location_text.setText("当前位置:" + "获取地址失败！");
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        current_location_text.setText("当前位置:" + "获取地址失败！");
    }

    /**
     * 自定义图层
     */
    public class MyOverlay extends Overlay {
        private Context mCon = null;
        private OverlayItem mItem = null;
        private Paint mPaint = null;

        public MyOverlay(Context con, OnTapListener listener) {
            // The listener may be null, and onTap checks it before calling.
            this.listener = listener;
            mCon = con;
            mPaint = new Paint();
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // Each tap replaces mItem, so only the latest tapped point is drawn. postInvalidate
            // schedules a redraw of the map.
            mItem = new OverlayItem(p, "Tap", p.toString());
            mapView.postInvalidate();
            if (this.listener != null) {
                listener.onTapSelect(p);

            }
            // Returning true marks the tap as handled by this overlay.
            return true;
        }

        private OnTapListener listener;

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
            // Shows the key code as a toast, then falls through to the default handling.
            Toast.makeText(mCon, "onKeyUp:" + keyCode, Toast.LENGTH_LONG).show();
            return super.onKeyUp(keyCode, event, mapView);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
            Toast.makeText(mCon, "onKeyDown:" + keyCode, Toast.LENGTH_LONG).show();
            return super.onKeyDown(keyCode, event, mapView);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView) {
            return super.onTouchEvent(event, mapView);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);

            if (mItem != null) {

                mPaint.setColor(Color.RED);

                Drawable marker = mCon.getResources().getDrawable(R.mipmap.icon_qipao);// 得到需要标在地图上的资源

                Point screenPoint = mapView.getProjection().toPixels(mItem.getPoint(), null);
                // Centres the marker horizontally and puts its bottom edge on the point. For
                // example, a 40x60 marker at (200,300) gets left 180, top 240, right 220, bottom
                // 300.
                marker.setBounds(screenPoint.x - marker.getIntrinsicWidth() / 2, screenPoint.y
                        - marker.getIntrinsicHeight(), screenPoint.x + marker.getIntrinsicWidth() / 2, screenPoint.y);
                marker.draw(canvas);

                Rect bounds = new Rect();
                mPaint.getTextBounds(mItem.getSnippet(), 0, mItem.getSnippet().length() - 1, bounds);
            }
        }

    }

    /**
     * Item overlay that holds the fetched location marker. boundCenterBottom anchors the marker's
     * bottom centre on the point. It is kept in the static mMaker, which is shared by all
     * instances and reused by addItem.
     */
    static class OverItemT extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {

        private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();// 点数据
        private Context mContext = null;
        private static Drawable mMaker = null;
        private double mLat1 = 39.90923;
        private double mLon1 = 116.397428;

        public OverItemT(Drawable marker, Context context, GeoPoint geoPoint) {
            super(mMaker = boundCenterBottom(marker));

            mContext = context;
            GeoList.add(new OverlayItem(geoPoint, "P1", "point1"));

            // populate must run after every list change so that the base class rebuilds its items
            // through createItem and size.
            populate();// 刷新显示
        }

        @Override
        protected OverlayItem createItem(int i) {
            return GeoList.get(i);
        }

        @Override
        public int size() {
            return GeoList.size();
        }

        public void addItem(OverlayItem item) {
            item.setMarker(mMaker);
            GeoList.add(item);
        }

        @Override
        protected boolean onTap(int i) {

            GeoPoint pt = GeoList.get(i).getPoint();// 单击后获得原坐标值

            GeoList.remove(pt);
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, MapView mapView) {

            return super.onTouchEvent(event, mapView);
        }

        @Override
        public boolean onKeyUp(int KeyCode, KeyEvent event, MapView mapView) {
            return super.onKeyUp(KeyCode, event, mapView);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
            return super.onTrackballEvent(event, mapView);
        }
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
        }
        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            return super.draw(canvas, mapView, shadow, when);
        }
        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // Any map tap removes the first marker and repopulates. The list starts with one item,
            // so the first tap clears the fetched location marker while MyOverlay draws the tapped
            // point.
            if (0 != GeoList.size()) {
                GeoList.remove(0);
                populate();
            }

            return super.onTap(p, mapView);
        }

    }
}
