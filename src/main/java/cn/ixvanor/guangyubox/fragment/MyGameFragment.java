/*
 * Shows the user's games as a list, each row offering an uninstall button and a popup to open the
 * game or view its details. The full list arrives through getInstanceint or setDbappList, which
 * first drop any entry whose package name contains the box's own package. The list is then passed
 * through PreferenceUtil.verifyGameData, and the result drives both the adapter and an empty-state
 * layout. Message 999 on the handler creates the adapter, and verifyData reruns the check on later
 * resumes.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MyGameFragment extends BaseFragment {
	ImageView netview;
	XListView listView;
	MyGameAdapter gameAdapter;
	private PopupWindow pop;
	/**
	 * Chooses whether a view exists: only 0 builds the list, and any other value makes
	 * onCreateView return null.
	 */
	int tag;
	/**
	 * Unfiltered list kept for re-checking; dbappList holds the verified result that the adapter
	 * shows.
	 */
	public ArrayList<UpdateBean.UpdateItemBean> allList;
	ArrayList<UpdateBean.UpdateItemBean> dbappList;

	RelativeLayout mygameLayout;
	int mPosition;
	/**
	 * False until the first onResume, so that resume skips the check onCreateView has just done.
	 */
	boolean isfirst=false;


	/**
	 * Changes the caller's list in place and then refreshes at once; a null list is ignored and
	 * leaves the current data alone.
	 */
	public void setDbappList(ArrayList<UpdateBean.UpdateItemBean> dbappList,Activity act) {
        if(dbappList!=null){
            // Leave the box app itself out of the game list
            for(int j=0;j<dbappList.size();j++){
                UpdateBean.UpdateItemBean bean=dbappList.get(j);
                if(bean.getPackageName()!=null&&bean.getPackageName().contains("ixvanor.guangyubox")){
                    dbappList.remove(bean);
                    // Steps back after removal so the next element, now shifted into slot j, is
                    // not skipped; for [a, box, b], removing box at 1 sets j to 0 and the loop
                    // moves to b at 1.
                    j--;
                }
            }
            this.allList = dbappList;
            verifyData(act);
        }
	}
	/**
	 * Sets the fields directly on a new instance, not through arguments, and changes the passed
	 * list in place like setDbappList.
	 */
	public static MyGameFragment getInstanceint(int id,ArrayList<UpdateBean.UpdateItemBean> dbArrayList){
		MyGameFragment f = new MyGameFragment();
        if(dbArrayList!=null){
            // Leave the box app itself out of the game list
            for(int j=0;j<dbArrayList.size();j++){
                UpdateBean.UpdateItemBean bean=dbArrayList.get(j);
                if(bean.getPackageName()!=null&&bean.getPackageName().contains("ixvanor.guangyubox")){
                    dbArrayList.remove(bean);
                    j--;
                }
            }
        }
		f.allList =dbArrayList;
		f.tag=id;
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only tag 0 inflates and fills the game list; other tags have no view.
		if(tag==0){
			AnalyticsUtil.analyticsFragment(getActivity(), "MyGameFragment");
			// Inflates with no parent, so the layout's own root becomes the view this method
			// returns.
			container = (ViewGroup) inflater.inflate(
					getResources().getLayout(R.layout.mygame), null);
			listView = (XListView) container.findViewById(R.id.pinnedListView);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			mygameLayout = (RelativeLayout)container.findViewById(R.id.mygame_lay);
			netview = (ImageView) container.findViewById(R.id.netview);

	        dbappList = PreferenceUtil.verifyGameData(getActivity(), allList);
	        // Only hides the empty-state layout here; when the list is empty it keeps the
	        // visibility given in the layout file.
	        if(dbappList!=null&&dbappList.size()>0){
	        	mygameLayout.setVisibility(View.GONE);
	        }
			if(dbappList!=null)
            {
                // Posting the message defers the adapter until after onCreateView returns, since
                // the handler runs it later on the thread that built the fragment.
                Message msg=new Message();
                msg.what=999;
                handler.sendMessage(msg);
            }
		}

		return tag == 0 ? container : null;
	}

    // Message 999 (re)creates the adapter for the current game list
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each 999 builds a fresh adapter around the current dbappList; this does nothing if
            // the list view was never inflated.
            if (msg.what == 999) {
                if(listView!=null){
                    gameAdapter = new MyGameAdapter(dbappList);
                    listView.setAdapter(gameAdapter);
                }
            }
        }
    };
	@Override
	public void onResume() {
		if(!isfirst){
			isfirst=true;
		}
		else{
			// Later resumes, such as returning from the system uninstall screen, check allList
			// again so the list can change.
			verifyData(getActivity());
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	private void verifyData(Activity activity) {
		// A null activity, as when the fragment is detached during onResume, skips the refresh
		// entirely.
		if(activity==null)return;
		if(allList!=null){
			dbappList = PreferenceUtil.verifyGameData(activity, allList);
			// The layout is null for tags other than 0 or before onCreateView, and then only the
			// data is refreshed; netview is set alongside it, so it is non-null here too.
			if(mygameLayout!=null){
				if(dbappList!=null&&dbappList.size()>0){
					mygameLayout.setVisibility(View.GONE);
				}
				else{
					netview.setImageResource(R.drawable.bg_mygame);
					mygameLayout.setVisibility(View.VISIBLE);
				}
			}

			if(dbappList!=null){
				// Reuses an existing adapter by swapping its list; otherwise message 999 creates
				// one. A null result leaves the shown list as it was.
				if(gameAdapter!=null){
					gameAdapter.setArrayList(dbappList);
					gameAdapter.notifyDataSetChanged();
				}
				else{
                    Message msg=new Message();
                    msg.what=999;
                    handler.sendMessage(msg);
				}

			}
	        
	    }
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public void showPoputWindow(View view, int count, final UpdateBean.UpdateItemBean data) {
		Log.i("MyGameFragment", "showPoputWindow");

		LinearLayout details_poput = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.details_poput, null);
		TextView delete_open = (TextView) details_poput
				.findViewById(R.id.details_open);
		TextView details_check = (TextView) details_poput
				.findViewById(R.id.details_check);
		View details_division = details_poput.findViewById(R.id.details_division);
		details_division.setBackgroundColor(Color.parseColor("#C1CDCD"));
		pop = new PopupWindow(details_poput, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is needed for the outside-touch setting to dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// The tag must be the Integer row position set on the row's root in getView.
		int position = (Integer) view.getTag();
		// Picks the vertical offset, with the horizontal one fixed at 180dp: with count 5,
		// position 4 drops to -120dp and position 2 to -40dp; the first branch applies only when
		// position equals mPosition and is not 0.
		if(position==mPosition && position!=0){
			pop.showAsDropDown(view, Util.dip2px(getActivity(), 180), Util.dip2px(getActivity(), -120));
		}
		else if (position == count - 1) {
			pop.showAsDropDown(view, Util.dip2px(getActivity(), 180), Util.dip2px(getActivity(), -120));
		} else {
			pop.showAsDropDown(view, Util.dip2px(getActivity(), 180), Util.dip2px(getActivity(), -40));
		}
		pop.update();

		delete_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager pm = getActivity().getPackageManager();
				Intent intent = new Intent();
				intent = pm.getLaunchIntentForPackage(data.getPackageName());
				// The launch intent is null when the package has no launcher entry; then nothing
				// opens, yet the event is still logged and the popup closed.
				if (intent != null) {
					startActivity(intent);
				}
				AnalyticsUtil.widgetOnClick(getActivity(),"下载管理_打开游戏_"+data.getTitle());
				LogUtil.e("devlog","下载管理_打开游戏_"+data.getTitle());
 				pop.dismiss();

			}
		});

		details_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The game id passes to the details screen under the key "gameid".
				intent.putExtra("gameid", data.getId());
				intent.setClass(getActivity(), GameInfoActivity.class);
				getActivity().startActivity(intent);
				pop.dismiss();
				AnalyticsUtil.widgetOnClick(getActivity(),"下载管理_游戏详情_"+data.getTitle());
				LogUtil.e("devlog","下载管理_游戏详情_"+data.getTitle());

			}
		});

	}  

   

	class MyGameAdapter extends BaseAdapter {
		public void setArrayList(  
                ArrayList<UpdateBean.UpdateItemBean> arrayList) {
			gameList= arrayList;
		} 
		ArrayList<UpdateBean.UpdateItemBean> gameList;

        public MyGameAdapter(ArrayList<UpdateBean.UpdateItemBean> list) {
            gameList = list;
        }

		@Override
		public int getCount() {
			// Guards against a null list, although getItem and getView fetch from gameList without
			// this check.
			return gameList!=null?gameList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return gameList.get(position);
		} 

		@Override
		public long getItemId(int position) {

			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled, so each visible field has to be set again on every bind whether
			// the row is new or reused.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.manage_item, null);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.score = (RatingBar) convertView.findViewById(R.id.score);
				holder.install = (Button) convertView
						.findViewById(R.id.install);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			
			// The shared row layout includes a checkbox that this list never shows.
			holder.checkBox.setVisibility(View.GONE);
			if(gameList!=null)
			{
				UpdateBean.UpdateItemBean appInfo = gameList.get(position);
				if(appInfo!=null)
				{

					holder.score.setVisibility(View.GONE);
					holder.name.setText(appInfo.getTitle());
					holder.size.setText(appInfo.getSize());
					imageLoader.displayImage(appInfo.getThumb(), holder.image);

					holder.install.setText("卸载");
					// The bean is kept on the button so its click handler can find the row's
					// package without relying on position.
					holder.install.setTag(appInfo);
				}
				holder.install.setFocusable(false); 
				  

				// The position stored here is read back by the root click handler and by
				// showPoputWindow for placing the popup.
				holder.root.setTag(position);
				holder.install.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A delete intent with a package URI hands removal to the system uninstall
						// screen; the list is refreshed by the next onResume.
						Intent intent = new Intent(Intent.ACTION_DELETE, Uri
								.parse("package:"
										+ ((UpdateBean.UpdateItemBean) v.getTag())
												.getPackageName()));
						startActivity(intent);
						AnalyticsUtil.widgetOnClick(getActivity(),"下载管理_卸载_"+((UpdateBean.UpdateItemBean) v.getTag()).getTitle());
						LogUtil.e("devlog","下载管理_卸载_"+((UpdateBean.UpdateItemBean) v.getTag()).getTitle());
					}
				});
				holder.root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int k = (Integer) v.getTag();

						showPoputWindow(v, getCount(),
								(UpdateBean.UpdateItemBean) getItem(k));
					}
				}); 
			} 

			return convertView;
		}
  
	}

	@Override
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
	}

}
