/*
 * Handles sign-in by username and password against the login endpoint, or through QQ and WeChat
 * via the social SDK. The third-party path runs as a chain: a button click calls login(platform)
 * for OAuth. A non-empty uid leads to getUserInfo. The profile data is posted as a Message to
 * mHandler, which calls ThirdLoginPostParams to post to three_login. The "intent" extra read into
 * isregister decides whether the register, find-password and third-party controls are shown. Both
 * paths report success with data == 2 and store the result in the static Constants fields and the
 * "user" SharedPreferences.
 */
package com.quavonor.wjcloud.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.MainActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;
import com.quavonor.wjcloud.utils.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message.what code for QQ profile data; mHandler switches on it.
	 */
	private static final int QQ_LOGIN_NUM = 0;

	/**
	 * Message.what code for WeChat profile data.
	 */
	private static final int WECHAT_LOGIN_NUM = 1;

	private EditText loginname_l;

	private EditText password_l;

	private TextView login;

	private TextView register;

	private ImageView btn_qq_login;

	private ImageView btn_wechat_login;

	private TextView find_pwd;

	private TextView title_center;

	private TextView title_left;

	private LinearLayout thrid;
	
	private Context context=this;	
	private FinalHttp fh=new FinalHttp();

	/**
	 * Set from the OAuth result bundle in login(platform). The QQ branch of getUserInfo does not
	 * read an openid from the profile map, so mHandler sends this field for QQ.
	 */
	private String qqopenid;

	private String username;

	private String pwd;

	/**
	 * Comes from the "intent" extra and defaults to 0 when the extra is absent. 0 hides the
	 * register, find-password and third-party controls.
	 */
	private int isregister=0;

	/**
	 * Created on each password login attempt; both callbacks dismiss it if it is still showing.
	 */
	private ProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// mController must exist before any platform button is clicked. It is assigned here,
		// before init attaches the click listeners.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		// Read before initView, because initView decides visibility from it.
		isregister=getIntent().getIntExtra("intent", 0);
		initData();
		initView();
		initthridLogin();		
		init();
	}

	/**
	 * Sends nickname, open id and avatar URL to three_login. The times argument is not put into
	 * the request.
	 */
	private void ThirdLoginPostParams(String openid, String nickname,
			String headimgurl, String times) {
		AjaxParams ajax = new AjaxParams();
		ajax.put("username", nickname);
		ajax.put("open_id", openid);
		ajax.put("icon", headimgurl);
		fh.post(Constants.url+"index.php/member/three_login",ajax, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("error"+t);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("thrid"+t);
				try {
					JSONObject json=new JSONObject(t);
					// optInt returns 0 for a missing key, so a reply without "data" is treated as
					// a failed login.
					if (json.optInt("data")==2) {
						Constants.uid=json.optString("uid");
						Constants.islogin=true;
						// Stores islogin, name and url under keys separate from the username and
						// pwd keys that the password login writes to the same "user" file.
						SharedPreferences mySharedPreferences= getSharedPreferences("user", MODE_PRIVATE);
					    SharedPreferences.Editor editor=mySharedPreferences.edit();
					    editor.putBoolean("islogin", true);
					    editor.putString("name", nickname);
					    editor.putString("url", headimgurl);
					    editor.commit();
						Toast.makeText(context,"登录成功", Toast.LENGTH_LONG).show();
						startActivity(new Intent(context,MainActivity.class));
						// Result code 1 is set before finish, so a caller that started this screen
						// for a result can tell that a third-party login succeeded.
						setResult(1);
						finish();
					}else {
						Toast.makeText(context,"登录失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}						
			}

		});
	}

	private void initthridLogin() {
		
		// Both platform handlers are added to the SDK here during onCreate, before any button can
		// start doOauthVerify.
		UMQQSsoHandler qqSsoHandler=new UMQQSsoHandler(this,Constants.QQAppId, Constants.QQAppSecret);
		qqSsoHandler.addToSocialSDK();
		qqSsoHandler.setTitle("云推广");		
		UMWXHandler wxHandler=new UMWXHandler(this, Constants.WxAppId,Constants.WxAppSecret);
		wxHandler.addToSocialSDK();
		wxHandler.setTitle("云推广");
	}
	
	private void initView() {
		loginname_l=(EditText) findViewById(R.id.loginname_l);
		password_l=(EditText) findViewById(R.id.password_l);
		login=(TextView) findViewById(R.id.login);
		register=(TextView) findViewById(R.id.register);
		find_pwd=(TextView) findViewById(R.id.find_pwd);
		btn_qq_login=(ImageView) findViewById(R.id.btn_qq_login);
		btn_wechat_login=(ImageView) findViewById(R.id.btn_wechat_login);
		thrid=(LinearLayout) findViewById(R.id.thrid);
		title_center=(TextView) findViewById(R.id.title_center);		
		title_center.setText("登 录");
		title_left=(TextView) findViewById(R.id.title_left);	
		// INVISIBLE rather than GONE keeps the title bar layout the same while removing the back
		// control.
		title_left.setVisibility(View.INVISIBLE);
		if (isregister==0) {
			btn_qq_login.setVisibility(View.GONE);
			btn_wechat_login.setVisibility(View.GONE);
			thrid.setVisibility(View.GONE);
			register.setVisibility(View.GONE);
			find_pwd.setVisibility(View.GONE);
		}
	}

	private void initData() {				
	}

	private void init() {		
		// Pre-fills the fields from values that a successful password login saved. On first use
		// both default to "".
		SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
		username=preferences.getString("username", "");
		pwd=preferences.getString("pwd", "");
		loginname_l.setText(username);
		password_l.setText(pwd);
		loginname_l.setOnClickListener(this);
		password_l.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		find_pwd.setOnClickListener(this);
		btn_qq_login.setOnClickListener(this);
		btn_wechat_login.setOnClickListener(this);
	}
	
	/** 获取第三方平台的用户资料 */
	private void getUserInfo(final SHARE_MEDIA platform){
		// Runs only after OAuth returns a non-empty uid; the listener turns the platform profile
		// map into a Message for mHandler.
		mController.getPlatformInfo(LoginActivity.this, platform,
				new SocializeListeners.UMDataListener() {						
					@Override
					public void onStart() {
						Toast.makeText(LoginActivity.this,"获取平台数据开始...", Toast.LENGTH_SHORT).show();						
					}
					
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						String openid="";
						String nickname="";
						String headimgurl="";
						
						// Formats the current time as "yyyy-MM-dd HH:mm:ss". mHandler later strips
						// the space, so the date and time parts are joined.
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
						Date curDate = new Date(System.currentTimeMillis());//获取当前时间       			
						String times = formatter.format(curDate);
						
						// Any other status, or a null map, shows the failure toast with the status
						// appended, and no login request is made.
						if (status == 200 && info != null) {
							Log.d("==", platform + "个人数据===" + info.toString());
							if(platform.equals(SHARE_MEDIA.WEIXIN)){
								openid = info.get("openid").toString();
								nickname = info.get("nickname").toString();
								headimgurl = info.get("headimgurl").toString();								
								Log.d("==", "openid==" + openid + "===nickname===" + nickname + "===headimgurl====" + headimgurl+"===datetime=="+times);
								
								// The data travels as a Bundle inside a Message. mHandler is
								// created during activity construction, so it is bound to the main
								// looper and the request starts from the main thread.
								Message msg=new Message();
								msg.what=WECHAT_LOGIN_NUM;
								Bundle bundle=new Bundle();
								bundle.putString("openid", openid);
								bundle.putString("nickname", nickname);
								bundle.putString("headimgurl", headimgurl);
								bundle.putString("times", times);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								
							} else if(platform.equals(SHARE_MEDIA.QQ)){
								nickname = info.get("screen_name").toString();
								headimgurl = info.get("profile_image_url").toString();
								Log.d("==", "openid==" + openid + "===screen_name===" + nickname + "===profile_image_url====" + headimgurl+"===datetime=="+times);
								Message msg=new Message();
								msg.what=QQ_LOGIN_NUM;
								Bundle bundle=new Bundle();
								bundle.putString("nickname", nickname);
								bundle.putString("headimgurl", headimgurl);
								bundle.putString("times", times);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}								
							// Set for both platforms; mHandler writes the same values again when
							// it handles the message.
							Constants.userImgurl=headimgurl;
							Constants.userName=nickname;						
						} else {
							Toast.makeText(LoginActivity.this, "获取用户信息失败" + status,
									Toast.LENGTH_SHORT).show();
						}
					}
					
				});		
	}
	/**
	 * Unpacks the Bundle for each platform and starts the three_login request. Unknown what codes
	 * are ignored.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case QQ_LOGIN_NUM:
				Bundle qqdata=msg.getData();
				String qqnickname=qqdata.getString("nickname");
				String qqheadimgurl=qqdata.getString("headimgurl");
				// Removing the space turns, for example, "yyyy-MM-dd HH:mm:ss" into
				// "yyyy-MM-ddHH:mm:ss" before it is passed on.
				String qqtimes=qqdata.getString("times").replace(" ", "");							
				System.out.println(qqopenid+"-"+qqnickname+"-"+qqheadimgurl);
				Constants.userName=qqnickname;
				Constants.userImgurl=qqheadimgurl;
				
				ThirdLoginPostParams(qqopenid,qqnickname,qqheadimgurl,qqtimes);
				
			break;
			case WECHAT_LOGIN_NUM:
				Bundle data=msg.getData();
				String openid=data.getString("openid");
				String nickname=data.getString("nickname");
				String headimgurl=data.getString("headimgurl");
				String times=data.getString("times").replace(" ", "");							
				System.out.println(openid+"-"+nickname+"-"+headimgurl);
				Constants.userName=nickname;
				Constants.userImgurl=headimgurl;
				
				ThirdLoginPostParams(openid,nickname,headimgurl,times);
				
			break;
			default:
				break;
			}			
		}		
	};
	
	private void login(final SHARE_MEDIA platform){  
	      
	    // Starts platform OAuth. Only onComplete moves the flow on; onError and onCancel just show
	    // a toast.
	    mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {  
	  
	        private String uid;  
	  
	        @Override
			public void onStart(SHARE_MEDIA platform) {  
	            //授权开始的回调  
	            Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();  
	        }  
	          
	        @Override  
	        public void onError(SocializeException e, SHARE_MEDIA platform) {  
	            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();  
	        }  
	  
	        @Override  
	        public void onComplete(Bundle value, SHARE_MEDIA platform) {  
	            // uid decides whether to continue; openid is kept for the QQ path, where the
	            // profile map does not supply it.
	            uid = value.getString("uid"); 
	            qqopenid=value.getString("openid");             
	            if (!TextUtils.isEmpty(uid)) {  
	                //uid不为空，获取用户信息   
	            	getUserInfo(platform);
	            } else {        
	                Toast.makeText(LoginActivity.this, "uid=null授权失败...", Toast.LENGTH_SHORT).show();  
	            }  
	        }  
	          
	        @Override  
	        public void onCancel(SHARE_MEDIA platform) {  
	            Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();  
	        }  
	    });             
	} 
	
	private UMSocialService mController;

	@Override
	public void onClick(View v) {
		// The two input fields are registered here too, but their ids have no case, so their
		// clicks fall through to default.
		switch (v.getId()) {
		case R.id.login:		
			login();			
			break;
		case R.id.register:
			startActivity(new Intent(context,RegisterActivity.class));
			break;
		case R.id.find_pwd:
			startActivity(new Intent(context,FindPwdActivity.class));
			break;
		case R.id.btn_qq_login: 
			 login(SHARE_MEDIA.QQ); 			
			 break;					
		case R.id.btn_wechat_login: 
			 login(SHARE_MEDIA.WEIXIN);				 
			 break;
		default:
			break;
		}
	}
	
	private void login() {
		// If either field is empty, nothing happens: no request is sent and no message is shown.
		if (loginname_l.length()==0||password_l.length()==0) {			
		}else {
			pro=Util.ShowProgressDialog(context, "", "正在登陆...", false);
			
			AjaxParams par=new AjaxParams();			
			par.put("username", loginname_l.getText().toString());
			par.put("password", password_l.getText().toString());
			
			fh.post(Constants.url+"index.php/member/login/", par, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);					
					if (pro.isShowing()) {
						pro.dismiss();
					}
					Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					System.out.println("login"+t);
					if (pro.isShowing()) {
						pro.dismiss();
					}
					try {
						JSONObject json=new JSONObject(t);
						int data=json.optInt("data");
						// Constants.uid is overwritten from the reply before data is checked, so a
						// failed attempt also replaces it.
						Constants.uid=json.optString("uid");
						// On data == 2 the username and password are saved to "user" so that init
						// can pre-fill them next time. Constants.userName is also set for the rest
						// of the app.
						if (data==2) {							
							SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
							SharedPreferences.Editor editor=preferences.edit();
							editor.putString("username", loginname_l.getText().toString());
							Constants.userName=loginname_l.getText().toString();
							editor.putString("pwd", password_l.getText().toString());
							editor.commit();
							Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
							startActivity(new Intent(context,MainActivity.class));
							// Unlike the third-party path, no result code is set before finishing.
							LoginActivity.this.finish();
						}else {
							Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
				
			});
		}
	}
	
	
}
