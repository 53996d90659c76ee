/*
 * Lets the user pick one notarization item from a list loaded from the server and returns it to
 * the caller. onCreate binds views and starts a GET request; its success callback parses the
 * dictionary into NotarizationEntity objects, fills the name and id lists, and only then builds
 * the list adapter. Tapping a row returns that entity with result code 9, and the back image
 * finishes without a result.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.NotarizationEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectListOfNotarizationActivity extends BaseActivity implements View.OnClickListener {

    private ListView addNotarizationListView;
    private List<String> nameList = new ArrayList<>();
    private List<String> idList = new ArrayList<>();
    private List<Integer> priceList = new ArrayList<>();
    /**
     * Filled only by the request callback; its order matches nameList, so a row index selects the
     * same entity.
     */
    private NotarizationEntity[] listOfNotarizationEntity;
    private String[] arrString;
    private ImageView addNotarizationBack;
    /**
     * The intent that started this screen, reused as the result intent, so the caller also gets
     * back its own extras such as onlineHandleEntity.
     */
    private Intent intent;
    private OnlineHandleEntity onlineHandleEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_listof_notarization);
        intent = getIntent();
        onlineHandleEntity = (OnlineHandleEntity) intent.getSerializableExtra("onlineHandleEntity");
        bindingViews();
        // The array has no initializer and nothing before this sets it, so the request runs on
        // every creation.
        if (listOfNotarizationEntity == null) {
            requestData();
        }
    }

    //发送网络请求
    private void requestData(){
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=app网上申请公证事项",null,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult result) {
                        // Only a successful result fills the lists and sets the adapter.
                        if (result.isSuccess()){
                            Type type = new TypeToken<NotarizationEntity[]>() {
                            }.getType();
                            Gson gson = new Gson();
                            // The "dictionary" param holds a JSON array, read as
                            // NotarizationEntity[] through a TypeToken.
                            listOfNotarizationEntity=gson.fromJson(result.getParams().get("dictionary"),type);
                            // Each entity's rawData supplies the row text under "name" and the id
                            // under "id".
                            for (NotarizationEntity notarizationEntity:listOfNotarizationEntity) {
                                nameList.add(notarizationEntity.rawData.get("name"));
                                idList.add(notarizationEntity.rawData.get("id"));
                            }
                            setAdapterAndListener();
                        }
                    }
                    @Override
                    public void onFailure(ClientResult result) {

                    }
                });
    }

    //将名称列表转为数组并适配到listview
    private void setAdapterAndListener(){
        // The names become the String array behind a plain single-line list adapter.
        arrString= nameList.toArray(new String[nameList.size()]);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1, arrString);
        addNotarizationListView.setAdapter(arrayAdapter);
        //返回选中实体
        addNotarizationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked index i is used directly on the array, which holds because rows were
                // added in array order.
                intent.putExtra("NotarizationEntity", listOfNotarizationEntity[i]);
                // Result code 9 is what the caller has to check for; the back image finishes
                // without setting one.
                SelectListOfNotarizationActivity.this.setResult(9, intent);
                finish();
            }
        });
    }

    private void bindingViews(){
        addNotarizationListView = (ListView)findViewById(R.id.addNotarizationListView);
        addNotarizationBack = (ImageView)findViewById(R.id.addNotarizationBack);
        addNotarizationBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.addNotarizationBack:
                finish();
                break;
        }
    }
}
