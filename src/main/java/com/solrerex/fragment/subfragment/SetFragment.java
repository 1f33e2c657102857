/*
 * Settings page that shows the stored nickname and avatar and opens the login, user info, device
 * manager and about-us screens from four rows. onCreateView builds the login helper, wires the
 * views and loads both values from SharePreHelper, and onStart registers a receiver for the avatar
 * and nickname broadcasts. The receiver only raises needShowAvatar or needShowInfo. onResume reads
 * those flags to reload the matching value, so a change made on another screen shows once this
 * page is back in front. The user info and device rows need a login and open LoginActivity
 * otherwise.
 */
package com.solrerex.fragment.subfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerex.R;
import com.solrerex.activity.AboutUsActivity;
import com.solrerex.activity.DeviceManagerActivity;
import com.solrerex.activity.LoginActivity;
import com.solrerex.activity.UserInfoActivity;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.FSLoginAdapterImpl;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

/**
 * 设置Fragment
 * 显示头像与昵称
 */
public class SetFragment extends Fragment implements View.OnClickListener {

  private String TAG = "---setfrag---";
  //四个法宝
  private LinearLayout tologin_ly;//去登录
  private LinearLayout userinfo_ly;//用户信息
  private LinearLayout sub_set_dev;//我的设备
  private LinearLayout about_us_ly;//关于我们

  private ImageView	 set_frag_avatar;//头像
  private TextView nickname_tv;//昵称

  /**
   * Created in onCreateView and queried by onClick for login state, so clicks rely on the view
   * having been created first.
   */
  FSLoginAdapterImpl fsai;

  SharePreHelper sph;

  //头像更新则通知此处更新头像
  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    // Does no UI work itself: it only raises a flag, and onResume does the reload, so an update
    // that arrives while another screen is on top is applied when this one resumes.
    @Override
    public void onReceive(Context context, Intent intent) {
      // 动作检测
      String action = intent.getAction();
      if (action.equals(Constants.BRO_AVATAR)) {
        Log.d(TAG,"BroadcastReceiver");
        needShowAvatar = true;
      }else if(action.equals(Constants.BRO_NICK)){
        needShowInfo = true;
      }
    }
  };

  /**
   * 实例化这个setFragment对象
   */
  public static SetFragment newInstance(String args) {
    // The value goes into the arguments bundle under Constants.ARGS, which the framework keeps
    // when it recreates the fragment.
    SetFragment setFragment = new SetFragment();
    Bundle bundle = new Bundle();
    bundle.putString(Constants.ARGS, args);
    setFragment.setArguments(bundle);
    return setFragment;
  }


  /**
   * 创建视图
   */
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sub_set, container, false);
    fsai = new FSLoginAdapterImpl();
    fsai.setContext(getContext());
    // initView must run before initData, since initData writes into nickname_tv, which initView
    // looks up.
    initView(view);
    initData();
    return view;
  }

  private void initView(View view) {
    tologin_ly = view.findViewById(R.id.tologin_ly);
    tologin_ly.setOnClickListener(this);
    userinfo_ly = view.findViewById(R.id.userinfo_ly);
    userinfo_ly.setOnClickListener(this);
    sub_set_dev = view.findViewById(R.id.sub_set_dev);
    sub_set_dev.setOnClickListener(this);
    about_us_ly = view.findViewById(R.id.about_us_ly);
    about_us_ly.setOnClickListener(this);

    //user info
    nickname_tv = view.findViewById(R.id.nickname_tv);
    set_frag_avatar = view.findViewById(R.id.set_frag_avatar);

    showAvatar();

  }

  /**
   * Reads the avatar URL stored under _FOG_AVATAR and, when ComHelper.checkPara accepts it, loads
   * the image and clears the flag. Otherwise the default image is set only if a broadcast raised
   * the flag, so on first display the layout's own image stays. The flag also stays raised, so
   * each later onResume tries again.
   */
  private void showAvatar(){
    Log.d(TAG,"showAvatar");
    String avatarurl = new SharePreHelper(getContext()).getData(Constants._FOG_AVATAR);
    if(ComHelper.checkPara(avatarurl)){
      JDhelper.updateImgView(getContext(),avatarurl,set_frag_avatar);
      needShowAvatar = false;
    }else{
      if(needShowAvatar) {
        set_frag_avatar.setImageResource(R.mipmap.setting_avatar);
      }
    }
  }


  /**
   * Clears needShowInfo before reloading so a later nickname broadcast can raise it again; the
   * text shown is whatever is stored under _FOG_NICK.
   */
  private void initData(){
    needShowInfo = false;
    sph = new SharePreHelper(getContext());
    nickname_tv.setText(sph.getData(Constants._FOG_NICK));//昵称
  }

  /**
   * Raised by the receiver and checked in onResume; showAvatar clears the first only after a
   * successful load, while initData always clears the second.
   */
  boolean needShowAvatar = false;
  boolean needShowInfo = false;

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tologin_ly:
        // This row acts only when logged out, so a tap while logged in does nothing. The next two
        // rows fall back to login the same way, and the about-us row opens whatever the login
        // state.
        if (!fsai.isLogin()) {
          toLoginActivity();
        }
        break;
      case R.id.userinfo_ly:
        if (!fsai.isLogin()) {
          toLoginActivity();
        } else {
          toUserInfo();
        }
        break;
      case R.id.sub_set_dev:{
        if(!fsai.isLogin()){
          toLoginActivity();
        }else{
          toDevManActivity();
        }
        break;
      }
      case R.id.about_us_ly:
        toAboutUsActivity();
        break;
    }//end switch
  }//end onclick


  private void toLoginActivity() {
    Intent intent = new Intent(getContext(), LoginActivity.class);
    startActivity(intent);
  }//end method

  private void toUserInfo(){
    Intent intent = new Intent(getContext(), UserInfoActivity.class);
    startActivity(intent);
  }//end metheod

  private void toDevManActivity(){
    Intent intent = new Intent(getContext(), DeviceManagerActivity.class);
    startActivity(intent);
  }//end toDevManActivity

  private void toAboutUsActivity(){
    Intent intent = new Intent(getContext(), AboutUsActivity.class);
    startActivity(intent);
  }

  /**
   * Listens on the context for both BRO_AVATAR and BRO_NICK, so senders must use exactly those
   * strings. Called from onStart and undone in onDestroy.
   */
  private void registerBoradcastReceiver() {
    IntentFilter myIntentFilter = new IntentFilter();
    myIntentFilter.addAction(Constants.BRO_AVATAR);
    myIntentFilter.addAction(Constants.BRO_NICK);
    //注册广播
    getContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
  }

  @Override
  public void onStart() {
    super.onStart();
    registerBoradcastReceiver();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mBroadcastReceiver != null) {
      getContext().unregisterReceiver(mBroadcastReceiver);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Applies the refreshes deferred by the receiver; with both flags false nothing is reloaded.
    if(needShowAvatar) showAvatar();
    if(needShowInfo) initData();
  }
}
