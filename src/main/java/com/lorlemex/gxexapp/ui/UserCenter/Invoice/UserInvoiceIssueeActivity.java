/*
 * Lets the user apply for an invoice on one order. The order arrives as a serialized
 * InvoiceEntity, the recipient fields start from the session's current user, and the user picks a
 * company or personal title. Optional remark and bank details come back from
 * UserInvoiceInfoActivity through onActivityResult and land on the same SendInvoiceEntity that the
 * submit button later fills, checks, turns into JSON and posts. While the request runs, the submit
 * and back buttons stay disabled; success closes the screen, while failure re-enables them and
 * shows the result text.
 */
package com.lorlemex.gxexapp.ui.UserCenter.Invoice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.InvoiceEntity;
import com.lorlemex.gxexapp.entity.SendInvoiceEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;

public class UserInvoiceIssueeActivity extends AppCompatActivity implements View.OnClickListener {

    private Intent mIntent;
    private ImageView userInvoiceBack,           //返回
            InvoiceIV,                           //单位
    InvoiceIVuser;                       //个人
    private EditText InvoiceTitle,        //发票抬头
            InvoiceETID,          //税号/身份证号
    InvoiceName,          //收件人姓名
    InvoicePhone,         //电话号码
    InvoiceMail;          //邮箱地址
    private TextView InvoiceInfo,            //订单交易
            InvoicePrice,           //发票金额
    InvoiceID;                           //收付人身份标识

    private LinearLayout InvoiceMove;           //备注、地址等
    private Button InvoiceSendBT;         //发票申领按钮
    private ProgressDialog mDialog;

    /**
     * 数据返回的标识。若是有备注信息等一些识别码会带回来。
     */
    private int infoRequestCode = 99;

    /**
     * Built once in onCreate and reused by every submit, so the remark and bank fields set by
     * onActivityResult survive repeated attempts, while each submit overwrites the order and
     * contact fields.
     */
    private SendInvoiceEntity sendInvoiceEntity;

    /**
     * 判断是申领人为单位
     */
    private boolean ifInvoiceIV = false;

    /**
     * 判断是申领人为个人
     */
    private boolean ifInvoiceIVuser = false;


    /**
     * The order passed in by the caller under the "InvoiceEntity" extra; its bizName and amount
     * fill the read-only fields, and its amount and id are parsed on submit.
     */
    private InvoiceEntity mInvoiceEntity;

    /**
     * Reset to true at the start of each submit and set false by each failed check; every failed
     * check also returns at once.
     */
    private boolean isOK = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invoice_issuee);

        mIntent = getIntent();
        // The caller must supply this extra, because bandingView reads its fields straight away.
        mInvoiceEntity = (InvoiceEntity) mIntent.getSerializableExtra("InvoiceEntity");


        sendInvoiceEntity = new SendInvoiceEntity();
        bandingView();
    }

    private void bandingView(){

        userInvoiceBack = (ImageView) findViewById(R.id.userInvoiceBack);
        userInvoiceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        InvoiceIV = (ImageView) findViewById(R.id.InvoiceIV);
        InvoiceIV.setOnClickListener(this);
        InvoiceIVuser = (ImageView) findViewById(R.id.InvoiceIVuser);
        InvoiceIVuser.setOnClickListener(this);
        InvoiceTitle = (EditText) findViewById(R.id.InvoiceTitle);
        InvoiceID = (TextView) findViewById(R.id.InvoiceID);
        InvoiceETID = (EditText) findViewById(R.id.InvoiceETID);
        InvoiceInfo = (TextView) findViewById(R.id.InvoiceInfo);
        InvoiceInfo.setText(mInvoiceEntity.bizName);
        InvoicePrice = (TextView) findViewById(R.id.InvoicePrice);
        InvoicePrice.setText(mInvoiceEntity.amount);
        InvoiceMove = (LinearLayout) findViewById(R.id.InvoiceMove);
        InvoiceMove.setOnClickListener(this);
        InvoiceName = (EditText) findViewById(R.id.InvoiceName);
        // Recipient name and phone start from the logged-in user; email is filled only when the
        // user has one, otherwise the field's hint shows.
        InvoiceName.setText(SessionManager.getInstance().getCurrentUser().name);
        InvoicePhone = (EditText) findViewById(R.id.InvoicePhone);
        InvoicePhone.setText(SessionManager.getInstance().getCurrentUser().phone);
        InvoiceMail = (EditText) findViewById(R.id.InvoiceMail);
        if (!TextUtils.isEmpty(SessionManager.getInstance().getCurrentUser().email)){
            InvoiceMail.setText(SessionManager.getInstance().getCurrentUser().email);
        }
        InvoiceSendBT = (Button) findViewById(R.id.InvoiceSendBT);
        InvoiceSendBT.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.InvoiceIV:
                // When company is unselected, a tap selects it, deselects personal, relabels the
                // ID field as tax number and clears both ID and title so personal values don't
                // carry over; a second tap only deselects it and leaves the text alone.
                if (!ifInvoiceIV) {
                    ifInvoiceIV = true;
                    ifInvoiceIVuser = false;
                    InvoiceIV.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));          //单位
                    InvoiceIVuser.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                    InvoiceID.setText("税号");
                    InvoiceETID.setText("");
                    InvoiceTitle.setText("");
                    InvoiceTitle.setHint("请填写发票抬头");
                } else {
                    ifInvoiceIV = false;
                    InvoiceIV.setImageDrawable(getResources().getDrawable(R.drawable.no, null));          //单位
                }
                break;
            case R.id.InvoiceIVuser:
                // Selecting personal fills the ID with the user's identity card and the title with
                // the user's name; deselecting relabels the field back to tax number and clears
                // the ID but keeps the title text.
                if (!ifInvoiceIVuser) {
                    ifInvoiceIVuser = true;
                    ifInvoiceIV = false;
                    InvoiceIVuser.setImageDrawable(getResources().getDrawable(R.drawable.yes, null));      //个人
                    InvoiceIV.setImageDrawable(getResources().getDrawable(R.drawable.no, null));
                    InvoiceID.setText("身份证号");
                    InvoiceETID.setText(SessionManager.getInstance().getCurrentUser().identityCard);
                    InvoiceTitle.setText(SessionManager.getInstance().getCurrentUser().name);
                } else {
                    ifInvoiceIVuser = false;
                    InvoiceIVuser.setImageDrawable(getResources().getDrawable(R.drawable.no, null));      //个人
                    InvoiceID.setText("税号");
                    InvoiceETID.setText("");
                }
                break;
            case R.id.InvoiceMove:
                // Opens the remark and bank details screen; its answer arrives in onActivityResult
                // under infoRequestCode.
                startActivityForResult(new Intent(this, UserInvoiceInfoActivity.class),infoRequestCode);
                break;
            case R.id.InvoiceSendBT:
                SendDataForAPI();
                break;
        }
    }

    /**
     * 数据与服务器交互并提交申请
     */
    private void SendDataForAPI(){
        // 每次提交重新校验
        isOK = true;
        // Order fields are copied first, so an amount string such as "12.50" becomes 12.5 and the
        // id string becomes an int; a non-numeric string makes either parse throw
        // NumberFormatException.
        sendInvoiceEntity.amount = Double.parseDouble(mInvoiceEntity.amount);
        sendInvoiceEntity.orderId = Integer.parseInt(mInvoiceEntity.id);
        sendInvoiceEntity.content = mInvoiceEntity.bizName;
        // Company sends title type 1; personal, or no choice at all, sends 2.
        if (ifInvoiceIV){
            sendInvoiceEntity.invoiceTitleType = 1;
        }else{
            sendInvoiceEntity.invoiceTitleType = 2;
        }

        // Checks run in the order title, tax number (company only), recipient, phone, email; the
        // first empty one shows its toast and stops, so a form missing both phone and email
        // reports only the phone.
        if(!TextUtils.isEmpty(InvoiceTitle.getText())) {
            sendInvoiceEntity.invoiceTitle = InvoiceTitle.getText().toString();
            if (ifInvoiceIV) {
                if (!TextUtils.isEmpty(InvoiceETID.getText())) {
                    sendInvoiceEntity.taxNo = InvoiceETID.getText().toString();
                } else {
                    isOK = false;
                    Toast.makeText(BaseApplication.getContext(),"纳税人识别号(税号)未填写",Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // For a personal title the tax number comes from the session user's identity card, not
            // from the text in the ID field.
            if (ifInvoiceIVuser) {
                isOK = true;
                sendInvoiceEntity.taxNo = SessionManager.getInstance().getCurrentUser().identityCard;
            }
            if (!TextUtils.isEmpty(InvoiceName.getText())){
                sendInvoiceEntity.recipients = InvoiceName.getText().toString();
            }else{
                Toast.makeText(BaseApplication.getContext(),"收件人姓名未填写",Toast.LENGTH_LONG).show();
                isOK = false;
                return;
            }

            if (!TextUtils.isEmpty(InvoicePhone.getText())){
                sendInvoiceEntity.phone= InvoicePhone.getText().toString();
            }else{
                Toast.makeText(BaseApplication.getContext(),"电话号码未填写",Toast.LENGTH_LONG).show();
                isOK = false;
                return;
            }

            if (!TextUtils.isEmpty(InvoiceMail.getText())){
                sendInvoiceEntity.email= InvoiceMail.getText().toString();
            }else{
                Toast.makeText(BaseApplication.getContext(),"邮箱地址未填写",Toast.LENGTH_LONG).show();
                isOK = false;
                return;
            }

            /**
             * 网络请求该电子发票申请请求。
             */
            if (isOK){
                mDialog = new ProgressDialog(this);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.setMessage("发票申请正在提交,请稍后");
                mDialog.setIndeterminate(false);// 设置进度条是否为不明确模式,true:为模糊进度条
                mDialog.setCancelable(true);//设置进度条是否可按回退键取消
                mDialog.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失
                mDialog.show();

                // Both buttons stay disabled until the listener answers; each of its outcomes
                // enables them again.
                InvoiceSendBT.setEnabled(false);
                userInvoiceBack.setEnabled(false);
                RequestParams params = new RequestParams();
                // The whole entity, including any remark and bank fields from onActivityResult,
                // travels as one JSON string under the "entity" parameter.
                params.put("entity",new Gson().toJson(sendInvoiceEntity));
                RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/WebUserInvoiceApply.action?verb=put&target=applyInvoice",params, new DisposeDataListener() {
                    @Override
                    public void onSuccess(final ClientResult result) {
                        if (result.isSuccess()){
                            mDialog.dismiss();
                            InvoiceSendBT.setEnabled(true);
                            userInvoiceBack.setEnabled(true);
                            finish();
                        } else {
                            // A response whose isSuccess is false goes down the same path as a
                            // failed request.
                            onFailure(result);
                        }
                    }

                    @Override
                    public void onFailure(final ClientResult finalResult) {
                        // The UI changes are posted with runOnUiThread so they run on the main
                        // thread whichever thread calls the listener.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                                InvoiceSendBT.setEnabled(true);
                                userInvoiceBack.setEnabled(true);
                                Toast.makeText(BaseApplication.getContext(),finalResult.toString(),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }else {
                Toast.makeText(this,"请将开票信息填写完整",Toast.LENGTH_LONG).show();
            }
        } else {
            isOK = false;
            Toast.makeText(BaseApplication.getContext(),"发票抬头未填写",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 from the remark screen means data came back; the five extras are read by
        // their Chinese keys, and any key that screen did not set yields null.
        if (resultCode == 1) {
            if (requestCode == infoRequestCode) {
                sendInvoiceEntity.remark  = data.getStringExtra("备注");
                sendInvoiceEntity.registerAddress = data.getStringExtra("地址");
                sendInvoiceEntity.registerPhone = data.getStringExtra("电话");
                sendInvoiceEntity.openAccountBank = data.getStringExtra("开户行");
                sendInvoiceEntity.bankAccount = data.getStringExtra("账号");
            }
        }
    }
}
