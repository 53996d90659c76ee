/*
 * Shows a picker of dictionary entries chosen by the "title" extra and returns the picked value to
 * the caller through setResult on the incoming intent. For most titles, onCreate starts a GET for
 * the matching server dictionary. Its success callback parses the "dictionary" param with Gson
 * into an entity array, collects one display string per entry into nameList, and then builds the
 * list, so list positions index that array. For "使用地" with a "key" extra, a fixed local list takes
 * the place of the request. Failure callbacks do nothing, which leaves the list empty.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.CitizenshipEntity;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.NotaryUseEntity;
import com.lorlemex.gxexapp.entity.TranslationEntity;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 字典选择界面:根据传入的标题(公证用途、使用地、翻译语种、证件类型)
 * 设置标题,请求对应字典并把选中项通过setResult返回.
 */
public class NotaryUseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView notaryUseBack;
    private ListView notaryUseListView;
    private TextView notaryUseTitle;
    private List<String> nameList = new ArrayList<String>();
    /**
     * Fixed choices for "使用地" when a "key" extra is present; the picked string itself is returned
     * as bizName.
     */
    private String[] arrSt = {"香港", "澳门", "台湾"};
    private String[] arrString;
    /**
     * Each array holds the dictionary parsed for the current title; item clicks index it by list
     * position, so it must stay in nameList's order.
     */
    private NotaryUseEntity[] listNotaryUseEntity;
    private CitizenshipEntity[] listCitizenshipEntity;
    private TranslationEntity[] ListTranslationEntity;
    /**
     * The launching intent, reused as the result intent, so the returned data also carries the
     * caller's original extras.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notary_use);
        bindingViews();

        //设置title
        this.intent = getIntent();
        // The "title" extra must be present, since equals is called on it directly; the four
        // checks are separate ifs, and at most one matches because the titles differ.
        if (intent.getStringExtra("title").equals("公证用途")) {
            notaryUseTitle.setText(intent.getStringExtra("title"));
            requestDataForNotaryUse();
        }
        if (intent.getStringExtra("title").equals("使用地")) {
            // A non-null "key" extra selects the local list instead of the nationality dictionary.
            if (!(intent.getStringExtra("key") == null)) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                        arrSt);
                notaryUseListView.setAdapter(adapter);
                notaryUseTitle.setText(intent.getStringExtra("title"));
                notaryUseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String name = arrSt[position];
                        intent.putExtra("bizName", name);

                        // Result code 2 with "bizName", the same code the dictionary picks use for
                        // this title.
                        setResult(2, intent);
                        finish();
                    }
                });
            } else {
                notaryUseTitle.setText(intent.getStringExtra("title"));
                requestDataForLandUsed();
            }
        }
        if (intent.getStringExtra("title").equals("翻译语种")) {
            notaryUseTitle.setText(intent.getStringExtra("title"));
            requestDataForTranslationLanguage();
        }

        if (intent.getStringExtra("title").equals("证件类型")) {
            notaryUseTitle.setText(intent.getStringExtra("title"));
            requestDataForDocument();
        }
    }

    private void requestDataForDocument() {
        // For this dictionary the rows show each entry's name field, while a click returns its
        // rawData "datavalue" and its key.
        String url = "${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=证件类型";
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                Type listType = new TypeToken<TranslationEntity[]>() {
                }.getType();
                Gson gson = new Gson();
                // The "dictionary" param holds the array; a TypeToken gives Gson the array type
                // for the parse.
                ListTranslationEntity = gson.fromJson(clientResult.getParams().get("dictionary"), listType);
                for (TranslationEntity translationEntity : ListTranslationEntity) {
                    nameList.add(translationEntity.name);
                }
                // The adapter is built only after parsing, so a click cannot arrive before the
                // array it indexes is set.
                setAdapterAndListener();
            }

            @Override
            public void onFailure(ClientResult clientResult) {

            }
        });

    }

    private void requestDataForTranslationLanguage() {
        String url = "${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=涉外翻译语种";
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                Type listType = new TypeToken<TranslationEntity[]>() {
                }.getType();
                Gson gson = new Gson();
                ListTranslationEntity = gson.fromJson(clientResult.getParams().get("dictionary"), listType);
                for (TranslationEntity translationEntity : ListTranslationEntity) {
                    // Translation languages show each entry's rawData "datavalue", the same value
                    // a click returns.
                    nameList.add(translationEntity.rawData.get("datavalue"));
                }
                setAdapterAndListener();
            }

            @Override
            public void onFailure(ClientResult clientResult) {

            }
        });
    }

    private void requestDataForLandUsed() {
        String url = "${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=国籍";
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                Type listType = new TypeToken<CitizenshipEntity[]>() {
                }.getType();
                Gson gson = new Gson();
                listCitizenshipEntity = gson.fromJson(clientResult.getParams().get("dictionary"), listType);
                for (CitizenshipEntity citizenshipEntity : listCitizenshipEntity) {
                    // The nationality dictionary backs "使用地" when no "key" extra was given; rows
                    // show "datavalue".
                    nameList.add(citizenshipEntity.rawData.get("datavalue"));
                }
                setAdapterAndListener();
            }

            @Override
            public void onFailure(ClientResult clientResult) {
            }
        });
    }

    private void requestDataForNotaryUse() {
        String url = "${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=公证用途";
        RequestCenter.sendRequestWithGET(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult clientResult) {
                Type listType = new TypeToken<NotaryUseEntity[]>() {
                }.getType();
                Gson gson = new Gson();
                listNotaryUseEntity = gson.fromJson(clientResult.getParams().get("dictionary"), listType);
                for (NotaryUseEntity notaryUseEntity : listNotaryUseEntity) {
                    // Notary uses show the rawData "seek" field, and a click returns that same
                    // field.
                    nameList.add(notaryUseEntity.rawData.get("seek"));
                }
                setAdapterAndListener();
            }

            @Override
            public void onFailure(ClientResult clientResult) {

            }
        });
    }

    private void setAdapterAndListener() {
        // nameList only grows; each screen issues one request, so it holds a single dictionary.
        arrString = nameList.toArray(new String[nameList.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrString);
        notaryUseListView.setAdapter(adapter);
        notaryUseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //公证用途时执行
                if (intent.getStringExtra("title").equals("公证用途")) {
                    String name = listNotaryUseEntity[position].getRawData().get("seek");
                    intent.putExtra("bizName", name);

                    setResult(2, intent);
                    finish();
                }
                //使用地执行
                if (intent.getStringExtra("title").equals("使用地")) {
                    String name = listCitizenshipEntity[position].getRawData().get("datavalue");
                    intent.putExtra("bizName", name);

                    setResult(2, intent);
                    finish();
                }
                //翻译语种
                if (intent.getStringExtra("title").equals("翻译语种")) {
                    String name = ListTranslationEntity[position].getRawData().get("datavalue");
                    intent.putExtra("bizName", name);
                    //    设置key
                    intent.putExtra("key",ListTranslationEntity[position].key);
                    setResult(2, intent);
                    finish();
                }
                if (intent.getStringExtra("title").equals("证件类型")) {
                    String name = ListTranslationEntity[position].getRawData().get("datavalue");
                    intent.putExtra("identityTypeName", name);
                    intent.putExtra("identityType", ListTranslationEntity[position].key);

                    // Document types return result code 3 with "identityTypeName" and
                    // "identityType" instead of "bizName".
                    setResult(3, intent);
                    finish();
                }
            }
        });
    }

    private void bindingViews() {
        notaryUseTitle = (TextView) findViewById(R.id.notaryUseTitle);
        notaryUseListView = (ListView) findViewById(R.id.notaryUseListView);
        notaryUseBack = (ImageView) findViewById(R.id.notaryUseBack);
        // Only the back image is wired to onClick.
        notaryUseBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notaryUseBack:
                finish();
                break;
        }
    }
}
