/*
 * Demo screen for reading an ID card photo: the picker dialog posts a choice to handler, which
 * opens the camera or gallery, and onActivityResult sends either result into a crop, then reads
 * the cropped file into base64File. doSubmit wraps that string in a JSON request and posts it to
 * ocrUrl, and preprocResponse unpacks the reply and shows the card fields in R.id.content.
 * Meanwhile setupData starts location and shows the address once, and onDestroy stops it.
 */
package com.common.frame.demo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.common.frame.R;
import com.common.frame.location.LocListener;
import com.common.frame.location.LocationUtils;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.taltalor.imagepicker.ImagePicker;
import com.zenrotix.ebusiness.utils.JsonUtil;
import com.zenrotix.ebusiness.widget.ImagePickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Demo1Activity extends ParentActivity {

    /**
     * Endpoint that doSubmit posts to; it is public and static, so any class can replace it before
     * a submit.
     */
    public static String ocrUrl = "https://203.0.113.10:9890/validateapp/businessServlet";

    @ViewInject(com.zenrotix.ebusiness.R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.image)
    private ImageView picIv;

    Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            uiHelper.showMsg("menu click");
            // Returning false reports the menu click as not consumed.
            return false;
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 opens the camera and 1 the gallery; any other value does nothing.
            switch (msg.what) {
                case 0:
                    ImagePicker.createInstance(Demo1Activity.this).takePhoto();
                    break;
                case 1:
                    ImagePicker.createInstance(Demo1Activity.this).chooseImageFromGallery(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Empty until a crop has been read successfully; doSubmit refuses to send while it is empty,
     * and each later crop replaces it.
     */
    private String base64File = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(com.zenrotix.ebusiness.R.layout.activity_demo1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stopping and clearing the listener keeps a late location fix from writing into this
        // finished activity's views.
        LocationUtils.getInstance(mContext).stop();
        LocationUtils.getInstance(mContext).setListener(null);
        super.onDestroy();
    }

    @Override
    protected void setupView() {
        closeSwipeBack();
        setupToolbar("身份证识别", false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void setupData() {
        LocationUtils.getInstance(mContext).start();
        LocationUtils.getInstance(mContext).startPoi();
        LocationUtils.getInstance(mContext).setListener(
                new LocListener() {

                    @Override
                    public void onLocation(BDLocation location) {
                        String locationAddr = location.getAddrStr();

                        // The first fix stops updates, so the address is shown once; a null
                        // address string would display as "null".
                        LocationUtils.getInstance(mContext).stop(); // 定位完成立刻就停止
                        uiHelper.bindText(com.zenrotix.ebusiness.R.id.location, "位置信息：" + locationAddr);

                    }
                });
    }

    @Override
    protected void sendRequest() {
        super.sendRequest();

    }

    @Override
    public void preprocResponse(int requestId, int dataType, String data) {
        // The reply nests its payload twice, because msgBody.result is itself a JSON string that
        // is decoded again. Example: {"msgBody":{"result":"{\"state\":\"1\",\"data\":{...}}"}}
        // shows the card fields, and any other state shows the failure text. requestId is not
        // checked, so every response arriving here is read as an OCR result.
        HashMap<String, Object> map = com.framework.core.json.JsonParser.decode(data);
        if (map == null) {
            uiHelper.showMsg("服务器返回数据格式有误！");
        } else {
            Map msgBody = (Map) map.get("msgBody");
            String result = msgBody == null ? null : (String) msgBody.get("result");
            HashMap<String, Object> content = com.framework.core.json.JsonParser.decode(result);
            if (content != null && "1".equals(content.get("state"))) {
                Map<String, Object> data1 = (Map<String, Object>) content.get("data");
                // A missing field is concatenated as "null" in the shown text.
                String number = (String) data1.get("number");
                String address = (String) data1.get("address");
                String nation = (String) data1.get("nation");
                String sex = (String) data1.get("sex");
                String name = (String) data1.get("name");
                uiHelper.bindText(R.id.content, "姓名：" + name + "\n性别：" + sex + "\n民族：" + nation
                        + "\n地址：" + address + "\n身份证号：" + number);
            } else {
                uiHelper.bindText(R.id.content, "识别失败");
            }

        }
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        super.setupResponse(requestId, dataType, data);
    }

    @OnClick(R.id.pic)
    public void doPic(View v) {

        ImagePickerDialog dialog = new ImagePickerDialog(mContext, handler);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.e("onActivityResult ------------------>");
        // A cancelled camera, gallery or crop leaves base64File holding the previous photo.
        if (resultCode != RESULT_OK) {
            logger.e("onActivityResult resultCode != RESULT_OK");
            return;
        }
        // Two passes go through here: a camera or gallery result starts a crop, and the crop
        // result, REQUEST_CROP, carries the final image.
        switch (requestCode) {
            case ImagePicker.REQUEST_CROP:
                // 读取拍摄的照片并转为 Base64
                File tempFile = ImagePicker.createInstance(this).getTempFile();
                String path = tempFile.getAbsolutePath();
                logger.d("ImagePicker path = " + path);
                ImagePicker.createInstance(this).processPhotoUpdate(tempFile, picIv);
                File f = new File(path);
                try {
                    FileInputStream fis = new FileInputStream(f);
                    // The buffer is sized to the file length, and Base64.DEFAULT breaks the output
                    // into lines of 76 characters.
                    byte[] buffer = new byte[(int) f.length()];
                    fis.read(buffer);
                    fis.close();
                    base64File = Base64.encodeToString(buffer, Base64.DEFAULT);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            case ImagePicker.REQUEST_CAMERA:
                // Camera and gallery results are passed identical crop arguments.
                ImagePicker.createInstance(this).cropImage(3, 2, 600, 400);
                break;
            case ImagePicker.REQUEST_GALLERY:
                // The gallery hands back the chosen image as a Uri in the result Intent.
                Uri uri = data.getData();
                ImagePicker.createInstance(this).cropImage(uri, 3, 2, 600, 400);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.submit)
    public void doSubmit(View v) {
        if (TextUtils.isEmpty(base64File)) {
            uiHelper.showMsg("请先选取身份证照片");
        } else {
            // Request shape: {"msgHead":{"txnCode":"100002","reqSeq":"M" plus current
            // milliseconds,"version":"1.0"},"msgBody":{"strImg":base64}}, sent as the single form
            // field reqData.
            Map<String, Object> msgHead = new HashMap<String, Object>();
            msgHead.put("txnCode", "100002");
            msgHead.put("reqSeq", "M" + System.currentTimeMillis());
            msgHead.put("version", "1.0");
            Map<String, Object> msgBody = new HashMap<String, Object>();
            msgBody.put("strImg", base64File);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("msgHead", msgHead);
            data.put("msgBody", msgBody);
            String json = JsonUtil.map2json(data);
            ArrayList<NameValuePair> lists = new ArrayList<NameValuePair>();
            NameValuePair param = new BasicNameValuePair("reqData", json);
            lists.add(param);
            uiHelper.doPost(ocrUrl, lists, 100001, true);

        }
    }
}
