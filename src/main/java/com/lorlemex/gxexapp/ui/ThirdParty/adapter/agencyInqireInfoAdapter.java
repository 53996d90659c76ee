/*
 * Binds AgencyInqireInfo steps to item_agency_info rows, each showing name, display state, start
 * and end date, and a nested ListView of attachments. Dates are cut to their first ten characters.
 * Every bind gives the nested list a new agencyimageslistAdapter and then calls
 * Utils.setListViewHeightBasedOnChildren on it.
 */
package com.lorlemex.gxexapp.ui.ThirdParty.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.AgencyInqireInfo;
import com.lorlemex.gxexapp.utils.Utils;

import java.util.ArrayList;

public class agencyInqireInfoAdapter extends BaseAdapter{
    private ArrayList<AgencyInqireInfo> mList;
    private Context mContext;
    private LayoutInflater Inflater;
    /**
     * Scratch reference reassigned for each row in getView.
     */
    private AgencyInqireInfo mAgencyInqireInfo;

    public agencyInqireInfoAdapter(Context mContext, ArrayList<AgencyInqireInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
        Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHole hold;
        // A new row inflates item_agency_info and caches its views, including the nested ListView,
        // in the holder. A recycled row reads the holder back from its tag.
        if (convertView == null) {
            hold=new ViewHole();
            convertView= Inflater.inflate(R.layout.item_agency_info,null);
            hold.agencyInfoName=(TextView)convertView.findViewById(R.id.agencyInfoName);
            hold.agencyInfoState4Disp=(TextView)convertView.findViewById(R.id.agencyInfoState4Disp);
            hold.agencyInfoStartTime=(TextView)convertView.findViewById(R.id.agencyInfoStartTime);
            hold.agencyInfoEndTime=(TextView)convertView.findViewById(R.id.agencyInfoEndTime);
            hold.agencyImagesList=(ListView)convertView.findViewById(R.id.agencyImagesList);
            convertView.setTag(hold);
        }else{
            hold=(ViewHole)convertView.getTag();
        }
        mAgencyInqireInfo=mList.get(i);
        hold.agencyInfoName.setText(mAgencyInqireInfo.name);
        hold.agencyInfoState4Disp.setText(mAgencyInqireInfo.state4Disp);
        // A time is cut to ten characters only when it is longer than ten. A null value, an empty
        // one, or one of exactly ten characters gives an empty label, e.g. "yyyy-MM-dd HH:mm"
        // shows "yyyy-MM-dd" but a bare "yyyy-MM-dd" shows nothing.
        if(!TextUtils.isEmpty(mAgencyInqireInfo.startTime)&&mAgencyInqireInfo.startTime.length()>10){
            hold.agencyInfoStartTime.setText(mAgencyInqireInfo.startTime.substring(0,10));
        }else{
            hold.agencyInfoStartTime.setText("");
        }

        // The end time follows the same rule. The else branch clears the label, so a recycled row
        // does not keep an old date.
        if(!TextUtils.isEmpty(mAgencyInqireInfo.endTime)&&mAgencyInqireInfo.endTime.length()>10){
            hold.agencyInfoEndTime.setText(mAgencyInqireInfo.endTime.substring(0,10));
        }else{
            hold.agencyInfoEndTime.setText("");
        }

        // A fresh adapter on every bind means the nested list shows this item's attachments even
        // when the row is recycled. The height helper runs only after the new adapter is set.
        hold.agencyImagesList.setAdapter(new agencyimageslistAdapter(mContext,mAgencyInqireInfo.attachments));
        Utils.setListViewHeightBasedOnChildren(hold.agencyImagesList);
        return convertView;
    }


    /**
     * Holds the row's four labels and the nested attachment list.
     */
    class ViewHole {
        private TextView agencyInfoName;
        private TextView agencyInfoState4Disp;
        private TextView agencyInfoStartTime;
        private TextView agencyInfoEndTime;
        private ListView agencyImagesList;
    }
}
