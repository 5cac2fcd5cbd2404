/*
 * Shows an image made from a fixed URL with the "idCard" intent extra appended. The inherited
 * createImage turns the URL into a 200 by 200 bitmap, which is set on image_zxing.
 */
package com.branezo.tourist.ui.guide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;

public class MyCodeActivity extends BaseActivity {

    ImageView image_zxing;

    private String managerId;
    private String idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        idCard = getIntent().getStringExtra("idCard");
        init();

    }


    private void init() {
        managerId = ((MyApplication) getApplication()).getManagerId();
        image_zxing = (ImageView) findViewById(R.id.image_zxing);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("我的二维码");
        // idCard is appended unchanged. If the extra was absent, string concatenation appends the
        // text "null".
        String url = "http://api.guide-portal.example/forward.do?path=guide_desc&shopid=17&id=" + idCard;
        Bitmap bitmap = createImage(200, 200, url);
        image_zxing.setImageBitmap(bitmap);
    }
}
