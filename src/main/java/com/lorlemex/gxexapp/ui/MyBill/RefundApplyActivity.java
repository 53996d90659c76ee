/*
 * Collects a refund application for one cert request: a refund reason chosen from radio options or
 * typed in, and the payee's bank, branch, account, account name and bank region. One
 * RefundApplyBean is filled step by step: the bank and region pickers write into it as choices are
 * made, and doValidation copies the text fields into it at submit time. Submitting runs
 * doValidation, shows a confirmation dialog that summarizes the bean, and only after the user
 * confirms sends the bean through OnlineRefundApplyProxy. A successful submission closes the
 * activity.
 */
package com.lorlemex.gxexapp.ui.MyBill;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.RefundApplyBean;
import com.lorlemex.gxexapp.netWorkProxy.OnlineRefundApplyProxy;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.utils.StringUtils;
import com.lorlemex.gxexapp.utils.gaia.Dictionary;
import com.lorlemex.gxexapp.utils.gaia.DictionaryPicker;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;

public class RefundApplyActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout llOtherReason;
    private Button btnSubmit;
    private TextView tvBankName;
    private EditText etBankBranch;
    private EditText etBankAccount;
    private EditText etBankAccountName;
    private TextView tvBankRegion;
    /**
     * Set by OptionButtonCheckedAdapter to the text of the checked option, and copied into the
     * bean by doValidation.
     */
    private String refundReason = null;
    /**
     * A single bean of the certRequest refund type lives as long as the activity and is sent as it
     * stands, so every field the dialog shows must already be in it by then.
     */
    private final RefundApplyBean bean = RefundApplyBean.fromRefundType(RefundApplyBean.RefundType.certRequest);

    private TextView tvRealPay;
    private RadioButton rbOption1 = null;
    private RadioButton rbOption2 = null;
    private RadioButton rbOption3 = null;
    private RadioButton rbOptionOther = null;
    private EditText etOtherReason;


    /**
     * Initialised once with this activity in onCreate. showRegionPicker then only configures the
     * picker and shows it.
     */
    private CityPickerView mRegionPicker = new CityPickerView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_refund_apply);

        // The id of the cert request being refunded. It falls back to 0 when the intent has no
        // "certRequestId" extra.
        bean.bizId = this.getIntent().getIntExtra("certRequestId", 0);

        tvRealPay = (TextView) findViewById(R.id.tv_realpay);
        String realPay = this.getIntent().getStringExtra("realPay");
        tvRealPay.setText(realPay);

        // 地区选择实例化
        mRegionPicker.init(this);


        rbOption1 = (RadioButton) findViewById(R.id.rb_option1);
        rbOption2 = (RadioButton) findViewById(R.id.rb_option2);
        rbOption3 = (RadioButton) findViewById(R.id.rb_option3);
        rbOptionOther = (RadioButton) findViewById(R.id.rb_option_other);

        llOtherReason = (LinearLayout) findViewById(R.id.ll_other_options_zone);
        etOtherReason = (EditText) findViewById(R.id.et_refund_reason);
        tvBankRegion = (TextView) findViewById(R.id.tv_bank_region);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // One listener serves all four reason options and tells them apart by comparing
        // references.
        OptionButtonCheckedAdapter rb_checked_listener =  new OptionButtonCheckedAdapter();

        rbOption1.setOnCheckedChangeListener(rb_checked_listener);
        rbOption2.setOnCheckedChangeListener(rb_checked_listener);
        rbOption3.setOnCheckedChangeListener(rb_checked_listener);
        rbOptionOther.setOnCheckedChangeListener(rb_checked_listener);


        tvBankName = (TextView)  findViewById(R.id.tv_bank_name);
        etBankBranch = (EditText) findViewById(R.id.et_bank_branch);
        etBankAccount = (EditText) findViewById(R.id.et_bank_account);
        etBankAccountName = (EditText) findViewById(R.id.et_bank_account_name);


        // The activity is the click listener for all three views, and onClick sends each click to
        // the matching action.
        btnSubmit.setOnClickListener(this);
        tvBankRegion.setOnClickListener(this);
        tvBankName.setOnClickListener(this);
    }

    private void showRegionPicker() {

        // The config and the item listener are rebuilt on every open. The wheel starts on the
        // given province and city and does not wrap around at either end.
        CityConfig cityConfig = new CityConfig.Builder()
                .province("云南省")
                .city("昆明市")
                .setShowGAT(true)
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .build();
        mRegionPicker.setConfig(cityConfig);
        //监听选择点击事件及返回结果
        mRegionPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {

                // Names are joined without a separator, and the code ends up as the id of the most
                // specific level given. For example, a province P, city C and district D give
                // region "PCD" and D's id. If district is null, the result is "PC" and C's id.
                String region = "";
                String regionCode = "";
                if(province != null){
                    region = region + province.getName();
                    regionCode = province.getId();
                }
                if(city != null){
                    region = region + city.getName();
                    regionCode = city.getId();
                }
                if(district != null){
                    region = region + district.getName();
                    regionCode = district.getId();
                }
                // The region is written only here. No text field holds it, so doValidation checks
                // bean.bankRegion directly.
                bean.bankRegion = region;
                bean.bankRegionCode = regionCode;
                tvBankRegion.setText(bean.bankRegion);

            }

            @Override
            public void onCancel() {
                //取消回调
                Log.d("示例应用","已取消");
            }
        });

        //显示
        mRegionPicker.showCityPicker();
    }

    private void showBankPicker(){

        // Offers the entries of the named dictionary. Picking one updates both the label and
        // bean.bankName.
        DictionaryPicker mBankPicker =
                new DictionaryPicker
                        .DictionaryPickerBuilder()
                        .setContext(this)
                        .setDictionaryName("退款收款银行")
                        .setTitle("请选择收款银行")
                        .setPickItem(new DictionaryPicker.IPickItem() {
                            @Override
                            public void onPickup(Dictionary.DictionaryData dictionaryData) {
                                //handle new item selected callback
                                tvBankName.setText(dictionaryData.name);
                                bean.bankName = dictionaryData.name;
                            }
                        })
                        .build();
        //shows the picker
        mBankPicker.popup();

    }

    /**
     * Runs the checks in a fixed order and stops at the first empty value, showing a toast and,
     * for text fields, moving focus there. Bean fields are written as each check runs, so those
     * before a failing check are already updated when it returns false.
     */
    private boolean doValidation(){

        // 1. check refund reason
        if(rbOptionOther.isChecked()){
            // Under "other" the reason is re-read here because the radio listener only copied the
            // box's text at the moment the option was checked, before the user typed anything.
            this.refundReason  = etOtherReason.getText().toString();
        }
        this.bean.refundReason = this.refundReason;
        // The message depends on the case: with "other" checked the user must type a reason;
        // otherwise no option was chosen.
        if(StringUtils.isNullOrEmpty(this.bean.refundReason)){
            if(rbOptionOther.isChecked()){
                ToastUtils.showShortToast(this,"请填写退费原因。");
            }else{
                ToastUtils.showShortToast(this,"请选择退费原因。");
            }
            return false;
        }

        // 2. check bank name
        this.bean.bankName = tvBankName.getText().toString();
        if(StringUtils.isNullOrEmpty(this.bean.bankName)){
            ToastUtils.showShortToast(this,"请选择收款银行");
            return false;
        }

        // 3. check bank branch name
        this.bean.bankBranchName = etBankBranch.getText().toString();
        if(StringUtils.isNullOrEmpty(this.bean.bankBranchName)){
            ToastUtils.showShortToast(this,"请填写支行名称");
            etBankBranch.requestFocus();
            return false;
        }

        // 4. check bank account
        this.bean.bankAccount = etBankAccount.getText().toString();
        if(StringUtils.isNullOrEmpty(this.bean.bankAccount)){
            ToastUtils.showShortToast(this,"请填写收款账号");
            etBankAccount.requestFocus();
            return false;
        }

        // 5. check bank account name
        this.bean.bankAccountName = etBankAccountName.getText().toString();
        if(StringUtils.isNullOrEmpty(this.bean.bankAccountName)){
            ToastUtils.showShortToast(this,"请填写收款人名称");
            etBankAccountName.requestFocus();
            return false;
        }

        // 6. check region
        if(StringUtils.isNullOrEmpty(this.bean.bankRegion)){
            ToastUtils.showShortToast(this,"请选择收款银行所属地区");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if(view == btnSubmit){
            // do submit refund apply
            this.doSubmit();
        }else if (view == tvBankRegion) {
            this.showRegionPicker();
        }else if (view == tvBankName) {
            this.showBankPicker();
        }
    }

    private void doSubmit() {

        if (!this.doValidation()) {
            return;
        }

        // The summary is built from the bean after validation, so it shows exactly the values that
        // will be submitted.
        StringBuffer sb = new StringBuffer()
                .append("---------------------------------------").append("\n")
                .append("退费原因：").append(this.bean.refundReason).append("\n")
                .append("收款银行：").append(this.bean.bankName).append("\n")
                .append("支行名称：").append(this.bean.bankBranchName).append("\n")
                .append("收款账号：").append(this.bean.bankAccount).append("\n")
                .append("收款人名称：").append(this.bean.bankAccountName).append("\n")
                .append("收款银行所属地区：").append(this.bean.bankRegion).append("\n")
                .append("---------------------------------------").append("\n");


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认并提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A modal progress dialog is shown and the submit button disabled while the
                // request is in flight. Both callbacks dismiss the dialog and re-enable the
                // button.
                ProgressDialog mProgressDialog =
                        ProgressDialog.show(RefundApplyActivity.this, "", "正在提交数据", true);

                mProgressDialog.show();

                btnSubmit.setEnabled(false);

                OnlineRefundApplyProxy proxy = new OnlineRefundApplyProxy(new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult clientResult) {

                        mProgressDialog.dismiss();
                        btnSubmit.setEnabled(true);
                        ToastUtils.showShortToast(RefundApplyActivity.this,"已经成功提交退费申请。");
                        // On success the activity closes. On failure it stays open with its inputs
                        // intact, so the user can submit again.
                        RefundApplyActivity.this.finish();
                    }

                    @Override
                    public void onFailure(ClientResult clientResult) {
                        btnSubmit.setEnabled(true);
                        mProgressDialog.dismiss();
                        ToastUtils.showShortToast(RefundApplyActivity.this,"提交失败，请稍候重试。");
                    }
                });

                proxy.submitRefundApply(bean);

            }
        });

        builder.setTitle("请确认您填写的信息是否正确？")
                .setMessage(sb.toString())
                .create()
                .show();
    }


    /**
     * Keeps refundReason and the visibility of the free-text zone in step with the option that is
     * checked.
     */
    private  class OptionButtonCheckedAdapter implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Only the newly checked button matters. The call for the button being unchecked is
            // ignored.
            if(isChecked){
                if(compoundButton == rbOption1 ){
                    llOtherReason.setVisibility(View.GONE);
                    refundReason = rbOption1.getText().toString();
                }else if(compoundButton == rbOption2 ){
                    llOtherReason.setVisibility(View.GONE);
                    refundReason = rbOption2.getText().toString();
                }else if(compoundButton == rbOption3 ){
                    llOtherReason.setVisibility(View.GONE);
                    refundReason = rbOption3.getText().toString();
                }else if(compoundButton == rbOptionOther ){
                    // Picking "other" reveals the free-text zone and focuses it. The text taken
                    // here is replaced by doValidation at submit time.
                    refundReason = etOtherReason.getText().toString();
                    llOtherReason.setVisibility(View.VISIBLE);
                    etOtherReason.requestFocus();
                }else{
                    llOtherReason.setVisibility(View.GONE);
                    refundReason = "";
                }
            }
        }
    }


}
