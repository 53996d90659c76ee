/*
 * Binds AgencyInqire records to item_agency rows, showing item name, requesting party, business
 * code, display state and operator, plus a certificate line. Rows are recycled through a ViewHole
 * kept in the view tag, following the same pattern as QueryPageInfoAdapter.
 */
package com.lorlemex.gxexapp.ui.ThirdParty.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.AgencyInqire;

import java.util.List;

public class agencyInqireAdapter extends BaseAdapter{
    private List<AgencyInqire> mList;
    private Context mContext;
    private LayoutInflater Inflater;
    /**
     * Scratch reference reassigned for each row in getView.
     */
    private AgencyInqire mAgencyInqire;

    public agencyInqireAdapter(Context mContext, List<AgencyInqire> mList) {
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
        // The position doubles as the id; no stable ids are provided.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHole hold;
        // A new row inflates item_agency and caches its six TextViews in the holder. A recycled
        // row reads the holder back from its tag.
        if (convertView == null) {
            hold=new ViewHole();
            convertView= Inflater.inflate(R.layout.item_agency,null);
            hold.agencyMatter=(TextView)convertView.findViewById(R.id.agencyMatter);
            hold.requestName=(TextView)convertView.findViewById(R.id.requestName);
            hold.busunessNumber=(TextView)convertView.findViewById(R.id.busunessNumber);
            hold.schedule=(TextView)convertView.findViewById(R.id.schedule);
            hold.agencyName=(TextView)convertView.findViewById(R.id.agencyName);
            hold.CertificateNumber=(TextView)convertView.findViewById(R.id.CertificateNumber);
            convertView.setTag(hold);
        }else{
            hold=(ViewHole)convertView.getTag();
        }
        mAgencyInqire=mList.get(i);
        hold.agencyMatter.setText(mAgencyInqire.registerItemName);
        hold.requestName.setText(mAgencyInqire.requestobjects);
        hold.busunessNumber.setText(mAgencyInqire.bizcode);
        hold.schedule.setText(mAgencyInqire.state4display);
        hold.agencyName.setText(mAgencyInqire.lkup_certoperator);
        // TextUtils.isEmpty treats null and "" alike, and either shows a fixed "not issued"
        // message. Otherwise the line shows a fixed prefix followed by certcode. Both branches set
        // the text, so a recycled row never keeps an earlier certificate.
        if(!TextUtils.isEmpty(mAgencyInqire.certcode)){
            hold.CertificateNumber.setText("证书编号:"+mAgencyInqire.certcode);
        }else{
            hold.CertificateNumber.setText("是否已出证:否");
        }

        return convertView;
    }


    /**
     * Holds the six row views looked up once per inflated row.
     */
    class ViewHole {
        private TextView agencyMatter;
        private TextView requestName;
        private TextView busunessNumber;
        private TextView schedule;
        private TextView agencyName;
        private TextView CertificateNumber;
    }
}
