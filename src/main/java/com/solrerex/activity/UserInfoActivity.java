/*
 * Shows the signed-in user's profile (nickname, gender, birth date, phone and avatar) loaded from
 * the Fog cloud with the token kept in SharePreHelper, and lets each field be edited. Gender and
 * birth edits go straight to fog.setUserInfo, while nickname editing is handed to
 * UserInfoSetNickActivity and comes back through onActivityResult. An avatar is picked from the
 * album or taken with the camera, cropped by the system crop activity, scaled, saved and uploaded
 * on a worker thread. The resulting URL comes back through LHandler, which saves it to the server
 * and preferences and broadcasts the change. Logout clears the stored keys and broadcasts so other
 * screens refresh.
 */
package com.solrerex.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.solrerex.R;
import com.solrerex.bean.FogRest;
import com.solrerex.bean.child.Note;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;
import com.solrerex.helper.UpdateImage;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;
import io.fogcloud.sdk.fog.helper.UserInfoParam;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener{
    private String TAG = "---user---";

    private LinearLayout app_bar_title_back,userinfo_birth;
    private LinearLayout userinfo_avatarly,userinfo_nickname,userinfo_gender;
    private ImageView avatar_icon;
    private Dialog avatarDialog;
    private View avatarInflate;
    private LinearLayout avatar_album_ll , avatar_crame_ll , avatar_cancel_ll,logout_ll;
    /**
     * Request codes route the results: REQUEST_CODE comes back to onRequestPermissionsResult and
     * the other three to onActivityResult, so they must stay distinct from each other and from
     * Constants._UI_NICK.
     */
    private static final int REQUEST_CODE = 201;
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CROP_CODE = 202;

    private TextView mine_nick,mine_gender,mine_birth,mine_phone;

    /**
     * The list index is the gender code exchanged with the server: 0 shows "女" and 1 shows "男".
     */
    private ArrayList<String> genderlist;
    /**
     * Last gender read from the server, used as the gender picker's starting selection.
     */
    private int gender = 0;

    /**
     * Starting date for the birth picker; it is today until updateView sets it from the stored
     * birth note.
     */
    Calendar minebirth = Calendar.getInstance();

    /**
     * Path of the image to upload. uCropImg points it at the crop's own output file, which
     * uploadImg reads after the crop returns.
     */
    private String tmppath = null;
    /**
     * Set by getAvatarByPhoto to the camera's output file and read when the capture result
     * returns.
     */
    String picFileFullName;
    File outfiltmp;
    private Context mContext;

    /**
     * Network callbacks and the upload thread post here, so view updates run on the main thread.
     * _SUCCESS carries the user-info JSON and UPLOADIMG carries the uploaded image URL.
     */
    Handler LHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == Constants._SUCCESS){
                //解析回调数据
                updateView(msg.obj.toString());
            }else if(msg.what == Constants.UPLOADIMG){
                updateUserInfo(9,null,msg.obj.toString());
                JDhelper.updateImgView(mContext,msg.obj.toString(),avatar_icon);
                sph.addData("fogavatar", msg.obj.toString());
                sendAvatarBroadcast(msg.obj.toString());
            }
        }
    };
    Fog fog;
    private SharePreHelper sph;
    /**
     * token is read once in onCreate; nickname is the last one from the server and is passed to
     * the nickname editor.
     */
    private String token,nickname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_activity);
        mContext = this;
        sph = new SharePreHelper(this);
        token = sph.getData("fogtoken");
        fog = new Fog();
        // genderlist and the views must exist before getUserInfo, whose result updateView writes
        // into them.
        initGender();
        initView();
        getUserInfo();
    }
    private void initView(){
        logout_ll = (LinearLayout)findViewById(R.id.logout_ll);
        logout_ll.setOnClickListener(this);

        userinfo_avatarly = (LinearLayout)findViewById(R.id.userinfo_avatarly);
        userinfo_avatarly.setOnClickListener(this);

        userinfo_nickname = (LinearLayout)findViewById(R.id.userinfo_nickname);
        userinfo_nickname.setOnClickListener(this);

        userinfo_gender = (LinearLayout)findViewById(R.id.userinfo_gender);
        userinfo_gender.setOnClickListener(this);

        userinfo_birth = (LinearLayout)findViewById(R.id.userinfo_birth);
        userinfo_birth.setOnClickListener(this);

        mine_nick = (TextView)findViewById(R.id.mine_nick);
        mine_gender = (TextView)findViewById(R.id.mine_gender);
        mine_birth = (TextView)findViewById(R.id.mine_birth);
        mine_phone = (TextView)findViewById(R.id.mine_phone);
        app_bar_title_back = (LinearLayout)findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);
        avatar_icon = (ImageView)findViewById(R.id.avatar_icon);
    }
    // init dialog
    private void initAvatarDialog(){
        //创建Dialog
        avatarDialog = new Dialog(this,R.style.ActionSheetDialogStyle);
        // A new dialog is built on every tap of the avatar row; the album, camera and cancel rows
        // each dismiss it in onClick.
        avatarInflate =  LayoutInflater.from(this).inflate(R.layout.lrp_avatar_dialog,null);
        //获取Dialog布局,并将其添加到Dialog上
        avatarDialog.setContentView(avatarInflate);
        //获取当前Activity所在的窗体
        Window dialogWindow = avatarDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // Bottom sheet at full screen width and 30% of the screen height, e.g. a 1920 px tall
        // display gives 576 px.
        p.height = (int)(d.getHeight() * 0.30);
        p.width = d.getWidth(); //宽度设置为全屏
        dialogWindow.setAttributes(p); //设置生效

        avatar_album_ll = (LinearLayout)avatarDialog.findViewById(R.id.avatar_album_ll);
        avatar_album_ll.setOnClickListener(this);

        avatar_crame_ll = (LinearLayout)avatarDialog.findViewById(R.id.avatar_crame_ll);
        avatar_crame_ll.setOnClickListener(this);

        avatar_cancel_ll = (LinearLayout)avatarDialog.findViewById(R.id.avatar_cancel_ll);
        avatar_cancel_ll.setOnClickListener(this);

        avatarDialog.show();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.app_bar_title_back:
                finish();
                break;
            case R.id.avatar_album_ll:
                getAvatarByAlbum();
                avatarDialog.dismiss();
                break;
            case R.id.avatar_crame_ll:
                getAvatarByPhoto();
                avatarDialog.dismiss();
                break;
            case R.id.avatar_cancel_ll:
                avatarDialog.dismiss();
                break;
            case R.id.userinfo_avatarly:
                initAvatarDialog();
                break;
            case R.id.userinfo_nickname:
                // The editor returns the new nickname with result code _UI_NICK, handled in
                // onActivityResult.
                Intent intent = new Intent(this,UserInfoSetNickActivity.class);
                intent.putExtra("usernickname",nickname);
                startActivityForResult(intent,Constants._UI_NICK);
                break;
            case R.id.userinfo_gender:
                getUserGender();
                break;
            case R.id.userinfo_birth:
                getUserBirth();
                break;
            case R.id.logout_ll:
                logout();
                break;
        }

    }

    // 初始化性别数据
    private void initGender(){
        genderlist = new ArrayList<String>();
        genderlist.add("女");
        genderlist.add("男");
    }
    //注销
    private void logout(){
        AlinkLoginBusiness.getInstance().logout(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                // Removes the token, user id, nickname and avatar, so getUserInfo on a later visit
                // has no token to use.
                sph.removeData("fogtoken");
                sph.removeData("foguserid");
                sph.removeData("fognick");
                sph.removeData("fogavatar");

                sendDevListBroadcast();
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
        // The screen closes right away, before the logout callback; on failure the stored keys
        // stay in place.
        finish();
    }
    /*
    * 设置自己的生日
    * */
    private void getUserBirth(){
        TimePickerView pvTime = new TimePickerView.Builder(UserInfoActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Zero-padded year-month-day, the same form updateView splits on "-" when it
                // reloads.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String sdate = simpleDateFormat.format(date);
                mine_birth.setText(sdate);

                // The birth date is sent as a small JSON object in the note field; gender 9 keeps
                // the gender unchanged.
                String minebirth = "{\"birth\":\"" + sdate +"\"}";
                // 更新数据信息到服务器
                updateUserInfo(9,minebirth,null);
            }
        })
                .setSubmitColor(JDhelper.getColorRes(mContext,R.color.login_btn))//确定按钮文字颜色
                .setCancelColor(JDhelper.getColorRes(mContext,R.color.login_btn))//取消按钮文字颜色
                .setType(new boolean[]{true, true, true, false, false, false})//只显示年月日
                .setDate(minebirth)
                .setContentSize(18)
                .build();
        pvTime.show();

    }

    // 设置用户性别
    private void getUserGender(){
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(UserInfoActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                Log.d(TAG,options1+"");
                // options1 indexes genderlist, so 0 or 1 is both the shown label and the gender
                // code sent to the server.
                mine_gender.setText(genderlist.get(options1));
                updateUserInfo(options1,null,null);
            }
        })
                .setSubmitColor(JDhelper.getColorRes(mContext,R.color.login_btn))//确定按钮文字颜色
                .setCancelColor(JDhelper.getColorRes(mContext,R.color.login_btn))//取消按钮文字颜色
                .setContentTextSize(18)
                .setSelectOptions(gender)
                .build();

        // One column only; the second and third levels are not used.
        pvOptions.setNPicker(genderlist,null,null);
        pvOptions.show();
    }

    // 获取用户信息
    private void getUserInfo(){
        // Without an accepted token nothing is requested and the views keep their layout defaults;
        // failures are likewise ignored.
        if (ComHelper.checkPara(token)){
            fog.getUsrerInfo(token, new FogCallBack() {
                @Override
                public void onSuccess(String res) {
                    Log.d(TAG, res);
                    send2handler(Constants._SUCCESS,res);
                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        }
    }
    //解析回调数据
    private void updateView(String res){
        Gson  gson = new Gson();
        FogRest ft = gson.fromJson(res,FogRest.class);

        // set_birth_ep is passed here and for the phone as the text JDhelper.changeTo works with.
        nickname = JDhelper.changeTo(ft.getData().getNickname(),mContext,R.string.set_birth_ep,"");
        mine_nick.setText(nickname);

        if (ComHelper.checkPara(ft.getData().getGender())){
            // The stored gender string is parsed and used as an index into genderlist, so only 0
            // and 1 match an entry.
            gender = Integer.parseInt(ft.getData().getGender());
            mine_gender.setText(genderlist.get(gender));
        }

        // The note is itself a JSON string inside the response and is parsed a second time into
        // Note.
        if(ComHelper.checkPara(ft.getData().getNote())){
            Note note = gson.fromJson(ft.getData().getNote(),Note.class);
            String[] birth =  note.getBirth().split("-");
            // Only a three-part date is applied; month is lowered by one because Calendar months
            // start at 0, e.g. "07" becomes 6.
            if (birth.length == 3){
                int year = Integer.parseInt(birth[0]);
                int month = Integer.parseInt(birth[1]);
                int day = Integer.parseInt(birth[2]);
                minebirth.set(year,month -1 ,day);
                mine_birth.setText(note.getBirth());
            }
        }
        mine_phone.setText(JDhelper.changeTo(ft.getData().getPhone(),mContext,R.string.set_birth_ep,""));
        JDhelper.updateImgView(mContext,ft.getData().getAvatar(),avatar_icon);
    }
    // 修改用户信息，gender 为 9 时不修改性别
    private void updateUserInfo(int gender,String note,String avatar){
        UserInfoParam uip = new UserInfoParam();
        // 9 marks "no gender change"; note and avatar are left out when ComHelper.checkPara
        // rejects them, so callers pass null for fields they do not change.
        if (gender != 9){
            uip.gender = gender + "";
        }
        if (ComHelper.checkPara(note)){
            uip.note = note;
        }
        if (ComHelper.checkPara(avatar)){
            uip.avatar = avatar;
        }
        // The screen already shows the new value; when saving fails it says so and shows the
        // server's values again.
        fog.setUserInfo(uip, new FogCallBack() {
            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFailure(int code, String message) {
                JDhelper._TOAST(mContext, JDhelper.getMsgByCode(code));
                getUserInfo();
            }
        },token);
    }
    //读取相册文件
    private void getAvatarByAlbum(){
        // 权限检测
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            // The answer arrives in onRequestPermissionsResult, which opens the album only when
            // the permission was granted.
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
        }else{
            openAlbum();
        }
    }
    // 打开相册
    private void openAlbum(){
        // The picker returns the chosen image as a content Uri in the result intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    public void getAvatarByPhoto() {
        // Without mounted external storage only an error is logged and no camera opens.
        final String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // Named by the current time in milliseconds, so each capture gets its own file in the
            // public Pictures folder.
            File outFile = new File(outDir, System.currentTimeMillis() + ".png");
            picFileFullName = outFile.getAbsolutePath();
            outfiltmp = outFile;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));

            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 1 image quality is hight, and 0 is low.
            // 打开相机
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            Log.e(TAG, "请确认已经插入SD卡");
        }
    }
    /*
    * 接收返回
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case REQUEST_CODE:
                // A denied or empty result does nothing, so the user has to tap the album row
                // again.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openAlbum();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor activity sets resultCode to _UI_NICK as well, and its intent carries the
        // saved nickname.
        if(requestCode==Constants._UI_NICK && resultCode ==Constants._UI_NICK){
            mine_nick.setText(data.getStringExtra("nickname"));
        }else if( requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
            try {
                Uri uri = data.getData();
                String path = JDhelper.getRealFilePath(this,uri);
                Log.d("path",path);
                // 更新图片路径
                tmppath = path;
                uCropImg(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
            if (resultCode == RESULT_OK) {

                Log.e(TAG,"获取图片成功，path="+picFileFullName);
                tmppath = picFileFullName;
                // The crop reads the file the camera wrote, kept in outfiltmp by getAvatarByPhoto.
                uCropImg(Uri.fromFile(outfiltmp));

            } else if (resultCode == RESULT_CANCELED) {
                Log.e(TAG, "用户取消了图像捕获");
            } else {
                Log.e(TAG, "拍照失败");
            }
        }else if(requestCode == CROP_CODE && resultCode == RESULT_OK){
            // A cancelled crop uploads nothing.
            uploadImg(tmppath);
        }
    }
    private void uCropImg(Uri uri){
        // The crop writes to a file of its own, so the picked or captured image stays as it was.
        File cropFile = new File(getExternalCacheDir(), "avatar_crop.jpg");
        // Set before the crop starts so the CROP_CODE branch of onActivityResult uploads the
        // cropped file.
        tmppath = cropFile.getAbsolutePath();
        Uri outputUri = Uri.fromFile(cropFile);
        // System crop action asked for a square 1:1 selection scaled to 200 by 200 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");//可裁剪
        intent.putExtra("aspectX", 1);//X方向上的比例
        intent.putExtra("aspectY", 1);//Y方向上的比例
        intent.putExtra("outputX", 200);//裁剪区的宽
        intent.putExtra("outputY", 200);//裁剪区的高
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);//使用uri来输出大图
        // With no bitmap in the result, the cropped image exists only in the output file that
        // tmppath names.
        intent.putExtra("return-data", false);//不通过intent返回Bitmap对象
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//保存bitmap时的格式
        intent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(intent, CROP_CODE);
    }
    private void uploadImg(final String imgpath){
        // The image is decoded with a 200 by 200 size and saved under the fixed name avatar.png
        // before the upload.
        Bitmap bm = UpdateImage.convertToBitmap(imgpath, 200, 200);
        final File file = UpdateImage.saveBitmapFile(bm,"image/","avatar.png");
        // The upload runs off the main thread; its URL reaches the views only through send2handler
        // and LHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imageUrl = UpdateImage.upload(file);
                Log.d(TAG,imageUrl);
                send2handler(Constants.UPLOADIMG,imageUrl);
            }
        }).start();
    }

    private void send2handler(int what,String message){
        // Used by both the Fog callback and the upload thread; LHandler was created with the
        // activity, so handleMessage runs on the main thread.
        Message msg = new Message();
        msg.what = what;
        msg.obj = message;
        LHandler.sendMessage(msg);
    }
    // 发送更新头像的广播
    private void sendAvatarBroadcast(String avatar){
        // Carries no extras; handleMessage stores the URL under fogavatar just before this is
        // sent.
        Intent mIntent = new Intent();
        mIntent.setAction("broavatar");
        sendBroadcast(mIntent);
    }
    private void sendDevListBroadcast(){
        // A fresh intent per action: a broadcast may be delivered after sendBroadcast returns.
        Intent mIntent = new Intent();
        mIntent.setAction("bronick");
        sendBroadcast(mIntent);

        // After logout the nickname, device list and avatar listeners are all told to refresh.
        mIntent = new Intent("brodevlist");
        sendBroadcast(mIntent);

        mIntent = new Intent("broavatar");
        sendBroadcast(mIntent);
    }
}
