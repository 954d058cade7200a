package cn.ixvanor.guangyubox.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one list row (list_item, or strategy_item in StrategyActivity). It is kept as
 * the row's tag so findViewById runs only when a row is inflated.
 */
public class ViewHolder
{
	
	public LinearLayout linear;
	public RelativeLayout root;
	public ImageView image;
	public TextView name;
	public RatingBar score;
	public TextView size;
	public Button install;
	public ProgressBar progressBar;
	public TextView content;
	/**
	 * MyListAdapter never assigns ranking or checkBox, so both stay null for its rows.
	 */
	public TextView ranking;
	public CheckBox checkBox;


}
