/*
 * Feeds an AdapterView from a shared List<InquiryEntity>. getView reuses a row view and its
 * ViewHole tag, fills the texts, decides each button's visibility from the entity, and attaches
 * fresh listeners bound to that row's entity. Every listener opens another screen from mActivity
 * with extras taken from the entity: a WebViewActivity page for business or refund progress,
 * PaymentActivity, ComplaintActivity for evaluation or complaint, or RefundApplyActivity.
 * stateText turns a state code into its label.
 */
package com.lorlemex.gxexapp.ui.Inquiry.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.entity.InquiryEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.ui.Inquiry.ComplaintActivity;
import com.lorlemex.gxexapp.ui.Inquiry.InquiryActivity;
import com.lorlemex.gxexapp.ui.MyBill.RefundApplyActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;

import java.util.List;

/**
 * Binds the 我的公证 / 我的代办 InquiryEntity rows into item_inquiry: business name, state, parties,
 * business number, application time, and the certificate number or the return reason when there
 * is one. The row buttons follow the entity's flags: progress (every row), pay (a pending
 * business with nothing paid), evaluate (ifCanEvaluate "1"), complain (ifCanComplaint "1"), refund
 * (refundable with no pending refund application) and refund progress (pendingRefundApplyId set).
 */
public class InquiryFragmentAdapter extends BaseAdapter {
    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context mContext;
    /**
     * Held by reference, so the fragment's later changes appear after notifyDataSetChanged.
     */
    private List<InquiryEntity> mList;
    /**
     * The screens opened from the row buttons are started from this activity.
     */
    private Activity mActivity;

    /**
     * mContext and mActivity may be different objects: one inflates rows, the other starts
     * screens.
     */
    public InquiryFragmentAdapter(Context mContext, InquiryActivity.InquiryType type, List<InquiryEntity> mList, Activity mActivity) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.mActivity = mActivity;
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
        View view;
        ViewHole viewHole;
        // A new row is inflated and its views are looked up once; a recycled row finds them again
        // through its tag.
        if (convertView == null) {
            viewHole = new ViewHole();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_inquiry, null);
            viewHole.inquiryName = view.findViewById(R.id.inquiryName);
            viewHole.inquiryState = view.findViewById(R.id.inquiryState);
            viewHole.inquiryObjects = view.findViewById(R.id.inquiryObjects);
            viewHole.inquiryBizCode = view.findViewById(R.id.inquiryBizCode);
            viewHole.inquiryCreateTime = view.findViewById(R.id.inquiryCreateTime);
            viewHole.inquiryRemark = view.findViewById(R.id.inquiryRemark);
            viewHole.inquiryProgress = view.findViewById(R.id.inquiryProgress);
            viewHole.inquiryPay = view.findViewById(R.id.inquiryPay);
            viewHole.inquiryEvaluate = view.findViewById(R.id.inquiryEvaluate);
            viewHole.inquiryComplaint = view.findViewById(R.id.inquiryComplaint);
            viewHole.inquiryRefund = view.findViewById(R.id.inquiryRefund);
            viewHole.inquiryRefundProgress = view.findViewById(R.id.inquiryRefundProgress);
            view.setTag(viewHole);
        } else {
            view = convertView;
            viewHole = (ViewHole) view.getTag();
        }
        // Declared final so the listeners below keep this row's entity.
        final InquiryEntity entity = mList.get(position);

        viewHole.inquiryName.setText(entity.name);
        viewHole.inquiryState.setText(stateText(entity.state));
        viewHole.inquiryObjects.setText("当事人:" + entity.requestObjects);
        viewHole.inquiryBizCode.setText("业务编号:" + entity.bizCode);
        viewHole.inquiryCreateTime.setText("申请时间:" + entity.createTime);
        // Every visibility is set on each bind, because recycled rows keep the last row's state.
        if (!TextUtils.isEmpty(entity.fullCertCode)) {
            // Reached whenever fullCertCode has text, whatever reason holds, so a certificate
            // number hides any return reason.
            viewHole.inquiryRemark.setVisibility(View.VISIBLE);
            viewHole.inquiryRemark.setText("证书编号:" + entity.fullCertCode);
        } else if (!TextUtils.isEmpty(entity.reason)) {
            // The return reason shows only when there is no certificate number.
            viewHole.inquiryRemark.setVisibility(View.VISIBLE);
            viewHole.inquiryRemark.setText("退回原因:" + entity.reason);
        } else {
            // GONE rather than INVISIBLE, so a row with neither text takes no space for it.
            viewHole.inquiryRemark.setVisibility(View.GONE);
        }
        // realpay is "0.00" until the business's order is paid; commissioned rows carry none.
        viewHole.inquiryPay.setVisibility("pending".equals(entity.state) && !TextUtils.isEmpty(entity.realpay)
                && Double.parseDouble(entity.realpay) == 0 ? View.VISIBLE : View.GONE);
        // The pay check above shows the button only for state pending with a realpay that parses
        // to zero: pending with 0.00 shows it, pending with 120.00 or an empty realpay hides it,
        // and the empty case never reaches parseDouble. Evaluation and complaint follow string
        // flags where only "1" shows a button, so null or any other value hides it.
        viewHole.inquiryEvaluate.setVisibility("1".equals(entity.ifCanEvaluate) ? View.VISIBLE : View.GONE);
        viewHole.inquiryComplaint.setVisibility("1".equals(entity.ifCanComplaint) ? View.VISIBLE : View.GONE);
        // Refund and refund progress never show together: a pendingRefundApplyId of 0 allows only
        // the refund button, and only when isRefundable is true, while any other id shows only the
        // progress button.
        viewHole.inquiryRefund.setVisibility(entity.isRefundable() && entity.pendingRefundApplyId == 0 ? View.VISIBLE : View.GONE);
        viewHole.inquiryRefundProgress.setVisibility(entity.pendingRefundApplyId != 0 ? View.VISIBLE : View.GONE);

        // Listeners are set on every bind so that a recycled row acts on its current entity.
        viewHole.inquiryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The business id is appended to the view URL template, and the result of
                // RequestCenter.replaceURLWithSession goes in as the url extra, with button false
                // and a title beside it.
                mActivity.startActivity(new Intent(mActivity, WebViewActivity.class)
                        .putExtra("title", "业务进度查询")
                        .putExtra("button", false)
                        .putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=my_business_progress_view&varId="
                                + entity.id)));
            }
        });
        // Carries no extras, so every pay button opens the same screen whatever its row.
        viewHole.inquiryPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unpaid orders list, as the webOrderPay link opens it.
                mActivity.startActivity(new Intent(mActivity, PaymentActivity.class));
            }
        });
        viewHole.inquiryEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluation and complaint share startComplaint and differ only in the title
                // passed.
                startComplaint("评价", entity);
            }
        });
        viewHole.inquiryComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startComplaint("投诉", entity);
            }
        });
        // The id is converted when the button is tapped, not when the row binds, and realpay
        // passes on as the unparsed string.
        viewHole.inquiryRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The business id is the cert request the refund is for; it must be int text.
                mActivity.startActivity(new Intent(mActivity, RefundApplyActivity.class)
                        .putExtra("certRequestId", Integer.parseInt(entity.id))
                        .putExtra("realPay", entity.realpay));
            }
        });
        // Unlike the business progress page, no title extra is sent, and the pending apply id
        // rather than the business id selects the refund shown.
        viewHole.inquiryRefundProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same refund page the bill list opens for a refund row.
                mActivity.startActivity(new Intent(mActivity, WebViewActivity.class)
                        .putExtra("button", false)
                        .putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=online_refund_apply_view&isPostBack=false&applyId="
                                + entity.pendingRefundApplyId)));
            }
        });
        return view;
    }

    /**
     * ComplaintActivity takes the business and its handler the same way as the gxapp://evaluate
     * and gxapp://complaint links.
     */
    private void startComplaint(String title, InquiryEntity entity) {
        // The title is the only extra that differs between evaluation and complaint; the others
        // come from the entity unchanged.
        mActivity.startActivity(new Intent(mActivity, ComplaintActivity.class)
                .putExtra("title", title)
                .putExtra("bizSource", entity.bizSource)
                .putExtra("bizName", entity.name)
                .putExtra("handleUserName", entity.lkup_handleUser)
                .putExtra("bizId", entity.id)
                .putExtra("handleUserId", entity.handleUser));
    }

    /**
     * The state codes are those the tabs filter by (varState); an unknown code is shown as it is.
     */
    private String stateText(String state) {
        // Example: "certed" gives 已出证, a code outside these six such as "paused" comes back
        // unchanged, and null comes back as null.
        if ("pending".equals(state)) {
            return "待办理";
        } else if ("started".equals(state)) {
            return "办理中";
        } else if ("certed".equals(state)) {
            return "已出证";
        } else if ("rejected".equals(state)) {
            return "已退回";
        } else if ("end".equals(state)) {
            return "已办结";
        } else if ("term".equals(state)) {
            return "已终止";
        }
        return state;
    }

    /**
     * Holds one row's views and is stored as that row view's tag.
     */
    class ViewHole {
        /**
         * Filled once when the row is inflated and never replaced, so each field always points at
         * the same view in that row.
         */
        private TextView inquiryName;
        private TextView inquiryState;
        private TextView inquiryObjects;
        private TextView inquiryBizCode;
        private TextView inquiryCreateTime;
        private TextView inquiryRemark; // 证书编号或退回原因
        private TextView inquiryProgress; // 进度查询
        private TextView inquiryPay; // 去缴费
        private TextView inquiryEvaluate; // 评价
        private TextView inquiryComplaint; // 投诉
        private TextView inquiryRefund; // 申请退费
        private TextView inquiryRefundProgress; // 退费进度
    }
}
