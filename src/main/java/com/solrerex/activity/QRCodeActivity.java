/*
 * Fetches a QR code key for one device from the Alink cloud service and shows it as a QR image
 * with the app logo in its centre. onCreate builds the views first, then reads the device uuid
 * from the launching intent and sends the request. The response arrives in a callback, which
 * parses the JSON into AliQRInfo and hands its qrKey to encodeQRBitmap. That method draws the code
 * and passes it to addLogoToQR, which composes the final bitmap and puts it into qrcode_img. The
 * title bar's back area closes the screen.
 */
package com.solrerex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solrerex.R;
import com.solrerex.bean.AliQRInfo;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

import java.util.Collections;

public class QRCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private LinearLayout app_bar_title_back;
    private TextView app_bar_title_tv;
    private SharePreHelper sph;
    TransitoryRequest transitoryRequest;
    private ImageView qrcode_img;
    private String TAG = "---QRCodeActivity---";


    /**
     * Both come from the launching intent's "jd_uuid" and "jd_model" extras; each is null when its
     * extra is absent, and uuid is sent as-is in the request.
     */
    String uuid = null, model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity);
        mContext = this;
        sph = new SharePreHelper(this);
        // Must run before getQrCode, because the response callback writes into qrcode_img.
        initView();


        // The request object has to exist before getQrCode, which sets its method and parameters.
        transitoryRequest = new TransitoryRequest();
        uuid = getIntent().getStringExtra("jd_uuid");
        model = getIntent().getStringExtra("jd_model");

        getQrCode();
    }

    private void initView() {
        qrcode_img = (ImageView) findViewById(R.id.qrcode_img);

        app_bar_title_back = (LinearLayout) findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);

        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext, R.string._BSY_SET_QR));

    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener; any other id falls through.
        switch (v.getId()) {
            case R.id.app_bar_title_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 根据内容生成二维码图片
     */
    private Bitmap encodeQRBitmap(String str) {
        // Encodes str as a 200 x 200 QR code, overlays the logo and shows the result in
        // qrcode_img. Level H lets the code be read through the logo.
        Bitmap bitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // 参数分别为  字符串，编码方式（二维码）  宽度  高度
            BitMatrix martix = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, 200, 200,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
            // 利用barcodeEncoder类创建二维码图片
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(martix);
        } catch (WriterException e) {
            e.printStackTrace();
            return bitmap;
        } catch (IllegalArgumentException ill) {
            return bitmap;
        }
        // Only a code that was made gets the logo; a failed encoding shows nothing.
        addLogoToQR(bitmap);
        return bitmap;
    }

    /**
     * 为二维码添加logo
     */
    private void addLogoToQR(Bitmap qrbit) {
        // The logo is decoded from resources on every call and is never cached.
        Bitmap logo = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo);
        //logo大小为二维码整体大小的1/5
        int widthLogo = logo.getWidth();
        int heightLogo = logo.getHeight();
        int widthBit = qrbit.getWidth();
        int heightBit = qrbit.getHeight();
        // Any zero size means there is nothing to compose, so the view keeps its current image.
        if (widthBit == 0 || heightBit == 0 || widthLogo == 0 || heightLogo == 0) {
            return;
        }
        // The logo is scaled to one fifth of the QR width, e.g. a 200 px code and a 100 px logo
        // give 200 / 5 / 100 = 0.4, so the logo is drawn 40 px wide.
        float scaleFactor = widthBit * 1.0f / 5 / widthLogo;
        Bitmap newbitmap = Bitmap.createBitmap(widthBit, heightBit, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newbitmap);
            // The QR code is drawn before the canvas is scaled, so it keeps its full size.
            canvas.drawBitmap(qrbit, 0, 0, null);
            // Scaling about the centre keeps a centred logo centred: with 200 and 100 px the logo
            // spans 50 to 150 unscaled, and scaling by 0.4 about 100 maps that to 80 to 120.
            canvas.scale(scaleFactor, scaleFactor, widthBit / 2, heightBit / 2);
            canvas.drawBitmap(logo, (widthBit - widthLogo) / 2, (heightBit - heightLogo) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

        } catch (Exception e) {
            // If composing throws, the view is given a null bitmap and shows no code.
            newbitmap = null;
            e.getStackTrace();
        }
        qrcode_img.setImageBitmap(newbitmap);
    }

    private void getQrCode() {

        // The service method name selects the call; the device uuid is its only parameter.
        transitoryRequest.setMethod("mtop.openalink.app.core.user.saveqr");
        transitoryRequest.putParam("uuid", uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                //call api成功返回： 解析二维码内容并生成图片
                Log.i(TAG, "status -- onSuccess");
                // Without data, or when ComHelper.checkPara rejects the string, nothing is drawn
                // and the screen stays empty.
                if (transitoryResponse.data != null) {
                    String data = transitoryResponse.data.toString();
                    if(ComHelper.checkPara(data)){
                        Gson gs = new Gson();
                        // Gson maps the response JSON onto AliQRInfo; its qrKey becomes the text
                        // encoded into the QR code.
                        AliQRInfo aqr = gs.fromJson(data,AliQRInfo.class);
                        Log.i(TAG, "qrcode" + aqr.getQrKey());
                        encodeQRBitmap(aqr.getQrKey());
                    }
                }
            }

            // A failed call is only logged, so the image area stays empty.
            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                //call api失败返回，返回aError 错误对象
                Log.i(TAG, "status -- onFailed");

            }
        });
    }
}
