/*
 * Shows a form for either a complaint or a rating of one business, depending on the "title" intent
 * extra. bandingViews fills the header from intent extras, shows either the preset tag row or the
 * star row, and routes every click to onClick. onClick closes the screen, submits through
 * SendWhat, updates the star rating in the shared mEvaluatOrComplaint, or appends a tag's text to
 * the input. SendWhat checks the input and hands off to one of two POST senders. Each sender fills
 * the entity from intent extras and the session user, serialises it with Gson, and closes the
 * screen when the server reports success.
 */
package com.lorlemex.gxexapp.ui.Inquiry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.EvaluatOrComplaintEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {

    private ImageView complaintBavk;
    private Button BTComplaint;
    private EditText ETcomplaint;
    /**
     * Cached by bandingViews, then read again by SendWhat and both senders for the "title" and
     * business extras, so bandingViews must run before any click can reach them.
     */
    private Intent intent;
    /**
     * The six TVComplaintNag labels are preset phrases; tapping one appends its text to
     * ETcomplaint.
     */
    private TextView complaintName,updateTime,
            TVComplaintNag1,TVComplaintNag2,TVComplaintNag3,
            TVComplaintNag4,TVComplaintNag5,TVComplaintNag6;
    /**
     * star holds the five rating images and complaintLabel holds the preset phrases; bandingViews
     * shows one of them based on the title.
     */
    private RelativeLayout star,complaintLabel;
    private ImageView star1,star2,star3,star4,star5;

    /**
     * Java fields default to false, so all five flags start unset. Flag N tells onClick whether
     * the next tap on star N fills stars up to N or steps the rating back by one.
     */
    private boolean isStar1,isStar2,isStar3,isStar4,isStar5 = false;

    /**
     * One instance lives for the whole screen. Star taps write evaluateStar into it ahead of
     * submission, and each sender then overwrites the remaining fields on the same object before
     * serialising it.
     */
    private EvaluatOrComplaintEntity mEvaluatOrComplaint = new EvaluatOrComplaintEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        // Runs after setContentView, because every findViewById call inside it needs the inflated
        // layout.
        bandingViews();
    }

    @SuppressLint("SimpleDateFormat")
    private void bandingViews() {
        intent = getIntent();
        TextView complaintTitle = findViewById(R.id.complaintTitle);
        complaintName = findViewById(R.id.complaintName);
        complaintName.setText(intent.getStringExtra("handleUserName"));
        updateTime = findViewById(R.id.updateTime);
        // The timestamp is taken once, when the screen opens, and is not refreshed later.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        updateTime.setText(formatter.format(curDate));

        TVComplaintNag1 = findViewById(R.id.TVComplaintNag1);
        TVComplaintNag2 = findViewById(R.id.TVComplaintNag2);
        TVComplaintNag3 = findViewById(R.id.TVComplaintNag3);
        TVComplaintNag4 = findViewById(R.id.TVComplaintNag4);
        TVComplaintNag5 = findViewById(R.id.TVComplaintNag5);
        TVComplaintNag6 = findViewById(R.id.TVComplaintNag6);

        TVComplaintNag1.setOnClickListener(this);
        TVComplaintNag2.setOnClickListener(this);
        TVComplaintNag3.setOnClickListener(this);
        TVComplaintNag4.setOnClickListener(this);
        TVComplaintNag5.setOnClickListener(this);
        TVComplaintNag6.setOnClickListener(this);

        complaintTitle.setText(intent.getStringExtra("title"));

        star = findViewById(R.id.star);
        complaintLabel = findViewById(R.id.complaintLabel);

        // equals is called on the "title" extra directly, so the extra must be present. A title
        // matching neither "投诉" nor "评价" leaves both rows as the layout defines them.
        if (intent.getStringExtra("title").equals("投诉")){
            complaintLabel.setVisibility(View.VISIBLE);
            star.setVisibility(View.GONE);
        }
        if (intent.getStringExtra("title").equals("评价")){
            star.setVisibility(View.VISIBLE);
            complaintLabel.setVisibility(View.GONE);
        }

        complaintBavk = findViewById(R.id.complaintBack);
        complaintBavk.setOnClickListener(this);
        BTComplaint = findViewById(R.id.BTComplaint);
        BTComplaint.setOnClickListener(this);
        ETcomplaint = findViewById(R.id.ETcomplaint);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is read before the switch, so each tag case appends to what the field held at
        // the moment of the tap.
        String content = ETcomplaint.getText().toString();
        switch (v.getId()){
            case R.id.complaintBack:
                this.finish();
                break;
            case R.id.BTComplaint:
                SendWhat();
                break;
            // Tapping star N while its flag is false fills stars 1..N, sets evaluateStar to N and
            // sets flags 1..N. Tapping it again fills stars 1..N-1, sets evaluateStar to N-1 and
            // clears only flag N. For example, star3 then star3 again gives a rating of 3, then 2.
            // For star1 the second tap empties every star and sets the rating to 0.
            case R.id.star1:
                if(!isStar1){
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 1;
                    isStar1 = true;
                }else{
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 0;
                    isStar1 = false;
                }
                break;
            case R.id.star2:

                if(!isStar2){
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 2;
                    isStar1 = true;
                    isStar2 = true;
                }else{
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 1;
                    isStar2 = false;
                }
                break;
            case R.id.star3:
                if(!isStar3){
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 3;
                    isStar1 = true;
                    isStar2 = true;
                    isStar3 = true;
                }else{
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 2;
                    isStar3 = false;
                }
                break;
            case R.id.star4:
                if(!isStar4){
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 4;
                    isStar1 = true;
                    isStar2 = true;
                    isStar3 = true;
                    isStar4 = true;
                }else{
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 3;
                    isStar4 = false;
                }
                break;
            case R.id.star5:
                if(!isStar5){
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 5;
                    isStar1 = true;
                    isStar2 = true;
                    isStar3 = true;
                    isStar4 = true;
                    isStar5 = true;
                }else{
                    star1.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star2.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null));
                    star3.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star4.setImageDrawable( getResources().getDrawable( R.drawable.star1 , null ) );
                    star5.setImageDrawable( getResources().getDrawable( R.drawable.star2 , null ) );
                    mEvaluatOrComplaint.evaluateStar = 4;
                    isStar5 = false;
                }
                break;

            // The tag text is appended with no separator: an input of "abc" plus a tag reading "X"
            // becomes "abcX".
            case R.id.TVComplaintNag1:
                ETcomplaint.setText(content + TVComplaintNag1.getText());
                break;
            case R.id.TVComplaintNag2:
                ETcomplaint.setText(content + TVComplaintNag2.getText());
                break;
            case R.id.TVComplaintNag3:
                ETcomplaint.setText(content + TVComplaintNag3.getText());
                break;
            case R.id.TVComplaintNag4:
                ETcomplaint.setText(content + TVComplaintNag4.getText());
                break;
            case R.id.TVComplaintNag5:
                ETcomplaint.setText(content + TVComplaintNag5.getText());
                break;
            case R.id.TVComplaintNag6:
                ETcomplaint.setText(content + TVComplaintNag6.getText());
                break;

        }
    }

    /**
     * Any title other than "投诉" is sent as an evaluation. Only empty input is rejected;
     * whitespace-only text passes the check and is sent as entered.
     */
    private void SendWhat() {
        if (intent.getStringExtra("title").equals("投诉")){
            if (!TextUtils.isEmpty(ETcomplaint.getText().toString()) && !"".equals(ETcomplaint.getText().toString()))
                SendDataForComplaint();
            else
                Toast.makeText(ComplaintActivity.this, "投诉内容不能为空", Toast.LENGTH_LONG).show();
        }else {
            if (!TextUtils.isEmpty(ETcomplaint.getText().toString()) && !"".equals(ETcomplaint.getText().toString()))
                SendDataForEvaluate();
            else
                Toast.makeText(ComplaintActivity.this, "评价内容不能为空", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends an evaluation; evaluateStar holds whatever the last star tap left in the shared
     * entity. The entity's JSON goes under the single "entity" parameter.
     */
    private void SendDataForEvaluate() {
        RequestParams params = new RequestParams();
        mEvaluatOrComplaint.bizSource = intent.getStringExtra("bizSource");
        mEvaluatOrComplaint.bizName = intent.getStringExtra("bizName");
        mEvaluatOrComplaint.handleUser = intent.getStringExtra("handleUserId");
        // A current user must exist in the session, because its id is read directly.
        mEvaluatOrComplaint.userId = SessionManager.getInstance().getCurrentUser().id;
        mEvaluatOrComplaint.bizId = intent.getStringExtra("bizId");
        mEvaluatOrComplaint.content = ETcomplaint.getText().toString();

        Gson gs = new Gson();
        params.put( "entity", gs.toJson( mEvaluatOrComplaint ) );

        RequestCenter.sendRequestwithPOST( "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=put&target=saveUserEvaluate", params,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult cr) {
                        // If the server replies but isSuccess is false, no message is shown and
                        // the screen stays open.
                        if( cr.isSuccess() ){
                            Toast.makeText( ComplaintActivity.this , "评价成功" , Toast.LENGTH_SHORT ).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(ClientResult cr) {
                        // Transport or server failures are shown to the user as the result's
                        // toString text.
                        Toast.makeText( ComplaintActivity.this , cr.toString() , Toast.LENGTH_SHORT ).show();
                    }
                } );
    }



    /**
     * Sends a complaint. It fills the same fields as SendDataForEvaluate and also sets
     * complaintType to 1. The star row is hidden in this mode, so evaluateStar is not changed by
     * taps before submission.
     */
    private void SendDataForComplaint() {
        RequestParams params = new RequestParams();
        Gson gs = new Gson();
        mEvaluatOrComplaint.bizSource = intent.getStringExtra("bizSource");
        mEvaluatOrComplaint.bizName = intent.getStringExtra("bizName");
        mEvaluatOrComplaint.handleUser = intent.getStringExtra("handleUserId");
        mEvaluatOrComplaint.userId = SessionManager.getInstance().getCurrentUser().id;
        mEvaluatOrComplaint.bizId = intent.getStringExtra("bizId");
        mEvaluatOrComplaint.content = ETcomplaint.getText().toString();
        mEvaluatOrComplaint.complaintType = 1;

        params.put( "entity", gs.toJson( mEvaluatOrComplaint ) );

        RequestCenter.sendRequestwithPOST( "${webroot}/GXEx.AppServer/service/AppAuthUsers.action?verb=put&target=saveUserComplaint", params,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult cr) {
                        if( cr.isSuccess() ){
                            Toast.makeText( ComplaintActivity.this , "投诉成功" , Toast.LENGTH_SHORT ).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(ClientResult cr) {
                        Toast.makeText( ComplaintActivity.this , cr.toString() , Toast.LENGTH_SHORT ).show();
                    }
                } );
    }

}
