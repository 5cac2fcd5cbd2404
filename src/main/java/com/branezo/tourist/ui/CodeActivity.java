/*
 * Shows a QR image built from a URL on Config.CODEURL and switches between an itinerary link and
 * an evaluation link with two buttons. Trip details arrive as intent extras in onCreate. init then
 * picks which layout is visible from the manager flag. Each button disables itself, enables the
 * other and regenerates the image, so the disabled button marks which code is on screen. Both
 * links carry Config.SHOPID and Config.APPTYPE and differ in path and in the trip fields they
 * append.
 */
package com.branezo.tourist.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.tourist.Config;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;

public class CodeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_code, ll_manager_code;
    private TextView code_describe_tv;
    private ImageView back, image_zxing;
    private Button code_route_btn, code_evaluate_btn;


    /**
     * These are overwritten in onCreate. getStringExtra gives null for an absent extra, and string
     * concatenation then writes "null" into the URL.
     */
    private String itemId = "";
    private String type = "";
    private String itemName = "";
    private String itemDate = "";
    private String guideName = "";
    private String days = "";
    /**
     * Read with a default of 0, so a caller that omits the extra gets the tourist layout.
     */
    private int manager = 0;//0 代表游客，1代表管理


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_route_evaluate);
        itemId = getIntent().getStringExtra("itemId");
        type = getIntent().getStringExtra("type");
        itemDate = getIntent().getStringExtra("itemData");
        guideName = getIntent().getStringExtra("guideName");
        itemName = getIntent().getStringExtra("itemName");
        days = getIntent().getStringExtra("days");
        manager = getIntent().getIntExtra("manager", 0);
        init();
        // init has already built the share code through performClick, so this call builds the same
        // image a second time.
        setData();

    }

    private void init() {
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ll_manager_code = (LinearLayout) findViewById(R.id.ll_manager_code);

        code_describe_tv = (TextView) findViewById(R.id.code_describe_tv);

        image_zxing = (ImageView) findViewById(R.id.image_zxing);
        back = (ImageView) findViewById(R.id.code_back);

        code_route_btn = (Button) findViewById(R.id.code_route_btn);
        code_evaluate_btn = (Button) findViewById(R.id.code_evaluate_btn);

        // Any value other than 1 shows the tourist layout.
        if (manager == 1) {// 管理员调至此页面，
            ll_manager_code.setVisibility(View.VISIBLE);
            ll_code.setVisibility(View.GONE);
        } else {
            ll_manager_code.setVisibility(View.GONE);
            ll_code.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(this);
        code_route_btn.setOnClickListener(this);
        code_evaluate_btn.setOnClickListener(this);

        // performClick runs onClick for the route button. The screen therefore opens with that
        // button disabled, the itinerary prompt shown and the share code loaded.
        code_route_btn.performClick();

    }

    public void setData() {

        String shopid = Config.SHOPID;
        String apptype = Config.APPTYPE;

        // Values are appended exactly as given, with no encoding. A value containing & or = or
        // non-ASCII text goes into the query string unchanged.
        String url = Config.CODEURL + "/forward.do?shopid=" + shopid + "&apps=" + apptype
                + "&path=share&itemName=" + itemName + "&types=" + type + "&id=" + itemId;
        Log.e("二维码url--->", url);
        Bitmap mBitmap = createImage(200, 200, url);
        image_zxing.setImageBitmap(mBitmap);
    }

    public void setCommontData() {

        String shopid = Config.SHOPID;
        String apptype = Config.APPTYPE;
        // This link carries more fields than the share link: guide name, date, day count, item id
        // and item type, under the path "gocomment".
        String url = Config.CODEURL + "/forward.do?shopid=" + shopid + "&apps=" + apptype
                + "&path=gocomment&guideName=" + guideName + "&itemName=" + itemName
                + "&itemDate=" + itemDate + "&itemDays=" + days + "&itemId=" + itemId + "&itemType=" + type;

        Bitmap mBitmap = createImage(200, 200, url);
        image_zxing.setImageBitmap(mBitmap);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.code_back:
                exit();
                break;

            case R.id.code_route_btn:
                code_describe_tv.setText("扫描二维码，查看行程单！");
                // Swapping the enabled state makes the two buttons act as a toggle. The button for
                // the code currently shown is the disabled one.
                if (code_route_btn.isEnabled()) {
                    code_route_btn.setEnabled(false);
                    code_evaluate_btn.setEnabled(true);
                }

                setData();
                break;

            case R.id.code_evaluate_btn:
                code_describe_tv.setText("扫描二维码，进行评价！");
                // Mirror of the route case: this disables the evaluate button, enables the route
                // button and switches the image to the evaluation link.
                if (code_evaluate_btn.isEnabled()) {
                    code_evaluate_btn.setEnabled(false);
                    code_route_btn.setEnabled(true);
                }

                setCommontData();
                break;

            default:
                break;
        }
    }
}
