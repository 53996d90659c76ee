/*
 * Shows and edits one OnlineHandleEntity taken from the fragment arguments: its party list, plus
 * the usage, location and translation-language choices that a switch reveals. onCreateView reads
 * the arguments, then bindingViews wires every view, seeds an empty party list from the session
 * user and, if materials already exist, calls backFill to restore the screen from the entity.
 * Every listener writes straight into that one entity, which is the only model; the party list is
 * handed to LitigantListAdapter and refreshed with notifyDataSetChanged after each change. onClick
 * starts AddPartyActivity or NotaryUseActivity under a request code, and onActivityResult maps
 * each code's reply back into the entity and views. The adapter's click callback drives editing
 * and deletion of parties.
 */
package com.lorlemex.gxexapp.ui.OnlineHandle.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.AddressEntity;
import com.lorlemex.gxexapp.entity.CertRequestObjectEntity;
import com.lorlemex.gxexapp.entity.LitigantEntity;
import com.lorlemex.gxexapp.entity.OnlineHandleEntity;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.OnlineHandle.AddPartyActivity;
import com.lorlemex.gxexapp.ui.OnlineHandle.NotaryUseActivity;
import com.lorlemex.gxexapp.ui.OnlineHandle.adapter.LitigantListAdapter;
import com.lorlemex.gxexapp.utils.Utils;
import com.lorlemex.gxexapp.utils.gaia.Dictionary;
import com.lorlemex.gxexapp.utils.gaia.DictionaryManager;

public class MySelfHandleFragment extends BaseFragment implements View.OnClickListener, LitigantListAdapter.LitigantListAdapterCallback {
    private FrameLayout FLaddPart;
    /**
     * The shared model that every watcher, switch handler and result handler mutates; set only
     * from the "onlineHandleEntity" argument in onCreateView, so that argument must be present
     * before the view is built.
     */
    private OnlineHandleEntity onlineHandleEntity;
    private LitigantListAdapter adapter;
    private ListView selfListView;
    /**
     * Holds the party most recently built, either the one seeded from the session user or the one
     * returned by AddPartyActivity, before it is appended to the list.
     */
    private CertRequestObjectEntity certRequestObjectEntity;

    /**
     * Request code for adding a new party through AddPartyActivity; the reply is appended as a new
     * row.
     */
    private static final int REQUESTCODE1 = 1;


    private Intent intent;
    private int getTag;

    /**
     * Compared against "国内公证" and "涉外公证" to hide rows in bindingViews and to route the landUsed
     * click to REQUESTCODE5 or REQUESTCODE3.
     */
    private String key;
    private View view;

    private Switch myselfSwitch;
    private FrameLayout isGAT_FL;
    private FrameLayout notaryuUse;
    private FrameLayout landUsed;
    private FrameLayout translationLanguage;

    private FrameLayout translationLanguageFL;
    private FrameLayout landUsedFL;
    private FrameLayout notaryuUseFL;

    private EditText translationLanguageET;
    private EditText landUsedET;
    private EditText notaryuUseET;

    private TextView translationLanguageTV;
    private TextView notaryuUseTV;
    private TextView landUsedTV;


    private AddressEntity addressEntity;
    /**
     * Must be non-null when backFill runs, because backFill calls type.equals before anything
     * else.
     */
    private String type;
    /**
     * REQUESTCODE2 to 5 come back from NotaryUseActivity (usage, location, translation language,
     * and location when key is "国内公证"); REQUESTCODE6 comes back from editing an existing party.
     */
    private static final int REQUESTCODE2 = 2;
    private static final int REQUESTCODE3 = 3;
    private static final int REQUESTCODE4 = 4;
    private static final int REQUESTCODE5 = 5;
    private static final int REQUESTCODE6 = 6;


    /**
     * The parent scroll view wraps three inner scroll views; setScrollview decides which one
     * receives touch drags.
     */
    private ScrollView parentScrollview, childScrollview, childUseScrollview, childTranslateScrollview;

    /**
     * The system uses this no-argument constructor when it recreates the fragment; key, type and
     * the entity are then read from the arguments instead.
     */
    public MySelfHandleFragment() {
    }

    /**
     * key picks which fields are shown, and type is matched against applyMode in backFill. Both are
     * kept in the arguments too, from which a fragment that the system recreates reads them.
     */
    public MySelfHandleFragment(String key, String type) {
        this.key = key;
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("type", type);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_myself_handle, container, false);
        // The argument values replace whatever the constructor stored, so a recreated fragment and
        // a newly built one end up with the same state.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            onlineHandleEntity = (OnlineHandleEntity) bundle.getSerializable("onlineHandleEntity");
            key = bundle.getString("key");
            type = bundle.getString("type");
        }
        // bindingViews must run first: it looks up the scroll views that setScrollview attaches
        // listeners to.
        bindingViews();
        setScrollview();
        return view;
    }

    /**
     * Restores the views from a previously saved entity, but only when its applyMode equals this
     * fragment's type; in any other mode nothing is changed.
     */
    private void backFill() {
        if (type.equals(onlineHandleEntity.applyMode)) {
            for (int i = 0; i < onlineHandleEntity.objects.size(); i++) {
                // A party with no identityType gets "111", so the dictionary lookup below always
                // has a code to resolve.
                if (onlineHandleEntity.objects.get(i).identityType == null) {
                    onlineHandleEntity.objects.get(i).identityType = "111";
                }
                // The anonymous callback can only capture an effectively final copy of the loop
                // index.
                final int finalI = i;
                // Each time the lookup reports a match, the display name is written to that row
                // and the adapter is refreshed; rows are filled in one by one.
                DictionaryManager.getInstance().lookup("证件类型", onlineHandleEntity.objects.get(i).identityType, new DictionaryManager.WhenLookupFound() {

                    @Override
                    public void found(String word, Dictionary.DictionaryData item) {
                        onlineHandleEntity.objects.get(finalI).identityTypeName=item.name;
                        adapter.notifyDataSetChanged();

                    }
                });
            }
            Utils.setListViewHeightBasedOnChildren(selfListView);
            if ("国内公证".equals(onlineHandleEntity.certType)) {
                // The switch is turned on only for "国内公证" with a non-empty applyLocation.
                // setChecked triggers the listener set in bindingViews, which reveals the three
                // choice rows. This works only because bindingViews registers that listener before
                // it calls backFill.
                if (!"".equals(onlineHandleEntity.applyLocation) && onlineHandleEntity.applyLocation != null) {
                    myselfSwitch.setChecked(true);
                }
            }
            if ("涉外公证".equals(onlineHandleEntity.certType)){
                isGAT_FL.setVisibility(View.GONE);
            }
            // These run after the switch listener has already copied the same fields; they also
            // cover the case where the switch stays off.
            notaryuUseTV.setText(onlineHandleEntity.usage);
            landUsedTV.setText(onlineHandleEntity.applyLocation);
            translationLanguageTV.setText(onlineHandleEntity.transLanguage);
            // Only the "其他" language shows the free-text box. Refilling it triggers its watcher,
            // which writes the same text back into transRequirement.
            if ("其他".equals(onlineHandleEntity.transLanguage)) {
                translationLanguageFL.setVisibility(View.VISIBLE);
                translationLanguageET.setText(onlineHandleEntity.transRequirement);
            } else {
                translationLanguageFL.setVisibility(View.GONE);
            }

        }
    }

    private void bindingViews() {
        translationLanguageET=view.findViewById(R.id.translationLanguageET);
        // This watcher and the two below copy the text into the entity after every edit. They also
        // fire on programmatic setText calls, so clearing a box with setText("") writes "" into
        // its field.
        translationLanguageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onlineHandleEntity.transRequirement=s.toString();
            }
        });

        landUsedET=view.findViewById(R.id.landUsedET);
        landUsedET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onlineHandleEntity.applyLocation=s.toString();
            }
        });

        notaryuUseET=view.findViewById(R.id.notaryuUseET);
        notaryuUseET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onlineHandleEntity.usage=s.toString();
            }
        });

        // The *FL frames hold the free-text boxes shown when "其他" is picked; the frames without FL
        // are the clickable rows that open NotaryUseActivity.
        landUsedFL=view.findViewById(R.id.landUsedFL);
        notaryuUseFL=view.findViewById(R.id.notaryuUseFL);
        translationLanguageFL=view.findViewById(R.id.translationLanguageFL);

        myselfSwitch = view.findViewById(R.id.myselfSwitch);
        translationLanguageTV = view.findViewById(R.id.translationLanguageTV);
        notaryuUseTV = view.findViewById(R.id.notaryuUseTV);
        landUsedTV = view.findViewById(R.id.landUsedTV);
        isGAT_FL = view.findViewById(R.id.isGAT_FL);

        FLaddPart = view.findViewById(R.id.FLaddPart);
        FLaddPart.setOnClickListener(this);
        selfListView = view.findViewById(R.id.selfListView);

        notaryuUse = view.findViewById(R.id.notaryuUse);
        notaryuUse.setOnClickListener(this);

        landUsed = view.findViewById(R.id.landUsed);
        landUsed.setOnClickListener(this);
        translationLanguage = view.findViewById(R.id.translationLanguage);
        translationLanguage.setOnClickListener(this);

        childTranslateScrollview = view.findViewById(R.id.child_translate_scrollview);
        childUseScrollview = view.findViewById(R.id.childUseScrollview);


        parentScrollview = view.findViewById(R.id.parent_scrollview);
        childScrollview = view.findViewById(R.id.child_scrollview);

        // The adapter is given the entity's own objects list, which is why the code below calls
        // notifyDataSetChanged after changing that list in place.
        adapter = new LitigantListAdapter(BaseApplication.getContext(), onlineHandleEntity.objects, this);
        selfListView.setAdapter(adapter);

        // For "国内公证" the three choice rows start hidden, and only the switch shows them. For
        // "涉外公证" the switch's frame is hidden instead.
        if ("国内公证".equals(key)){
            notaryuUse.setVisibility(View.GONE);
            landUsed.setVisibility(View.GONE);
            translationLanguage.setVisibility(View.GONE);
        }

        if ("涉外公证".equals(key)){
            isGAT_FL.setVisibility(View.GONE);
        }

        // An empty party list is seeded with the logged-in user as the first party, with
        // identityType "111", its display name set directly and dirty 0. This assumes
        // SessionManager has a current user.
        if (onlineHandleEntity.objects.size() == 0) {
            certRequestObjectEntity = new CertRequestObjectEntity();
            certRequestObjectEntity.name = SessionManager.getInstance().getCurrentUser().name;
            certRequestObjectEntity.phone = SessionManager.getInstance().getCurrentUser().phone;
            certRequestObjectEntity.identityNo = SessionManager.getInstance().getCurrentUser().identityCard;
            certRequestObjectEntity.identityType="111";
            certRequestObjectEntity.identityTypeName = "居民身份证";
            certRequestObjectEntity.dirty = 0;

            onlineHandleEntity.objects.add(certRequestObjectEntity);
        }

        adapter.notifyDataSetChanged();
        // The list height is recomputed after every change to the rows.
        Utils.setListViewHeightBasedOnChildren(selfListView);

        // On: sets both flags and shows the three rows with the entity's current values. Off:
        // clears the flags, hides every row and frame, and resets the fields. Because the watchers
        // fire on setText(""), applyLocation and transRequirement end up as "" rather than null,
        // while usage and transLanguage stay null.
        myselfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    onlineHandleEntity.involvedHongkong = true;
                    onlineHandleEntity.isGAT = true;
                    myselfSwitch.setSwitchTextAppearance(getActivity(), R.style.s_true);
                    notaryuUse.setVisibility(View.VISIBLE);
                    landUsed.setVisibility(View.VISIBLE);
                    translationLanguage.setVisibility(View.VISIBLE);

                    notaryuUseTV.setText(onlineHandleEntity.usage);
                    landUsedTV.setText(onlineHandleEntity.applyLocation);
                    translationLanguageTV.setText(onlineHandleEntity.transLanguage);
                    translationLanguageFL.setVisibility(View.GONE);

                } else {
                    onlineHandleEntity.involvedHongkong = false;
                    onlineHandleEntity.isGAT = false;
                    myselfSwitch.setSwitchTextAppearance(getActivity(), R.style.s_false);

                    landUsed.setVisibility(View.GONE);
                    notaryuUse.setVisibility(View.GONE);

                    onlineHandleEntity.transLanguage = null;
                    onlineHandleEntity.transRequirement = "";
                    onlineHandleEntity.applyLocation = null;
                    onlineHandleEntity.usage = null;

                    landUsedET.setText("");
                    translationLanguageET.setText("");

                    translationLanguage.setVisibility(View.GONE);
                    landUsedFL.setVisibility(View.GONE);
                    notaryuUseFL.setVisibility(View.GONE);

                    notaryuUseTV.setText(onlineHandleEntity.usage);
                    landUsedTV.setText(onlineHandleEntity.applyLocation);
                    translationLanguageTV.setText(onlineHandleEntity.transLanguage);

                }
            }
        });

        // Back-filling happens only when materials were already attached to the entity, and it
        // runs last so that every view and the switch listener already exist.
        if (onlineHandleEntity.materialMap.size()>0){
            backFill();
        }
    }

    /**
     * Lets the inner scroll views scroll on their own inside the outer one.
     */
    private void setScrollview() {
        parentScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the outer view allows parents to intercept again, which undoes the
                // block set by an inner view.
                childScrollview.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        childScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on an inner view stops its parent from taking the gesture. Returning
                // false leaves the normal scrolling to each view.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        childTranslateScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        childUseScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row opens a picker under its own request code and passes "title" to set what is
        // picked. The reply is handled in onActivityResult.
        switch (v.getId()) {
            case R.id.FLaddPart:
                intent = new Intent(getActivity(), AddPartyActivity.class);
                startActivityForResult(intent, REQUESTCODE1);
                break;
            case R.id.notaryuUse:
                intent = new Intent(getActivity(), NotaryUseActivity.class);
                intent.putExtra("title", "公证用途");
                startActivityForResult(intent, REQUESTCODE2);
                break;
            case R.id.landUsed:
                // In domestic mode the location picker receives key "国内公证" and replies under
                // REQUESTCODE5, whose handler has no "其他" branch.
                if ("国内公证".equals(key)) {
                    Intent intent = new Intent(getActivity(), NotaryUseActivity.class);
                    intent.putExtra("title", "使用地");
                    intent.putExtra("key", "国内公证");
                    startActivityForResult(intent, REQUESTCODE5);

                } else {
                    intent = new Intent(getActivity(), NotaryUseActivity.class);
                    intent.putExtra("title", "使用地");
                    startActivityForResult(intent, REQUESTCODE3);
                }
                break;
            case R.id.translationLanguage:
                intent = new Intent(getActivity(), NotaryUseActivity.class);
                intent.putExtra("title", "翻译语种");
                startActivityForResult(intent, REQUESTCODE4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is handled, so any other result, such as leaving the picker without
        // choosing, changes nothing. Handled replies must carry a data Intent.
        if (resultCode == 2) {
            if (requestCode == REQUESTCODE1) {
                // A newly added party gets dirty 0 and is appended after the existing rows.
                certRequestObjectEntity = new CertRequestObjectEntity();
                certRequestObjectEntity.name = data.getStringExtra("bizName");
                certRequestObjectEntity.phone = data.getStringExtra("phoneNumber");
                certRequestObjectEntity.identityNo = data.getStringExtra("IdentificationNumber");
                certRequestObjectEntity.identityTypeName=data.getStringExtra("identityTypeName");
                certRequestObjectEntity.identityType=data.getStringExtra("identityType");
                certRequestObjectEntity.dirty = 0;
                onlineHandleEntity.objects.add(certRequestObjectEntity);
                adapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(selfListView);

            }
            //公证用途
            if (requestCode == REQUESTCODE2) {
                String notaryuUseTVText = data.getStringExtra("bizName");
                notaryuUseTV.setText(notaryuUseTVText);
                // Picking "其他" stores "0" in usage and opens the free-text box. As soon as the
                // user types, its watcher replaces the "0" with the typed text.
                if ("其他".equals(notaryuUseTVText)) {
                    onlineHandleEntity.usage = "0";
                    notaryuUseFL.setVisibility(View.VISIBLE);
                } else {
                    onlineHandleEntity.usage = notaryuUseTVText;
                    notaryuUseFL.setVisibility(View.GONE);
                }
            }
            //使用地
            if (requestCode == REQUESTCODE3) {
                String landTVText = data.getStringExtra("bizName");
                landUsedTV.setText(landTVText);
                // Same pattern as usage: "其他" stores "0" in applyLocation until landUsedET's
                // watcher overwrites it.
                if ("其他".equals(landTVText)) {
                    landUsedFL.setVisibility(View.VISIBLE);
                    onlineHandleEntity.applyLocation = "0";
                } else {
                    onlineHandleEntity.applyLocation = landTVText;
                    landUsedFL.setVisibility(View.GONE);
                }
            }
            //翻译语种
            if (requestCode == REQUESTCODE4) {
                String lanTv = data.getStringExtra("bizName");
                // Unlike usage and location, "其他" is stored literally as transLanguage, which
                // backFill checks for. Either way, the old requirement text is cleared so it
                // cannot carry over to a different language.
                if ("其他".equals(lanTv)) {
                    onlineHandleEntity.transLanguage = "其他";
                    onlineHandleEntity.transRequirement = "";
                    translationLanguageET.setText("");
                    translationLanguageFL.setVisibility(View.VISIBLE);
                } else {
                    translationLanguageET.setText("");
                    onlineHandleEntity.transRequirement = "";
                    onlineHandleEntity.transLanguage = lanTv;
                    translationLanguageFL.setVisibility(View.GONE);
                }
                translationLanguageTV.setText(lanTv);

            }

            if (requestCode == REQUESTCODE5) {
                // The domestic location list is stored verbatim with no free-text case.
                String landTv = data.getStringExtra("bizName");
                landUsedTV.setText(landTv);
                onlineHandleEntity.applyLocation = landTv;
            }

            if (requestCode == REQUESTCODE6) {
                // The reply must carry the "position" that click sent; a missing position gives -1
                // and get(-1) throws. A row with id != 0 gets dirty 2, and one with id 0 keeps
                // dirty 0. If the list has become empty meanwhile, the edited party is appended
                // with dirty 2 instead.
                LitigantEntity litigantEntity = (LitigantEntity) data.getSerializableExtra("litigantEntity");
                if (onlineHandleEntity.objects.size() > 0) {
                    if (data.getIntExtra("position", -1) != -1
                            && onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).id != 0) {
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).name = litigantEntity.PartyName;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).identityNo = litigantEntity.IdentificationNumber;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).phone = litigantEntity.PartyPhone;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).dirty = 2;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).identityTypeName = litigantEntity.identityTypeName;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).identityType = litigantEntity.identityType;
                    } else {
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).name = litigantEntity.PartyName;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).identityNo = litigantEntity.IdentificationNumber;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).phone = litigantEntity.PartyPhone;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).dirty = 0;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).identityTypeName = litigantEntity.identityTypeName;
                        onlineHandleEntity.objects.get(data.getIntExtra("position", -1)).identityType = litigantEntity.identityType;
                    }

                } else {
                    CertRequestObjectEntity certRequestObjectEntity = new CertRequestObjectEntity();
                    certRequestObjectEntity.name = litigantEntity.PartyName;
                    certRequestObjectEntity.identityNo = litigantEntity.IdentificationNumber;
                    certRequestObjectEntity.phone = litigantEntity.PartyPhone;
                    certRequestObjectEntity.dirty = 2;
                    certRequestObjectEntity.identityTypeName=litigantEntity.identityTypeName;
                    certRequestObjectEntity.identityType=litigantEntity.identityType;
                    onlineHandleEntity.objects.add(certRequestObjectEntity);
                }
                // The height is not recomputed here; onStart does that when the fragment becomes
                // visible again.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void click(View v, int position, String delOrEdit) {
        // The adapter reports "Edit" or "Del" for a row. Any other value is ignored.
        switch (delOrEdit) {
            case "Edit":
                // A row whose name contains "已删除" was marked deleted below and cannot be edited; a
                // toast tells the user to add a new party.
                if (onlineHandleEntity.objects.get(position).name.indexOf("已删除") != -1) {
                    Toast.makeText(BaseApplication.getContext(), "公证申请驳回后的当事人,删除后禁止编辑,如需编辑,请+新增当事人", Toast.LENGTH_LONG).show();
                } else {
                    // The row index for the fields is read from the view's tag, while "position"
                    // is the index sent back and used by the REQUESTCODE6 handler. The two are
                    // expected to name the same row.
                    getTag = (int) v.getTag();
                    intent = new Intent(getActivity(), AddPartyActivity.class);
                    LitigantEntity litigantEntity = new LitigantEntity();
                    litigantEntity.PartyName = onlineHandleEntity.objects.get((int) v.getTag()).name;
                    litigantEntity.PartyPhone = onlineHandleEntity.objects.get((int) v.getTag()).phone;
                    litigantEntity.IdentificationNumber = onlineHandleEntity.objects.get((int) v.getTag()).identityNo;
                    litigantEntity.identityTypeName=onlineHandleEntity.objects.get((int) v.getTag()).identityTypeName;
                    litigantEntity.identityType=onlineHandleEntity.objects.get((int) v.getTag()).identityType;
                    intent.putExtra("litigantEntity", litigantEntity);
                    intent.putExtra("position", position);
                    intent.putExtra("title", "编辑");
                    startActivityForResult(intent, REQUESTCODE6);
                }

                break;
            case "Del":
                // A row with id != 0 stays in the list with dirty 9, and "(已删除)" is appended to
                // its name once. For example "A" becomes "A(已删除)", and a second delete only shows
                // a toast. A row with id 0 is simply removed, which shifts the indexes of later
                // rows.
                if (onlineHandleEntity.objects.get(position).id != 0) {
                    onlineHandleEntity.objects.get(position).dirty = 9;
                    if (onlineHandleEntity.objects.get(position).name.indexOf("已删除") != -1) {
                        Toast.makeText(BaseApplication.getContext(), "此当事人已删除,请继续下一步操作", Toast.LENGTH_LONG).show();
                    } else {
                        onlineHandleEntity.objects.get(position).name = onlineHandleEntity.objects.get(position).name + "(已删除)";
                    }
                } else {
                    onlineHandleEntity.objects.remove(position);
                }
                adapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(selfListView);
                break;
            default:
                break;

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the rows and height each time the fragment becomes visible, which covers list
        // changes made while a picker or editor was open.
        adapter.notifyDataSetChanged();
        Utils.setListViewHeightBasedOnChildren(selfListView);
    }


}
