/*
 * Binds a list of ThirdSendEntity cases to item_meduation rows, reusing inflated rows through a
 * ViewHole kept in the view tag. Each row shows the case number, latest event, category, handler,
 * litigants, a state label and a shortened update time. Its details link opens WebViewActivity on
 * that case's detail page.
 */
package com.lorlemex.gxexapp.ui.ThirdParty.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.ThirdSendEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import java.util.List;

public class QueryPageInfoAdapter extends BaseAdapter{
    private List<ThirdSendEntity> mList;
    private Context mContext;
    private LayoutInflater Inflater;
    /**
     * Scratch reference overwritten on every getView call. The details listener reads mList by
     * position instead, so later binds do not change which case it opens.
     */
    private ThirdSendEntity thirdSendEntity;

    public QueryPageInfoAdapter(Context mContext, List<ThirdSendEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
        Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id; there are no stable ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHole hold;
        // A new row inflates the layout once and caches its TextViews in a ViewHole stored as the
        // view's tag. A recycled row gets its holder back from that tag.
        if (convertView == null) {
            hold = new ViewHole();
            convertView = Inflater.inflate(R.layout.item_meduation, null);
            hold.newState = (TextView) convertView.findViewById(R.id.newState);
            hold.filingNumber = (TextView) convertView.findViewById(R.id.filingNumber);
            hold.caseCategory = (TextView) convertView.findViewById(R.id.caseCategory);
            hold.managerName = (TextView) convertView.findViewById(R.id.managerName);
            hold.partyName = (TextView) convertView.findViewById(R.id.partyName);
            hold.meduationTime = (TextView) convertView.findViewById(R.id.meduationTime);
            hold.seeDetails = (TextView) convertView.findViewById(R.id.seeDetails);
            hold.Itemstate = (TextView) convertView.findViewById(R.id.Itemstate);
            convertView.setTag(hold);
        } else {
            hold = (ViewHole) convertView.getTag();
        }
        thirdSendEntity= mList.get(position);
        // Maps state codes "0", "1", "2" and "9" to fixed labels. Any other value, null included,
        // sets nothing, so a recycled row keeps the label it last showed.
        if("0".equals(thirdSendEntity.state)){
            hold.Itemstate.setText("待受理");
        }
        if("1".equals(thirdSendEntity.state)){
            hold.Itemstate.setText("已受理");
        }
        if("2".equals(thirdSendEntity.state)){
            hold.Itemstate.setText("已办结");
        }
        if("9".equals(thirdSendEntity.state)){
            hold.Itemstate.setText("已终止");
        }
        hold.filingNumber.setText(thirdSendEntity.justiceCaseNo);
        hold.newState.setText(thirdSendEntity.newestEvent);
        hold.caseCategory.setText(thirdSendEntity.caseCategory);
        hold.managerName.setText(thirdSendEntity.lkup_charger);
        hold.partyName.setText(thirdSendEntity.litigants);
        // Keeps characters 0–9 and 11–15 of updateTime with a space between them, e.g.
        // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm". The value must be non-null and at
        // least 16 characters long, or substring throws.
        hold.meduationTime.setText(thirdSendEntity.updateTime.substring(0,10)+" "+thirdSendEntity.updateTime.substring(11,16));
        // A new listener is set on each bind, so a recycled row opens the case at its current
        // position. The id is read from mList at click time. The URL passes through
        // RequestCenter.replaceURLWithSession, and WebViewActivity receives it with a fixed title
        // and the "button" extra set to false.
        hold.seeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,
                        WebViewActivity.class).putExtra("title","司法案件详情").putExtra("button",false).
                        putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=justice_case_detail_view&varId="+mList.get(position).id)));
            }
        });
        return convertView;
    }


    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHole {
        private TextView newState;
        private TextView filingNumber;
        private TextView caseCategory;
        private TextView managerName;
        private TextView partyName;
        private TextView meduationTime;
        private TextView seeDetails;
        private TextView Itemstate;
    }


}
