/*
 * Builds the "mine" screen: it inflates the layout, sends every entry row to one click handler,
 * shows badges for stored downloads and pending updates, and shows the login state in the header.
 * onCreateView starts an auto-login with the remembered credentials and, when no update list was
 * passed in, a countdown that polls the application for one. Both report back through the Handler
 * with codes 101 and 100, and the avatar download thread uses code 909, so view refreshes happen
 * on the Handler's thread. onResume re-reads the download count and user info each time the
 * fragment returns.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.FavoriteActivity;
import cn.ixvanor.guangyubox.ManageActivity;
import cn.ixvanor.guangyubox.OtherActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.ImageTools;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.Util;

import com.guangyu.sharesdk.ShareUtil;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

/**
 * 我的。
 */
@SuppressLint("ValidFragment")
public class MineFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Static, so it is shared by all instances; only setuseInfo writes it, copying the
     * application's login flag, and onClick reads it to choose between the gift list and
     * UserCenterActivity.
     */
    public static boolean isLoad = false;

    /**
     * Only written to the saved state under the key "layID".
     */
    private int layID = 0;

    /**
     * Set by onClick for each entry and sent as the "tag" extra, e.g. downmanage sends 1 and
     * gameupdate sends 2 to ManageActivity.
     */
    private int tag = 0;
    TextView updatanum,downnum;
    Activity activity;
    DBHelper dbHelper;
    ArrayList<UpdateBean.UpdateItemBean> arrayList;
    ArrayList<DownLoadSaveInfo> dbdowning;
    /**
     * Fields are assigned directly rather than through an arguments bundle; a null upList makes
     * onCreateView start polling, and dbdowning is replaced by setdownNum from the database
     * anyway.
     */
    public static final MineFragment getInstance(ArrayList<UpdateBean.UpdateItemBean> upList
    		,ArrayList<DownLoadSaveInfo> downlist) {
        MineFragment f = new MineFragment();
        f.arrayList = upList;
        f.dbdowning = downlist;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	ViewGroup container1=(ViewGroup) inflater.inflate(getResources().getLayout(R.layout.mine), null);
    	activity = getActivity();
    	//统计页面
        AnalyticsUtil.analyticsFragment(activity,"MineFragment");
        RelativeLayout downmanage = (RelativeLayout)container1.findViewById(R.id.downmanage);
        RelativeLayout mygame = (RelativeLayout)container1.findViewById(R.id.mygame);
        RelativeLayout gameupdate = (RelativeLayout)container1.findViewById(R.id.gameupdate);
       RelativeLayout myfav = (RelativeLayout)container1.findViewById(R.id.myfav);
       RelativeLayout mygift = (RelativeLayout)container1.findViewById(R.id.mygift);
        logintxt = (TextView)container1.findViewById(R.id.logintxt);
        head = (ImageView)container1.findViewById(R.id.head);
        gender = (ImageView)container1.findViewById(R.id.gender);
        // The gender icon stays hidden until setuseInfo shows a logged-in user.
        gender.setVisibility(View.GONE);
        // The default avatar is shown rounded until setuseInfo finds a logged-in user.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
        Bitmap output = ImageTools.toRoundCorner(bitmap);
        head.setImageBitmap(output);
        bagLayout = (RelativeLayout)container1.findViewById(R.id.bagLayout);
        bagLayout.setOnClickListener(this);
        //setListener
        mygame.setClickable(true);
        downmanage.setClickable(true);
        gameupdate.setClickable(true);
        mygame.setOnClickListener(this);
        downmanage.setOnClickListener(this);
        gameupdate.setOnClickListener(this);
        myfav.setOnClickListener(this);
        mygift.setOnClickListener(this);
        LinearLayout layout = (LinearLayout)container1.findViewById(R.id.setting);
        layout.setOnClickListener(this);
      LinearLayout layout1 = (LinearLayout)container1.findViewById(R.id.about);
        layout.setOnClickListener(this);
        LinearLayout layout2 = (LinearLayout)container1.findViewById(R.id.feedback);
        layout.setOnClickListener(this);
        LinearLayout layout3 = (LinearLayout)container1.findViewById(R.id.share);
        layout.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
      updatanum =  (TextView)container1.findViewById(R.id.updatanum);
      downnum =  (TextView)container1.findViewById(R.id.downnum);
         downLayout = (RelativeLayout)container1.findViewById(R.id.down_layout);
         updataLayout = (RelativeLayout)container1.findViewById(R.id.updata_layout);
        info = (LinearLayout)container1.findViewById(R.id.info);
        // Only the second child of the info row gets the listener; onClick dispatches on that
        // child's id.
        info.getChildAt(1).setOnClickListener(this);
        uName = (TextView)container1.findViewById(R.id.username);
        // Polls every 2000 ms for at most 60000 ms, i.e. about 30 ticks, until the application has
        // an update list.
        if(arrayList==null){
        	// 轮询等待更新列表加载完成
        	mCount = new MyCount(60000,2000);
        	mCount.start();
        }
        
        String name = PreferenceUtil.getRememberName(activity);

        AnalyticsUtil.analyticsAutoLogin(activity,name);
        // Auto-login is attempted only when a remembered name is stored.
        if(!name.equals("")){
        	String pass =PreferenceUtil.getRememberPass(activity);
    		// The callback touches no views itself; it stores the user in the application and
    		// sends 101 so setuseInfo runs on the Handler's thread.
    		DataSourceUtil.login(new DataSourceListener()
    		{
    			@Override
    			public void onload(User user)
    			{	
    				// A non-null user with state 0 counts as success; other results fall through
    				// to the default listener behaviour.
    				if(user!=null&&user.getState()==0){
    					  ((BoxApplication)activity.getApplication()).setload(true);
    					  ((BoxApplication)activity.getApplication()).setmUser(user);
    					  AnalyticsUtil.analyticsAutoLoginSuccess(activity, user.getUid());
    					  Message msg = new Message();
    						msg.what = 101;
    						handler.sendMessage(msg);
    				}
    				
    				super.onload(user);
    			}
    			
    			@Override
    			public void onLoginFail(int status, String msg)
    			{
    				super.onLoginFail(status, msg);
    			}
    			
    			@Override
    			public void onException(Exception e)
    			{
    				super.onException(e);
    			}
    		}, name, pass);
        }
            // The initial badge fill; if the update list is still null the badge stays hidden
            // until polling sends 100.
            setupdateNum();
            setdownNum();
		return container1;
    }
    /**
     * Opens a DBHelper on each call and reloads all download records, so the badge shows the
     * current row count, e.g. 3 rows show "3". Does nothing while activity is null, which holds
     * until onCreateView has run.
     */
    public void setdownNum(){
if(activity!=null){
	dbHelper = new DBHelper(activity);
		dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
		if(dbdowning!=null&&dbdowning.size()>0){
			downnum.setText(""+dbdowning.size());
    		downLayout.setVisibility(View.VISIBLE);
    	}else{
    		
    		downLayout.setVisibility(View.GONE);
    	}
		
}
    }
    /**
     * The list returned by verifyStates replaces the field, and the badge shows that list's size;
     * an empty or null list hides the badge.
     */
    public void setupdateNum(){
    	if(arrayList!=null&&arrayList.size()>0){
    		//判断更新列表中程序是否安装
    		arrayList = PreferenceUtil.verifyStates(arrayList,activity);
    		updatanum.setText(""+arrayList.size());
    		updataLayout.setVisibility(View.VISIBLE);
    	}else{
    		updataLayout.setVisibility(View.GONE);
    	}
    }
    @SuppressWarnings("unchecked")

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 存储当前显示的layout
        outState.putInt("layID", layID);

    }

    /**
     * Cases that return start their own screen or fragment; cases that break share the tail that
     * adds the tag extra and starts the intent.
     */
    @Override
    public void onClick(View v) {
    	Intent intent = new Intent();
    	
    	switch (v.getId()) {
    
		case R.id.share:
				ShareUtil.Share(getActivity(), R.drawable.app, R.string.app_name,
		    			getString(R.string.app_name),
		    			"哇~几世姻缘让我终于找到了你「游戏盒」最靠谱的游戏推荐平台，小编摸着良心带给你最真实的快乐，吾已亲身体验，汝不下一个看看？官方下载地址：http://m.gamebox.example/app.html",
		    			"http://m.gamebox.example/app.html",
		    			"http://img.gamebox.example/uploads/share.png");
				sendBI("我的_分享");
				return;

		case R.id.bagLayout:
			
		if(isLoad){
			intent.setClass(activity, UserCenterActivity.class);
			startActivity(intent);
		}else{
			intent.setClass(activity, UserCenterActivity.class);
			startActivity(intent);
		}
		sendBI("我的_登录");
			return;
		case R.id.editinfo:
			 intent.putExtra("edit", "edit");
			 intent.setClass(activity, UserCenterActivity.class);
				startActivity(intent);
				sendBI("我的_编辑资料");//点编辑资料进入用户信息页
			return;
		case R.id.mygift:
			// When logged in, MyGiftFragment is added over R.id.frag and put on the back stack so
			// Back removes it; otherwise UserCenterActivity opens.
			if(isLoad)
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.add(R.id.frag, MyGiftFragment.getInstance(0, "我的礼包"));
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}else{
				intent.setClass(activity, UserCenterActivity.class);
				startActivity(intent);
			}
		sendBI("我的_我的礼包");
			
		return;
		case R.id.feedback:
			tag =2;
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
			sendBI("我的_反馈");
			return;
		case R.id.setting:
			tag =0;
			intent.setClass(getActivity(), OtherActivity.class);
			sendBI("我的_设置");
			break;	
		case R.id.mygame:
			tag =0;

			intent.setClass(getActivity(), ManageActivity.class);
			sendBI("我的_我的游戏");
			break;	
		case R.id.downmanage:
			tag =1;
			
			intent.setClass(getActivity(), ManageActivity.class);
			sendBI("我的_下载管理");
			break;	
		case R.id.gameupdate:
			tag =2;
			
			intent.setClass(getActivity(), ManageActivity.class);
			sendBI("我的_游戏更新");
			break;	
		case R.id.myfav:
			tag =1;
			
			intent.setClass(getActivity(), FavoriteActivity.class);
			sendBI("我的_我喜欢");
			break;	
		case R.id.about:
			tag =1;
			intent.setClass(getActivity(), OtherActivity.class);
			sendBI("我的_关于");
			break;

		default:
			break;
		}
    	
    	// Reached only by the break cases: ManageActivity gets 0, 1 or 2 for my games, downloads
    	// and updates, and OtherActivity gets 0 for settings or 1 for about.
    	intent.putExtra("tag", tag);
    	startActivity(intent);
    }
    /**
     * Refreshes the download badge and header on every resume, e.g. after returning from
     * ManageActivity or UserCenterActivity.
     */
    @Override
   	public void onResume() {
    	setdownNum();
   		setuseInfo();
   		super.onResume();
   	}
   	/**
   	 * When logged in it shows the nick, the gender icon and the avatar, using the cached headbit
   	 * if present and otherwise fetching the avatar; when logged out it restores the default
   	 * avatar, hides info and gender, and shows the login text.
   	 */
   	private void setuseInfo() {
   		if(activity!=null){
   		    isLoad = ((BoxApplication)activity.getApplication()).isload();
   		  //验证是否登陆
   		  if(isLoad)
   		  {
   		   user = ((BoxApplication)activity.getApplication()).getmUser();
   		    
   		    uName.setText(user.getNick());
   		    gender.setVisibility(View.VISIBLE);
   		    // 性别图标为连续的资源，按性别偏移
   		    gender.setImageResource(2130837648+user.getGender()); 
   		    logintxt.setVisibility(View.GONE);
   		   if(user.getHeadbit()!=null)
   		   {
   		    headBitmap = user.getHeadbit();
   		    Bitmap output = ImageTools.toRoundCorner(headBitmap);
 	        if(output!=null)
 	        {
 	         head.setImageBitmap(output);
 	         
 	        }
   		   }
   		   else
   		   {
   		    if(user.getAvatar()!=null)
   		    {
   		     // The fetch runs off the calling thread; the rounded bitmap is cached in the user and
   		     // the application so later calls take the headbit branch, and 909 asks the Handler to
   		     // show it.
   		     new Thread()
   		     {
   		      @Override
   		      public void run()
   		      {
   		       // Re-checks user and avatar because the field may have changed before the thread
   		       // runs.
   		       if(user!=null&&user.getAvatar()!=null)
   		       {
   		        Bitmap output = ImageTools.toRoundCorner(Util.getbitmap(user.getAvatar()));
   		        if(output!=null)
   		        {
   		         user.setHeadbit(output);
   		         ((BoxApplication)activity.getApplication()).setmUser(user);
   		         handler.sendEmptyMessage(909);
   		        }
   		       }
   		      }
   		     }.start();
   		    }
   		   }
   		   info.setVisibility(View.VISIBLE);
   		  }else{
   		   Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
   	          Bitmap output = ImageTools.toRoundCorner(bitmap);
   	          head.setImageBitmap(output);
   		   gender.setVisibility(View.GONE);
   		   info.setVisibility(View.GONE);
   		   logintxt.setVisibility(View.VISIBLE);
   		  }
   		  
   		}
   	}

	@Override
	public boolean onBackPressed() {
		// Returns false, leaving the back press to the caller.
		return false;
	}
	MyCount mCount;
	TextView uName,logintxt;
	ImageView gender,head;
	private Bitmap headBitmap;
	LinearLayout info;
	User user;
	RelativeLayout bagLayout,downLayout,updataLayout;
	 /**
	  * Code 100 comes from MyCount and refreshes the update badge, 101 from auto-login refreshes
	  * the header, and 909 from the avatar thread applies the cached headbit.
	  */
	 private Handler handler = new Handler(){
	      public void handleMessage(android.os.Message msg) {
	       if(msg.what == 100){
	        
	        setupdateNum();
	       }if(msg.what == 101){
		        
	    	   setuseInfo();
		       }else if(msg.what == 909){
	       
	       if(head!=null&&user.getHeadbit()!=null)
	       {
	        head.setImageBitmap(user.getHeadbit());
	        
	       }
	      }
	     };
	    };
	    /**
	     * Each tick reads the application's update data source; once it is non-null the timer
	     * cancels itself, clears mCount and sends 100. If 60 s pass first, onFinish only clears
	     * the timer and the badge stays as it was.
	     */
	    class MyCount extends CountDownTimer
	    {
	     
	     public MyCount(long millisInFuture, long countDownInterval)
	     {
	      super(millisInFuture, countDownInterval);
	     }

	     @Override
	     public void onFinish()
	     {
	      if(mCount!=null)
	      {
	       mCount.cancel();
	       mCount = null;
	      }
	      
	     }

	     @Override
	     public void onTick(long millisUntilFinished)
	     {
	      
	      if(activity!=null){
	       arrayList = (ArrayList<UpdateBean.UpdateItemBean>)((BoxApplication)activity.getApplication()).getUpdateDataSource();
	       if(arrayList!=null){
	        
	        if(mCount!=null)
	        {
	         mCount.cancel();
	         mCount = null;
	        }
	        Message msg = new Message();
	          msg.what = 100;
	          handler.sendMessage(msg);
	       }
	      }
	      
	     }
	    };
		
		
		/**
		 * Overrides the base hook as a no-op; this screen shows counts only, not per-download
		 * progress.
		 */
		@Override
		public void fixlist(String url,int state, String speed) {
			
		}
		
	 /**
	  * Records the click label with the analytics helper and logs the same label under the tag
	  * "BI".
	  */
	 public void sendBI(String string){
		 AnalyticsUtil.widgetOnClick(activity,string);
		 LogUtil.e("BI", string);
	 }
	
}
