/*
 * Lists the parties of an application, one row per CertRequestObjectEntity, showing name, phone
 * and identity number. An identity label is built from identityTypeName. Edit and delete taps are
 * not handled here. Each is forwarded to the callback with the row position and the string "Edit"
 * or "Del", so the host owns any change to the list and any refresh.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.CertRequestObjectEntity;

import java.util.List;

public class LitigantListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CertRequestObjectEntity> mList;
    /**
     * This holds the entity of the row currently being bound. It is overwritten on each getView
     * call.
     */
    private CertRequestObjectEntity litigantEntity;
    private LayoutInflater Inflater;
    private LitigantListAdapterCallback mLitigantListAdapterCallback;

    /**
     * Both buttons call the callback without a null check, so the callback passed here must not be
     * null.
     */
    public LitigantListAdapter(Context mContext, List<CertRequestObjectEntity> mList, LitigantListAdapterCallback litigantListAdapterCallback) {
        this.mContext = mContext;
        this.mList = mList;
        this.mLitigantListAdapterCallback = litigantListAdapterCallback;
        Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            // The row is inflated without a parent, and the holder caches the ten text views for
            // recycled rows.
            convertView = Inflater.inflate(R.layout.item_online_bid_litigant, null);

            viewHold.litgantName = (TextView) convertView.findViewById(R.id.litgantName);
            viewHold.litgantEdit = (TextView) convertView.findViewById(R.id.litgantEdit);

            viewHold.litgantIsMainBody = (TextView) convertView.findViewById(R.id.litgantIsMainBody);
            viewHold.litigantNomber = (TextView) convertView.findViewById(R.id.litigantNomber);
            viewHold.IdentificationNumber = (TextView) convertView.findViewById(R.id.IdentificationNumber);
            viewHold.litigantAddress = (TextView) convertView.findViewById(R.id.litigantAddress);
            viewHold.litigantAddressee = (TextView) convertView.findViewById(R.id.litigantAddressee);
            viewHold.litigantAddresseeNumber = (TextView) convertView.findViewById(R.id.litigantAddresseeNumber);

            viewHold.litgantDel = (TextView) convertView.findViewById(R.id.litgantDel);
            viewHold.partyTypeTV = (TextView) convertView.findViewById(R.id.partyTypeTV);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        litigantEntity = mList.get(position);

        viewHold.litgantName.setText(litigantEntity.name);
        viewHold.litgantIsMainBody.setText(litigantEntity.name);

        viewHold.litigantNomber.setText(litigantEntity.phone);
        viewHold.IdentificationNumber.setText(litigantEntity.identityNo);
        viewHold.litigantAddress.setText(litigantEntity.name);

        viewHold.litigantAddressee.setText(litigantEntity.name);
        viewHold.litigantAddresseeNumber.setText(litigantEntity.phone);
        // A non-empty type name becomes the label prefix, so a type name X yields "X编号: ". A null
        // or empty name falls back to "居民身份证编号: ".
        if (!TextUtils.isEmpty(litigantEntity.identityTypeName)) {
            viewHold.partyTypeTV.setText(litigantEntity.identityTypeName + "编号: ");
        } else {
            viewHold.partyTypeTV.setText("居民身份证编号: ");
        }
        // New listeners are attached on every bind so they capture this call's position, replacing
        // those left on a recycled row.
        viewHold.litgantEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver tells the two actions apart only by the exact strings "Edit" and
                // "Del".
                mLitigantListAdapterCallback.click(v, position, "Edit");
            }
        });
        viewHold.litgantDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLitigantListAdapterCallback.click(v, position, "Del");
            }
        });
        // Both buttons also carry the position as their tag, so a receiver can read it from the
        // view it gets.
        viewHold.litgantDel.setTag(position);
        viewHold.litgantEdit.setTag(position);
        return convertView;


    }

    /**
     * The callback receives the tapped view, the row position and an action string of "Edit" or
     * "Del".
     */
    public interface LitigantListAdapterCallback {
        public void click(View view, int position, String delOrEdit);
    }

    class ViewHold {
        private TextView litgantName, litgantEdit, litgantIsMainBody, litigantNomber, IdentificationNumber, litigantAddress, litigantAddressee, litigantAddresseeNumber;
        private TextView litgantDel;
        private TextView partyTypeTV;
    }
}
