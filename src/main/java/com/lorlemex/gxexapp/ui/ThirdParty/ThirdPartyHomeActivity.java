/*
 * Shows the logged-in user's name and court, fetches five case counts from the server, and lets
 * the user either narrow those counts to a picked year and month or open a query page for one
 * category. onCreate reads today's date into year/monthOfYear/dayOfMonth, then binds the views and
 * requests the unfiltered counts. Picking a month in the date dialog stores it in
 * thisYear/thisMonth and requests the counts again with those values. The same two fields go out
 * as extras whenever a category is opened, so they are 0 until a month has been picked. The logout
 * button posts a logout request, returns to MainActivity and ends the session.
 */
package com.lorlemex.gxexapp.ui.ThirdParty;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.DeviceInfoEntity;
import com.lorlemex.gxexapp.entity.VarJudgeEntity;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.okhttp.request.RequestParams;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.utils.LogCat;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ThirdPartyHomeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Month filter chosen in the dialog, with thisMonth 1-based (January is 1). Both stay 0 until
     * a date is set, and these are the values sent as extras to QueryPageActivity.
     */
    private int thisYear=0;
    private int thisMonth=0;
    /**
     * Initial date shown by the dialog, filled once by getNowTime, with monthOfYear 0-based as
     * Calendar returns it. onDateSet's parameters shadow these fields, so picking a date never
     * updates them and the dialog reopens at today's date.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private MyDatePickerDialog myDatePickerDialog;

    private TextView TVSend,TVRun,TVMediation,TVGet,TVPreservation;
    private TextView TVthirdName,TVthirdCourtName;
    private TextView  TVthirdAddres;
    private TextView thirdTime;
    private Button BTthirdOut;
    private CardView CardViewSend,CardViewRun,CardViewMediation,CardViewGet,CardViewPreservation;
    private LinearLayout thirdSend,thirdRun,thirdMediation,thirdGet,thirdPreservation;
    private FrameLayout thirdFL;
    /**
     * Never reassigned, so requestData(Default) always asks for unfiltered counts and
     * requestData(!Default) always asks for the month-filtered ones.
     */
    private boolean Default =true;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_home);
        // getNowTime fills the fields that showDatePick later passes to the dialog, so it must run
        // before any date click can happen.
        getNowTime();
        bandingViews();

    }

    /**
     * Looks up every view, routes clicks to onClick, fills the header from the current user and
     * fires the first unfiltered request. The current user is read from SessionManager with no
     * null check, so a session must exist before this activity starts.
     */
    private void bandingViews() {
        thirdFL= (FrameLayout)findViewById(R.id.thirdFL);
        thirdFL.setOnClickListener(this);
        CardViewRun=(CardView)findViewById(R.id.CardViewRun);
        CardViewRun.setOnClickListener(this);
        CardViewPreservation=(CardView)findViewById(R.id.CardViewPreservation);
        CardViewPreservation.setOnClickListener(this);
        CardViewSend=(CardView)findViewById(R.id.CardViewSend);
        CardViewSend.setOnClickListener(this);
        CardViewGet=(CardView)findViewById(R.id.CardViewGet);
        CardViewGet.setOnClickListener(this);
        CardViewMediation=(CardView)findViewById(R.id.CardViewMediation);
        CardViewMediation.setOnClickListener(this);
        thirdTime= (TextView)findViewById(R.id.thirdTime);
        thirdTime.setOnClickListener(this);
        TVMediation=(TextView)findViewById(R.id.TVMediation);
        TVGet=(TextView)findViewById(R.id.TVGet);
        TVSend=(TextView)findViewById(R.id.TVSend);
        TVRun=(TextView)findViewById(R.id.TVRun);
        TVPreservation=(TextView)findViewById(R.id.TVPreservation);
        TVthirdName=(TextView)findViewById(R.id.TVthirdName);
        TVthirdName.setText(SessionManager.getInstance().getCurrentUser().name);
        TVthirdCourtName=(TextView)findViewById(R.id.TVthirdCourtName);
        // Court name and address are set only when present; otherwise the layout's own text stays.
        // A fixed suffix is appended to the court name.
        if(SessionManager.getInstance().getCurrentUser().courtName!=null) {
            TVthirdCourtName.setText(SessionManager.getInstance().getCurrentUser().courtName+"人民法院");
        }
        TVthirdAddres=(TextView)findViewById(R.id.TVthirdAddres);
        if(SessionManager.getInstance().getCurrentUser().courtAddress!=null) {
            TVthirdAddres.setText(SessionManager.getInstance().getCurrentUser().courtAddress);
        }
        thirdMediation=(LinearLayout)findViewById(R.id.thirdMediation);
        thirdMediation.setOnClickListener(this);
        thirdGet=(LinearLayout)findViewById(R.id.thirdGet);
        thirdGet.setOnClickListener(this);
        thirdSend=(LinearLayout)findViewById(R.id.thirdSend);
        thirdSend.setOnClickListener(this);
        thirdPreservation=(LinearLayout)findViewById(R.id.thirdPreservation);
        thirdPreservation.setOnClickListener(this);
        thirdRun=(LinearLayout)findViewById(R.id.thirdRun);
        thirdRun.setOnClickListener(this);
        BTthirdOut=(Button)findViewById(R.id.BTthirdOut);
        BTthirdOut.setOnClickListener(this);
        requestData(Default);

    }



    /**
     * With Default false the URL adds &year and &month from thisYear/thisMonth, e.g. picking the
     * third month of year Y adds &year=Y&month=3. Otherwise only the judge name is sent. The user
     * name is joined into the query string as it is.
     */
    private void requestData(boolean Default) {
        if(Default==false){
            url="${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=countJusticeAssistCases&varJudgeName="+ SessionManager.getInstance().getCurrentUser().name+"&year="+thisYear+"&month="+thisMonth;
        }else{
            url="${webroot}/GXEx.AppServer/service/JusticeCases.action?verb=list&target=countJusticeAssistCases&varJudgeName="+ SessionManager.getInstance().getCurrentUser().name;
        }
        // The callback fills the five count views from the first list entry. A result that is not
        // successful leaves them as they were, and a transport failure is only logged.
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult data) {
                if(data.isSuccess()){
                    Gson gson=new Gson();
                    // The anonymous TypeToken subclass keeps the generic ArrayList<VarJudgeEntity>
                    // type, so Gson builds entity objects rather than maps.
                    Type listType=new TypeToken<ArrayList<VarJudgeEntity>>(){
                    }.getType();
                    List<VarJudgeEntity> listData=gson.fromJson(data.getParams().get("list"),listType);
                    // Only the first entry is read. An empty list shows "0" in all five counts.
                    if(listData.size()>0){
                        TVSend.setText(listData.get(0).delivery);
                        TVRun.setText(listData.get(0).execution);
                        TVMediation.setText(listData.get(0).conciliation);
                        TVGet.setText(listData.get(0).evidence);
                        TVPreservation.setText(listData.get(0).served);
                    }else {
                        TVSend.setText("0");
                        TVRun.setText("0");
                        TVMediation.setText("0");
                        TVGet.setText("0");
                        TVPreservation.setText("0");
                    }

                }

            }

            @Override
            public void onFailure(ClientResult data) {
                LogCat.e("统计法官业务信息失败:"+data.toString());

            }


        });

    }


    @Override
    public void onClick(View v) {
        // Each category has two clickable views, a LinearLayout and a CardView, that share one
        // case. Both open QueryPageActivity with that category's fixed title and the current
        // thisYear/thisMonth filter. The date label and the frame around it both open the picker.
        switch (v.getId()){
            case R.id.thirdTime:
            case R.id.thirdFL:
                showDatePick();
                break;
            case R.id.thirdSend:
            case R.id.CardViewSend:
                startActivity(new Intent(ThirdPartyHomeActivity.this,
                        QueryPageActivity.class).putExtra("title","送达查询").putExtra("year",thisYear).putExtra("month",thisMonth));
                break;
            case R.id.thirdRun:
            case R.id.CardViewRun:
                startActivity(new Intent(ThirdPartyHomeActivity.this,
                        QueryPageActivity.class).putExtra("title","执行查询").putExtra("year",thisYear).putExtra("month",thisMonth));
                break;
            case R.id.thirdMediation:
            case R.id.CardViewMediation:
                startActivity(new Intent(ThirdPartyHomeActivity.this,
                        QueryPageActivity.class).putExtra("title","调解查询").putExtra("year",thisYear).putExtra("month",thisMonth));
                break;
            case R.id.thirdGet:
            case R.id.CardViewGet:
                startActivity(new Intent(ThirdPartyHomeActivity.this,
                        QueryPageActivity.class).putExtra("title","取证查询").putExtra("year",thisYear).putExtra("month",thisMonth));
                break;
            case R.id.thirdPreservation:
            case R.id.CardViewPreservation:
                startActivity(new Intent(ThirdPartyHomeActivity.this,
                        QueryPageActivity.class).putExtra("title","保全查询").putExtra("year",thisYear).putExtra("month",thisMonth));
                break;
            // Sends the server logout first, then opens MainActivity and clears the session.
            // finish() then takes this screen off the back stack, so Back does not return to it.
            case R.id.BTthirdOut:
                sendAppUserLogout();
                startActivity(new Intent(ThirdPartyHomeActivity.this, MainActivity.class));
                SessionManager.getInstance().userLogout();
                finish();
                break;
        }
    }


    /**
     * Builds a Holo date dialog that starts at the getNowTime date. On confirm it writes the
     * chosen year and 1-based month into the label and into thisYear/thisMonth, then reloads the
     * filtered counts.
     */
    private void showDatePick(){
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker delivers a 0-based month, so the pre-increment turns e.g. 2
                        // into 3 before that value is both shown and stored in thisMonth.
                        String time=(year+"年")+(++monthOfYear+"月");
                        thirdTime.setText(time);
                        thisMonth=monthOfYear;
                        thisYear=year;
                        requestData(!Default);
                    }
                },year,monthOfYear,dayOfMonth);//月份需要+1
        // hide the day spinner so only year and month can be picked
        ((ViewGroup)((ViewGroup)datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE );
        datePickerDialog.show();
    }

    /**
     * Calendar.MONTH is 0-based. It is kept that way here because DatePickerDialog expects the
     * same convention for its initial month.
     */
    private void getNowTime(){
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);//获取到的月份值比实际月份值小1
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Clears the session first, then posts the device token taken from DeviceInfoEntity to the
     * logout endpoint. A successful response triggers nothing, and a failure is only logged.
     */
    private void sendAppUserLogout() {
        SessionManager.getInstance().userLogout();
        RequestParams params = new RequestParams();
        params.put("deviceToken", DeviceInfoEntity.instance.deviceToken);
        RequestCenter.sendRequestwithPOST("${webroot}/GXEx.AppServer/service/AppLoginUsers.action?verb=put&target=appUserLogout", params, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                if (result.isSuccess()) {
                }
            }
            @Override
            public void onFailure(ClientResult result) {
                LogCat.e(result.toString());
            }
        });
    }

}
