/*
 * Binds a list of complaint entities to item_my_complaint rows and shows only the rows that match
 * the filter passed in as title. getView reuses rows through a ViewHole stored as the view's tag
 * and clears the reused texts. It then fills state, type, time and content according to title,
 * state, complaintType and lkup_handleUser. Each row's complaintInfo view opens WebViewActivity on
 * a progress page built from that entity's id.
 */
package com.lorlemex.gxexapp.ui.UserCenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.getMyComplaintEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import java.util.ArrayList;

public class getMyComplaintAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater Inflater;
	private ArrayList<getMyComplaintEntity> mList;
	/**
	 * Holds the entity being bound; each getView call overwrites it, so its value means nothing
	 * between calls.
	 */
	private getMyComplaintEntity mGetMyComplaintEntity;
	/**
	 * Compared with the three literals in getView; any other value leaves every row blank.
	 */
	private String title;
    public getMyComplaintAdapter(
            Context context, ArrayList<getMyComplaintEntity> datalist,
            String title) {
        mContext = context;
        mList = datalist;
        this.title=title;
        Inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts every entity, including those the title filter leaves blank, so those still take
        // up a row.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id does not stay with its entity when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHole viewHole = null;
        if (convertView == null) {
        	viewHole = new ViewHole();
            convertView = Inflater.inflate(R.layout.item_my_complaint, null);
            viewHole.MyComplaintState = (TextView) convertView.findViewById(R.id.MyComplaintState);
            viewHole.complaintType = (TextView) convertView.findViewById(R.id.complaintType);
            viewHole.complaintTime = (TextView) convertView.findViewById(R.id.complaintTime);
            viewHole.complaintTitle = (TextView) convertView.findViewById(R.id.complaintTitle);
            viewHole.complaintInfo = (TextView) convertView.findViewById(R.id.complaintInfo);
            // Storing the holder as the tag lets the else branch skip the five findViewById
            // lookups on recycled rows.
            convertView.setTag(viewHole);
        }else {
            viewHole = (ViewHole) convertView.getTag();
        }
        mGetMyComplaintEntity =mList.get(position);
        // A recycled row still shows another complaint's texts; the branches below set only some.
        viewHole.MyComplaintState.setText("");
        viewHole.complaintType.setText("");
        viewHole.complaintTime.setText("");
        viewHole.complaintTitle.setText("");
        // For "全部" every entity is filled in. complaintType "1" gets the "其他投诉" type label but no
        // state text. Any other type gets a state label but no type label: state "0" gives "待受理"
        // and any other state gives "已受理".
        if("全部".equals(title)) {
            if(!"1".equals(mGetMyComplaintEntity.complaintType)) {
                if ("0".equals(mGetMyComplaintEntity.state)) {
                    viewHole.MyComplaintState.setText("待受理");
                } else {
                    viewHole.MyComplaintState.setText("已受理");
                }
                // Keeps characters 0–9 and 11–18 of stamp, drops the character at index 10 and
                // everything from index 19 on; a stamp shorter than 19 characters throws
                // StringIndexOutOfBoundsException.
                viewHole.complaintTime.setText(mGetMyComplaintEntity.stamp.substring(0, 10) + " " + mGetMyComplaintEntity.stamp.substring(11,19));
                viewHole.complaintTitle.setText("投诉内容:" + mGetMyComplaintEntity.content);
            }else{
                viewHole.complaintType.setText("其他投诉");
                viewHole.complaintTime.setText(mGetMyComplaintEntity.stamp.substring(0, 10) + " " + mGetMyComplaintEntity.stamp.substring(11,19));
                viewHole.complaintTitle.setText("投诉内容:" + mGetMyComplaintEntity.content);
		    }
        }
        // For "待受理" only state "0" fills the row: a non-empty lkup_handleUser leaves out the type
        // label, while an empty one adds "其他投诉". Any other state leaves the row blank.
        if("待受理".equals(title)) {
            if(!TextUtils.isEmpty(mGetMyComplaintEntity.lkup_handleUser)) {
                if ("0".equals(mGetMyComplaintEntity.state)) {
                    viewHole.MyComplaintState.setText("待受理");
                    //设置监察员处理的投诉
	                viewHole.complaintTime.setText(mGetMyComplaintEntity.stamp.substring(0, 10) + " " + mGetMyComplaintEntity.stamp.substring(11,19));
	                viewHole.complaintTitle.setText("投诉内容:" + mGetMyComplaintEntity.content);
                }
            }else if("0".equals(mGetMyComplaintEntity.state)){
                viewHole.MyComplaintState.setText("待受理");
                viewHole.complaintType.setText("其他投诉");
	            viewHole.complaintTime.setText(mGetMyComplaintEntity.stamp.substring(0, 10) + " " + mGetMyComplaintEntity.stamp.substring(11,19));
	            viewHole.complaintTitle.setText("投诉内容:" + mGetMyComplaintEntity.content);
            }
        }
	    // Mirrors the "待受理" branch, keyed on state "1" and the label "已受理".
	    if("已受理".equals(title)) {
            if(!TextUtils.isEmpty(mGetMyComplaintEntity.lkup_handleUser)) {
                if ("1".equals(mGetMyComplaintEntity.state)) {
                    viewHole.MyComplaintState.setText("已受理");
                    viewHole.complaintTime.setText(mGetMyComplaintEntity.stamp.substring(0, 10) + " " + mGetMyComplaintEntity.stamp.substring(11,19));
                    viewHole.complaintTitle.setText("投诉内容:" + mGetMyComplaintEntity.content);
                }
            }else if("1".equals(mGetMyComplaintEntity.state)){
                viewHole.MyComplaintState.setText("已受理");
                viewHole.complaintType.setText("其他投诉");
	            viewHole.complaintTime.setText(mGetMyComplaintEntity.stamp.substring(0, 10) + " " + mGetMyComplaintEntity.stamp.substring(11,19));
                viewHole.complaintTitle.setText("投诉内容:" + mGetMyComplaintEntity.content);
            }
        }
	    // Each bind sets a new listener that replaces the previous one; it reads mList when
	    // clicked, so it uses whatever entity sits at that position at that moment.
	    viewHole.complaintInfo.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an Activity.
                // Passing button false hides webViewButton, and the id is appended as varId before
                // RequestCenter.replaceURLWithSession takes the ${webroot} URL.
                mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "进度查询").putExtra("button", false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=my_complaint_progress_view&varId=" + mList.get(position).id)));
		    }
	    });
        return convertView;
    }


    /**
     * Holds the five TextViews of one inflated row for reuse when the row is rebound.
     */
    class ViewHole
    {
    	private TextView MyComplaintState;//投诉进度
    	private TextView complaintType;//投诉类型
    	private TextView complaintTime;//投诉时间
        private TextView complaintTitle;//投诉内容
        private TextView complaintInfo;//点击查看进度
    }
}
