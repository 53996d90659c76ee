/*
 * Builds the rows of a list of certificate records for copy or reissue, with one of two layouts
 * chosen by the constructor's type. Type 1 shows issued certificates with their issue date, hides
 * the info button and has the apply button open SendApplyActivity with the record's fields. Type 2
 * shows submitted requests with a status label and application date. It wires the reissue button
 * to SendApplyActivity and the info button to a WebViewActivity page for that record. Row views
 * are recycled, with their child lookups cached in a ViewHole stored as the view's tag.
 */
package com.lorlemex.gxexapp.ui.CopyToReissue.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.myOfflineBusinessesEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.CopyToReissue.SendApplyActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class copyToReissueAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference from the constructor, so getCount and getItem reflect whatever the
     * caller's list holds at the time they run.
     */
    private List<myOfflineBusinessesEntity> mList;
    /**
     * Overwritten on every getView call, so it only holds the row being bound; the click listeners
     * therefore capture local copies of its fields rather than reading this field later.
     */
    private myOfflineBusinessesEntity mCopyEntity;
    /**
     * Only 1 and 2 have a binding branch; any other value leaves the row's views as inflated or as
     * a previous bind left them.
     */
    private int type;

    public copyToReissueAdapter(Context context, ArrayList<myOfflineBusinessesEntity> list, int type) {
        mContext = context;
        mList = list;
        this.type = type;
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
        // The row index doubles as its id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHole viewHole;
        View view;
        // A fresh view is inflated and its children looked up once; a recycled view reuses the
        // cached ViewHole from its tag, so findViewById runs only once per view.
        if (convertView == null) {
            viewHole = new ViewHole();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_copy_to_reissue, null);
            viewHole.copyTitleName = view.findViewById(R.id.copyTitleName);
            viewHole.ifCanCopy = view.findViewById(R.id.ifCanCopy);
            viewHole.copyTime = view.findViewById(R.id.copyTime);
            viewHole.Litigant = view.findViewById(R.id.Litigant);
            viewHole.address = view.findViewById(R.id.Situated);
            viewHole.CertificateNumber = view.findViewById(R.id.CertificateNumber);
            viewHole.BTlookInfo = view.findViewById(R.id.BTlookInfo);
            viewHole.BTapplyForCopy = view.findViewById(R.id.BTapplyForCopy);
            view.setTag(viewHole);
        } else {
            viewHole = (ViewHole) convertView.getTag();
            view = convertView;
        }
        mCopyEntity = mList.get(position);
        if (type == 1) {
            viewHole.BTlookInfo.setVisibility(View.GONE);
            String name = mCopyEntity.name;
            String time = mCopyEntity.certTime;
            String copyFee = mCopyEntity.copyFee;
            String id = mCopyEntity.id;
            String certItemId = mCopyEntity.certItemId;
            String propertyLayout = mCopyEntity.propertyLayout;
            viewHole.copyTitleName.setText(name);
            viewHole.ifCanCopy.setText("");
            // A non-empty time must have at least 10 characters, since only its first 10 are
            // shown; a 19-character timestamp, for example, is cut to its leading 10-character
            // date part.
            if (!TextUtils.isEmpty(time)) {
                viewHole.copyTime.setText("出证时间:" + time.substring(0, 10));
            } else {
                viewHole.copyTime.setText("出证时间: 暂无");
            }
            viewHole.CertificateNumber.setText("证书编号:  " + mCopyEntity.fullCertCode);
            viewHole.Litigant.setText("当事人:  " + mCopyEntity.litigant);
            viewHole.address.setText("坐落:  " + mCopyEntity.propertyLayout);

            // The listener is replaced on every bind, so a recycled button starts the activity for
            // the row now shown, using the values captured just above.
            viewHole.BTapplyForCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SendApplyActivity.class);
                    intent.putExtra("bizName", name);
                    // Rebuilds the same date label that is shown in copyTime, so the next screen
                    // receives the text as displayed.
                    intent.putExtra("copyTime", !TextUtils.isEmpty(time) ? "出证时间:" + time.substring(0, 10) : "出证时间: 暂无");
                    intent.putExtra("desc", "");
                    intent.putExtra("certItemId", certItemId);
                    intent.putExtra("copyFee", copyFee);
                    // In this branch the record's own id travels as certRequestId, whereas type 2
                    // sends certRequestId and id as separate extras.
                    intent.putExtra("certRequestId", id);
                    intent.putExtra("propertyLayout", propertyLayout);
                    mContext.startActivity(intent);
                }
            });
        }
        if (type == 2) {
            String name = mCopyEntity.certName;
            String time = mCopyEntity.stamp;
            String copyFee = mCopyEntity.copyFee;
            String id = mCopyEntity.id;
            String purpose = mCopyEntity.purpose;
            String certRequestId = mCopyEntity.certRequestId;
            String certItemId = mCopyEntity.certItemId;
            String address = mCopyEntity.address;
            viewHole.copyTitleName.setText(name);
            // state must be non-null or equals throws. Only "0" to "3" set a label; any other
            // value leaves it empty, as a recycled row may still hold an earlier status.
            viewHole.ifCanCopy.setText("");
            if (mCopyEntity.state.equals("1")) {
                viewHole.ifCanCopy.setText("已受理");
            }
            if (mCopyEntity.state.equals("0")) {
                viewHole.ifCanCopy.setText("已提交");
            }
            if (mCopyEntity.state.equals("2")) {
                viewHole.ifCanCopy.setText("拒绝受理");
            }
            if (mCopyEntity.state.equals("3")) {
                viewHole.ifCanCopy.setText("取消申请");
            }
            // The same 10-character precondition applies to stamp, and an empty stamp clears the
            // label so a recycled row shows no old date.
            if (!TextUtils.isEmpty(time)) {
                viewHole.copyTime.setText("申请时间:" + time.substring(0, 10));
            } else {
                viewHole.copyTime.setText("");
            }
            viewHole.CertificateNumber.setText("证书编号:  " + mCopyEntity.certificateNumber);
            viewHole.Litigant.setText("当事人:  " + mCopyEntity.litigant);
            viewHole.address.setText("坐落:  " + mCopyEntity.address);
            // Type 2 relabels the shared apply button for reissue.
            viewHole.BTapplyForCopy.setText("申请补办");
            viewHole.BTapplyForCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SendApplyActivity.class);
                    intent.putExtra("certRequestId", certRequestId);
                    intent.putExtra("bizName", name);
                    intent.putExtra("copyTime", !TextUtils.isEmpty(time) ? "申请时间:" + time.substring(0, 10) : "");
                    intent.putExtra("desc", "");
                    intent.putExtra("propertyLayout", address);
                    intent.putExtra("certItemId", certItemId);
                    intent.putExtra("copyFee", copyFee);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                }
            });

            viewHole.BTlookInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //展示申请信息
                    mContext.startActivity(new Intent(mContext, WebViewActivity.class).putExtra
                            ("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=my_copy_reapply_progress_view&varId=" + mList.get(position).id)).putExtra("title", "业务详情").putExtra("button", false));
                }
            });
        }

        return view;
    }

    /**
     * Holds a row's child views so rebinding needs no repeated lookups; the fields are set once
     * when the view is inflated.
     */
    class ViewHole {
        private TextView copyTitleName;   //名称
        private TextView ifCanCopy;     //状态
        private TextView CertificateNumber;  //证书编号
        private TextView Litigant;       //当事人
        private TextView address;        //坐落
        private Button BTlookInfo;       //查看信息
        private Button BTapplyForCopy;    //申请补办
        private TextView copyTime;       //时间
    }
}
