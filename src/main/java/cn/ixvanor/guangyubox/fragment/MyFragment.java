/*
 * Shows one layout given by resource id, passed to the constructor. The id is saved under "layID"
 * and read back when the view is recreated, and setRetainInstance keeps the instance across
 * configuration changes.
 */
package cn.ixvanor.guangyubox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvanor.guangyubox.R;

public class MyFragment extends Fragment {  

    private int layID = -1;

    public MyFragment(int id) {  
        this.layID = id;  
        setRetainInstance(true);  
    }  
    public MyFragment() {  
        this(R.color.white);
    }  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved value takes precedence over the id passed to the constructor.
        if (savedInstanceState != null) {
            layID = savedInstanceState.getInt("layID");
        }  
         ViewGroup rootView = (ViewGroup)inflater.inflate( getResources().getLayout(layID), null );  
         return rootView;  
    }  
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layID", layID); 
    }  
}
