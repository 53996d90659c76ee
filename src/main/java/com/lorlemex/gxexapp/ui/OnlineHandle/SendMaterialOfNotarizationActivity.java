/*
 * Builds the list of materials that the chosen notary matters require and lets the user attach
 * images to each one before moving on to the cost step. onCreate sets the static instance, reads
 * the entity and the id and name lists, and binds the adapter over the shared folders list.
 * requestData then fetches the dictionary and fills folders asynchronously. The adapter calls back
 * through IWhenMaintaningImage: whenAddRequired remembers the target folder and opens the picker,
 * and onActivityResult gives each picked image to that folder. The next button works only when
 * every file reports uploaded, and it passes the same onlineHandleEntity on.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseActivity;
import com.lorlemex.gxexapp.entity.CertItemMaterialFile;
import com.lorlemex.gxexapp.entity.CertItemMaterialFolder;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.NotarizationEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.entity.materialMap;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.ui.ImagePicker.ImageGridActivity;
import com.lorlemex.gxexapp.ui.ImagePicker.ImageItem;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.AddNotarizationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传材料页面：所选公证事项需要的每种材料占一行，从相册选图后立即上传；再次编辑时各行还显示
 * 服务器上已有的图片。下一步把onlineHandleEntity交给费用页面。
 * 每个事项需要的材料取自字典"app网上申请公证事项"中该事项rawData的"NameOfMaterials"
 * (材料名称，以"、"分隔)，按idlist中的事项ID匹配。
 */
public class SendMaterialOfNotarizationActivity extends BaseActivity implements View.OnClickListener, AddNotarizationAdapter.IWhenMaintaningImage {

    /**
     * 适配器用它作RecyclerView的Context，须在列表绑定前赋值
     */
    public static SendMaterialOfNotarizationActivity instance;
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT = 100;
    /**
     * 每种材料的图片上限，与AddNotarizationAdapter给每行的上限一致
     */
    private static final int MAX_FILES = 100;

    private ImageView sendMaterialBack;
    private TextView sendMaterialItems;
    private ListView sendMaterialListView;
    private Button BTSendMaterial;
    private OnlineHandleEntity onlineHandleEntity;
    /**
     * IDs of the chosen matters; dictionary entries whose id is not in this list add no rows.
     */
    private ArrayList<Integer> idList;
    private ArrayList<String> nameList;
    /**
     * The adapter's backing list; it is filled in place and never replaced, so the adapter created
     * in bindingViews keeps seeing the new rows.
     */
    private final List<CertItemMaterialFolder> folders = new ArrayList<>();
    private AddNotarizationAdapter adapter;
    /**
     * 正在为其选图的材料
     */
    private CertItemMaterialFolder pickingFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before bindingViews because the adapter is created there.
        instance = this;
        setContentView(R.layout.activity_send_material_of_notarization);
        Intent intent = getIntent();
        onlineHandleEntity = (OnlineHandleEntity) intent.getSerializableExtra("onlineHandleEntity");
        idList = intent.getIntegerArrayListExtra("idlist");
        nameList = intent.getStringArrayListExtra("nameList");
        bindingViews();
        requestData();
    }

    private void bindingViews() {
        sendMaterialBack = findViewById(R.id.sendMaterialBack);
        sendMaterialBack.setOnClickListener(this);
        sendMaterialItems = findViewById(R.id.sendMaterialItems);
        // nameList must be present in the launch intent; the names are joined with the same "、"
        // separator the dictionary uses for materials.
        sendMaterialItems.setText("公证事项：" + TextUtils.join("、", nameList));
        sendMaterialListView = findViewById(R.id.sendMaterialListView);
        BTSendMaterial = findViewById(R.id.BTSendMaterial);
        BTSendMaterial.setOnClickListener(this);
        adapter = new AddNotarizationAdapter(this, folders, this, onlineHandleEntity);
        sendMaterialListView.setAdapter(adapter);
    }

    /**
     * 取公证事项字典，列出所选事项需要的材料
     */
    private void requestData() {
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppDictionary.action?verb=list&dictName=app网上申请公证事项", null,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(ClientResult result) {
                        if (result.isSuccess()) {
                            // The dictionary arrives as a JSON string in the "dictionary"
                            // parameter and is parsed into an array of entries.
                            NotarizationEntity[] items = new Gson().fromJson(result.getParams().get("dictionary"),
                                    new TypeToken<NotarizationEntity[]>() {
                                    }.getType());
                            for (NotarizationEntity item : items) {
                                String materials = item.rawData.get("NameOfMaterials");
                                // Each entry's id is parsed from its raw text and matched against
                                // idList, and an empty NameOfMaterials adds nothing. Example:
                                // "A、B" for one chosen matter adds rows A and B; a second chosen
                                // matter needing "B、C" then adds only C.
                                if (idList.contains(Integer.parseInt(item.rawData.get("id"))) && !TextUtils.isEmpty(materials)) {
                                    for (String name : materials.split("、")) {
                                        addFolder(name);
                                    }
                                }
                            }
                            // 再次编辑时服务器返回的材料也各占一行，以显示已上传的图片
                            for (materialMap item : onlineHandleEntity.materialMap) {
                                addFolder(item.name);
                            }
                            // One refresh after all rows are added, so rows appear only after a
                            // successful dictionary response; a failed request leaves the list
                            // empty.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(ClientResult result) {
                        Toast.makeText(SendMaterialOfNotarizationActivity.this, "获取材料清单失败:" + result.toString(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 几个事项需要同一种材料时只列一行
     */
    private void addFolder(String name) {
        // Exact folderName comparison, so names that differ only in spacing get separate rows.
        for (CertItemMaterialFolder folder : folders) {
            if (folder.folderName.equals(name)) {
                return;
            }
        }
        // The folder's index in folders is passed to it, and rows keep the order in which each
        // name first appeared.
        CertItemMaterialFolder folder = new CertItemMaterialFolder(onlineHandleEntity, folders.size(), MAX_FILES);
        folder.name = name;
        folder.folderName = name;
        // Each folder reports its image events back to this activity.
        folder.mIWhenMaintaningImage = this;
        folders.add(folder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendMaterialBack:
                finish();
                break;
            case R.id.BTSendMaterial:
                // 只有上传成功的图片才在materials中，未完成的须等完成或删除
                for (CertItemMaterialFolder folder : folders) {
                    // Every file of every folder is checked. One pending upload blocks the step,
                    // but a folder with no files at all does not.
                    for (CertItemMaterialFile file : folder.getFiles()) {
                        if (!file.isUploaded()) {
                            Toast.makeText(this, "有材料图片尚未上传完成,请稍候或删除后重新添加", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // Only onlineHandleEntity is passed on; the folders stay with this screen.
                startActivity(new Intent(this, CostActivity.class).putExtra("onlineHandleEntity", onlineHandleEntity));
                break;
        }
    }

    @Override
    public void whenAddRequired(CertItemMaterialFolder folder) {
        // Remembered so onActivityResult knows which material the picked images belong to; a later
        // tap on another row replaces it.
        pickingFolder = folder;
        startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_SELECT);
    }

    /**
     * 点击已选图片的缩略图(CertItemMaterialFolder.perviewFile)时全屏查看；删除由缩略图上的删除键直接完成
     */
    @Override
    public void whenRemoveRequired(CertItemMaterialFolder folder, CertItemMaterialFile file) {
        startActivity(new Intent(this, BackImageActivity.class).putExtra("url", "file://" + file.localFile));
    }

    /**
     * BackImageAdapter已在onlineHandleEntity.materials中把该图片标记为删除，这里把它从该材料显示的图片中去掉
     */
    @Override
    public void whenDelBackImage(int folderPosition, int imgPosition, String folderName) {
        for (materialMap item : onlineHandleEntity.materialMap) {
            if (item.name.equals(folderName)) {
                // Rebuilds imgs without the entry at imgPosition, e.g. [5,6,7] with imgPosition 1
                // becomes [5,7]. Every materialMap entry with a matching name is trimmed the same
                // way.
                int[] imgs = new int[item.imgs.length - 1];
                for (int i = 0, j = 0; i < item.imgs.length; i++) {
                    if (i != imgPosition) {
                        imgs[j++] = item.imgs[i];
                    }
                }
                item.imgs = imgs;
            }
        }
        // Redraws the rows so the removed image disappears from its material.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries picked items is handled; a cancelled picker adds nothing.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
            // Each picked image becomes one file in the remembered folder, in the order the picker
            // returned them.
            for (ImageItem image : images) {
                CertItemMaterialFile file = new CertItemMaterialFile();
                file.name = image.name;
                file.localFile = image.path;
                // addFile立即开始上传
                pickingFolder.addFile(file);
            }
        }
    }
}
