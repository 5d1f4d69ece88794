/*
 * Shows the user's profile and lets them change the avatar, open editors for nickname, sex and
 * company, or log out. sendRequest loads the profile as request 10506, and setupResponse binds it
 * to the views and keeps it in mData for the edit rows. The avatar flow runs through handler and
 * onActivityResult: camera or gallery, then crop, then the cropped file is Base64-encoded and
 * posted as request 10504. The 10504 reply triggers a fresh 10506 load, and onEvent reloads the
 * profile as well.
 */
package com.zenrotix.ebusiness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.base.Controller;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.taltalor.imagepicker.ImagePicker;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.widget.ImagePickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyInfoActivity extends ParentActivity {

    @ViewInject(R.id.userPic)
    private ImageView picIv;

    private ArrayList<TextView> tagListView = new ArrayList<TextView>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_my_info_user);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupView() {
        setupToolbar("个人信息", true);
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void sendRequest() {
        uiHelper.doPost(NetUtils.obtainTXN10506Params(), true);
    }

    /** The 10506 profile; null until it arrives, and the rows then open their editors empty. */
    private HashMap mData;

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        if (10506 == requestId) {
            mData = data;
            uiHelper.displayImageToCircle((ImageView) findViewById(R.id.userPic), (String) data.get("userPic"));
            uiHelper.bindText(R.id.nick, (String) data.get("userName"));
            // sex "1" shows 男 and "2" shows 女; any other value leaves the sex field as it was.
            if("1".equals(data.get("sex"))) {
                uiHelper.bindText(R.id.sex, "男");
            } else if("2".equals(data.get("sex"))) {
                uiHelper.bindText(R.id.sex, "女");
            }
            uiHelper.bindText(R.id.mobile, (String) data.get("userPhone"));
            uiHelper.bindText(R.id.company, (String) data.get("companyName"));
        }
        // After a successful avatar upload the whole profile is requested again, so userPic comes
        // back from the server.
        if (10504 == requestId) {
            uiHelper.showMsg("头像修改成功");
            uiHelper.doPost(NetUtils.obtainTXN10506Params(), false);
        }
    }

    @OnClick(R.id.headll)
    public void doItem0(View v) {
        // The dialog reports the user's choice back through handler.
        ImagePickerDialog dialog = new ImagePickerDialog(mContext, handler);
        dialog.show();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 opens the camera and what 1 opens the gallery; other values
            // are ignored.
            switch (msg.what) {
                case 0:
                    ImagePicker.createInstance(MyInfoActivity.this).takePhoto();
                    break;
                case 1:
                    ImagePicker.createInstance(MyInfoActivity.this).chooseImageFromGallery(true);
                    break;
            }
        }
    };
    private String photoBase64 = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.e("onActivityResult ------------------>");
        // Cancelled pickers stop here, so data is read only for successful results.
        if (resultCode != RESULT_OK) {
            logger.e("onActivityResult resultCode != RESULT_OK");
            return;
        }
        // Camera and gallery results both lead on to cropping; only the crop result starts the
        // upload.
        switch (requestCode) {
            case ImagePicker.REQUEST_CAMERA://拍照完成回调
                ImagePicker.createInstance(this).cropImage();
                break;
            case ImagePicker.REQUEST_GALLERY://选图完成回调
                Uri uri = data.getData();
                ImagePicker.createInstance(this).cropImage(uri);
                break;
            case ImagePicker.REQUEST_CROP://剪切图片完成回调
                // The crop result is the picker's temp file, which is shown in picIv and then read
                // back for upload.
                File tempFile = ImagePicker.createInstance(this).getTempFile();
                String path = tempFile.getAbsolutePath();
                logger.d("ImagePicker path = " + path);
                ImagePicker.createInstance(this).processPhotoUpdate(tempFile, picIv);
                // 转换为base64编码
                File file = new File(path);
                try {
                    FileInputStream inputFile = new FileInputStream(file);
                    // The whole file is read into one array sized by its length and sent as a
                    // single Base64 string, as the second TXN10504 parameter with the other three
                    // left empty.
                    byte[] buffer = new byte[(int) file.length()];
                    inputFile.read(buffer);
                    inputFile.close();
                    photoBase64 = Base64.encodeToString(buffer, Base64.DEFAULT);
                    uiHelper.doPost(NetUtils.obtainTXN10504Params("", photoBase64, "", ""), true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    uiHelper.showMsg("头像上传失败");
                } catch (IOException e) {
                    e.printStackTrace();
                    uiHelper.showMsg("头像上传失败");
                }
                break;
        }
    }


    @OnClick(R.id.namell)
    public void doItem1(View v) {
        // Each editor receives the current value from mData, or an empty string if the profile has
        // not loaded yet.
        uiHelper.accessNextPage(NickEditActivity.class, mData == null ? "" : (String) mData.get("userName"), false);
    }

    @OnClick(R.id.sexll)
    public void doItem2(View v) {
        uiHelper.accessNextPage(SexSelectActivity.class, mData == null ? "" : (String) mData.get("sex"), false);
    }

    @OnClick(R.id.mobilell)
    public void doItem3(View v) {
    }

    @OnClick(R.id.companyll)
    public void doItem4(View v) {
        uiHelper.accessNextPage(CompanyEditActivity.class, mData == null ? "" : (String) mData.get("companyName"), false);
    }


    @OnClick(R.id.logout)
    public void doLogout(View v) {
        new MaterialDialog.Builder(this)
                .content("是否退出登录？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Logging out clears the user id in memory and in preferences, closes
                        // MainActivity and opens LoginActivity with "reLogin".
                        Constants.userId = "";
                        uiHelper.putStringToSharePreference("userId", "");
                        Controller.getInstance().finishActivity(MainActivity.class);
                        uiHelper.accessNextPage(LoginActivity.class, "reLogin", true);
                    }
                })
                .show();
    }

    @Override
    public void onEvent(int eventId, Object obj) {
        // Every event reloads the profile, whatever its id, so the bound fields match the server.
        uiHelper.doPost(NetUtils.obtainTXN10506Params(), false);
    }
}
