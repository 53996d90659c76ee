/*
 * Lists notarization items from a server dictionary for certified users and opens an item's detail
 * page in WebViewActivity, passing the item's name, id and price. Each onStart empties nameList
 * and refreshes any existing adapter so the old rows disappear. It refetches only when
 * SessionManager reports a logged-on, certified user. A successful response fills
 * listOfNotarizationEntity and nameList in the same order and rebuilds the adapter, so a row
 * position indexes both. Separate buttons open FindActivity for search and XmppActivity for online
 * consultation.
 */
package com.lorlemex.gxexapp.ui.Resercation;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.NotarizationEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.FindActivity.FindActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReservationFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private Button resercationFindBT;
    private ImageView resercationFindIV;
    private ListView reservationListView;
    private Button reservationToEcaBt;
    private TextView resercationDomestic;
    private TextView resercationForeignRelated;
    private ArrayAdapter<String> adapter;
    private List<String> nameList = new ArrayList<>();
    private List<String> descList = new ArrayList<>();
    /**
     * Parsed dictionary entries, in the order their names were added to nameList; this stays null
     * until the first successful response.
     */
    private NotarizationEntity[] listOfNotarizationEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the view field and passed to bindingViews, which looks up
        // every widget within it.
        view = inflater.inflate(R.layout.fragment_reservation, container, false);
        bindingViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing before the login check means a user who is logged out or not certified sees an
        // empty list on returning to the fragment.
        nameList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (SessionManager.getInstance().isUserLogon() &&
                SessionManager.getInstance().getCurrentUser().isCertifited()) {
            requestData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 绑定控件
     *
     * @param view 根视图
     */
    private void bindingViews(View view) {
        resercationFindBT = (Button) view.findViewById(R.id.resercationFindBT);
        resercationFindBT.setOnClickListener(this);
        resercationFindIV = (ImageView) view.findViewById(R.id.resercationFindIV);
        resercationFindIV.setOnClickListener(this);
        reservationToEcaBt = (Button) view.findViewById(R.id.reservationToEcaBt);
        reservationToEcaBt.setOnClickListener(this);
        reservationListView = (ListView) view.findViewById(R.id.reservationListView);
        resercationDomestic = (TextView) view.findViewById(R.id.resercationDomestic);
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // it.
        resercationDomestic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        resercationForeignRelated = (TextView) view.findViewById(R.id.resercationForeignRelated);
        resercationForeignRelated.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
    }

    /**
     * 向服务器抓取条目内容
     */
    private void requestData() {
        // Cleared again here so the names from this response are not appended after those from an
        // earlier fetch.
        nameList.clear();
        String dictName = "app网上申请公证事项";
        String url = "${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=" + dictName;

        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                // A response that reaches onSuccess but is flagged unsuccessful changes nothing,
                // leaving the list as onStart cleared it.
                if (clientResult.isSuccess()) {
                    Type type = new TypeToken<NotarizationEntity[]>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The dictionary param is parsed as an array, and each entry's raw data map
                    // supplies the row name in array order, so nameList.get(i) is the name of
                    // listOfNotarizationEntity[i].
                    listOfNotarizationEntity = gson.fromJson(clientResult.getParams().get("dictionary"), type);
                    for (NotarizationEntity entity : listOfNotarizationEntity) {
                        nameList.add(entity.getRawData().get("name"));
                    }
                    setAdapterAndListener();
                }
            }

            @Override
            public void onFailure(ClientResult clientResult) {
                //获取字典失败
                Log.e("掌上国信","获取字典失败");
            }
        });
    }
    // ********************************************************************************************* 请求结束

    /**
     * 用ListView的适配器
     */
    private void setAdapterAndListener() {

        // The adapter reads nameList itself, so clearing it in onStart empties the shown list too.
        // The application context is used here rather than the activity.
        adapter = new ArrayAdapter<String>(BaseApplication.getContext(), android.R.layout.simple_list_item_1, nameList);
        reservationListView.setAdapter(adapter);
        //*************************************************************************************** ListView的每一项的监听
        reservationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Row position i is also the array index because both were filled in the
                        // same loop; each value is read as a string from the entry's raw data map.
                        String desc = listOfNotarizationEntity[i].getRawData().get("desc");
                        String id = listOfNotarizationEntity[i].getRawData().get("id");
                        String name = listOfNotarizationEntity[i].getRawData().get("name");
                        String price = listOfNotarizationEntity[i].getRawData().get("price");
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // The detail view is chosen by objectCode cert_item_detail_view with the
                        // item id as varId. The button extra is true here, while the news detail
                        // screen in MessageMoveActivity passes false.
                        intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=cert_item_detail_view&varId=" + id));
                        intent.putExtra("name",name);
                        intent.putExtra("id",id);
                        intent.putExtra("price",price);
                        intent.putExtra("button",true);
                        startActivity(intent);

            }
        });
        //*************************************************************************************** ListView的每一项的监听
        adapter.notifyDataSetChanged();
    }

    // **************************************************************************** 监听跳转页面
    @Override
    public void onClick(View v) {
        // The search image and the search button both open FindActivity with findwhat set to
        // resercation. The consultation button opens XmppActivity, and any other id is ignored.
        switch (v.getId()) {
            case R.id.resercationFindIV:
            case R.id.resercationFindBT:
                Intent intent = new Intent(getActivity(), FindActivity.class);
                intent.putExtra("findwhat", "resercation");
                startActivity(intent);
                break;
            case R.id.reservationToEcaBt:
                //在线咨询
                getActivity().startActivity(new Intent(getActivity(), XmppActivity.class));
                break;
            default:
                break;
        }
    }
}// ********************************************************************************************* 类结束
