/*
 * Drives the home screen. It inflates the layout, wires its tappable views to one click handler,
 * and fills the page from three GET requests and a user-info call. Each onStart runs requestData,
 * which loads banners, the single upcoming auction item and two news items, then calls
 * getCountData. getCountData also reruns whenever the fragment is shown again. Banner data is kept
 * in five parallel lists indexed by slide position, and the auction and news results are kept in
 * fields so later clicks can build detail URLs from them.
 */
package com.lorlemex.gxexapp.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlemex.gxexapp.BaseFragment.BaseFragment;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.application.BaseApplication;
import com.lorlemex.gxexapp.entity.ClientResult;
import com.lorlemex.gxexapp.entity.HomePageBannersEntity;
import com.lorlemex.gxexapp.entity.IndustryNewsEntity;
import com.lorlemex.gxexapp.entity.JusticeAuctionGoodsEntity;
import com.lorlemex.gxexapp.entity.UserInfo;
import com.lorlemex.gxexapp.netWorkProxy.GetUserInfo;
import com.lorlemex.gxexapp.okhttp.RequestCenter;
import com.lorlemex.gxexapp.okhttp.listener.DisposeDataListener;
import com.lorlemex.gxexapp.session.SessionManager;
import com.lorlemex.gxexapp.ui.Auction.Auction2Activity;
import com.lorlemex.gxexapp.ui.CopyToReissue.CopyToReissueActivity;
import com.lorlemex.gxexapp.ui.FamilyAffairs.FamilyAffairsActivity;
import com.lorlemex.gxexapp.ui.Inquiry.InquiryActivity;
import com.lorlemex.gxexapp.ui.OnlineHandle.LocationSelectionActivity;
import com.lorlemex.gxexapp.ui.OnlinePayments.PaymentActivity;
import com.lorlemex.gxexapp.ui.RXT.NewRXTActivity;
import com.lorlemex.gxexapp.ui.Resercation.MessageMoveActivity;
import com.lorlemex.gxexapp.ui.UserCenter.CertificateUserActivity;
import com.lorlemex.gxexapp.ui.UserCenter.LoginActivity;
import com.lorlemex.gxexapp.ui.WebViewActivity.WebViewActivity;
import com.lorlemex.gxexapp.ui.Xmpp.XmppActivity;
import com.lorlemex.gxexapp.utils.BottomDialog;
import com.lorlemex.gxexapp.utils.GlideImageLoader;
import com.lorlemex.gxexapp.utils.LogCat;
import com.lorlemex.gxexapp.utils.NumberFormatUtil;
import com.lorlemex.gxexapp.utils.Utils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页的Framgent
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener, BottomDialog.OnCenterItemClickListener {

    private Context context;
    private Banner banner;
    private ImageView canBooking;
    private ImageView buyWay;
    private ImageView auctionImageView;
    private ImageView welcomeView1, welcomeView2, welcomeView3, welcomeView4;
    private TextView auction_startMoneyTV;//起拍价
    private TextView attentionQuantity;
    private TextView reserveQuantity;
    private TextView checkInQuantity;
    private TextView auction_secondMoneyTV;//评估价
    private ImageView home_auction_IV;
    private LinearLayout homeFragmentEightbuttonFundSupervision;//资金监管
    private TextView HomeFragmentAuctionBrowse;//浏览量
    private LinearLayout homeFragmentEightbuttonAuction;//拍卖
    private LinearLayout homeFragmentEightbuttonOnlineBid;//线上办理
    private LinearLayout homeFragmentEightbuttonNotaryInquiry;//查询公正
    private LinearLayout homeFragmentEightbuttonAgentInquiry;//查询代办
    private LinearLayout homeFragmentEightbuttonCopyToReissue;//补发
    private LinearLayout homeFragmentEightbuttonOnlinePayment;//缴费
    private LinearLayout homeFragmentEightbuttonRXT;//RXT
    private ImageView scanCodeBt;
    private LinearLayout homeFragmentAuctionDetails;
    private TextView auction_titleTV;
    private TextView homeFragmentAuctionTimeTV;
    private TextView home_auction_moreTV;
    private LinearLayout answerToET;
    private ImageView RXTIVcar;
    private ImageView RXTAdvance;
    private ImageView RXTAuction;
    private ImageView RXTEvaluation;
    private ImageView RXTBank;
    private LinearLayout RXTmove;
    private TextView homeCount;
    private TextView certReturnCount;
    private Button FAQButton1, FAQButton2, FAQButton3, FAQButton4;

    /**
     * Parallel to bannerId, bannerTitle, actionType and actionUrl: entry i of each list describes
     * banner slide i. All five are cleared and refilled together in the banner callback and read
     * by the same position on click.
     */
    private List<String> imagesPath = new ArrayList<>();
    /**
     * Holds the news items from the last news request that parsed. onClick reads indexes 0 and 1
     * from it, guarded by its size, to build detail URLs.
     */
    private ArrayList<IndustryNewsEntity> industryNewsEntities = new ArrayList<>();
    private ArrayList<String> bannerId = new ArrayList<>();
    private ArrayList<String> bannerTitle = new ArrayList<>();
    private ArrayList<String> actionType = new ArrayList<>();
    private ArrayList<String> actionUrl = new ArrayList<>();
    private ImageView messageIV1, messageIV2;
    private LinearLayout messageLayout1, messageLayout2;
    private TextView message_more;

    /**
     * Created anew by showDialog on each uncertified tap, and dismissed in OnCenterItemClick when
     * the close item is pressed.
     */
    private BottomDialog mBottomDialog;
    /**
     * Copied from the first auction item. It stays null until that request succeeds, and the
     * details click appends it to the detail URL.
     */
    private String id;
    private String ifCouldBook;
    private String FAQid0,FAQid1,FAQid2,FAQid3;
    private String name;
    private String remark;
    private JusticeAuctionGoodsEntity auctionGoods;
    /**
     * Refers to the same object as auctionGoods; this is the one passed as an extra when the
     * auction details are opened.
     */
    private JusticeAuctionGoodsEntity auctionGoodss;
    private TextView textView3;
    private TextView textView4;
    private View view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        // Binding happens here so every view field is set before onStart fires any request whose
        // callback writes to it.
        bindingViews(view);
        return view;
    }


    /**
     * 绑定控件
     *
     * @param view
     */
    private void bindingViews(View view) {
        // Badge for returned certificates; getCountData and the handler control whether it is
        // shown.
        certReturnCount = (TextView) view.findViewById(R.id.certReturnCount);
        answerToET = (LinearLayout) view.findViewById(R.id.answerToET);
        answerToET.setOnClickListener(this);


        canBooking = (ImageView) view.findViewById(R.id.canbooking);
        RXTIVcar = (ImageView) view.findViewById(R.id.RXTIVcar);
        RXTIVcar.setOnClickListener(this);
        buyWay = (ImageView) view.findViewById(R.id.buyWay);
        RXTAdvance = (ImageView) view.findViewById(R.id.RXTAdvance);
        RXTAdvance.setOnClickListener(this);

        RXTAuction = (ImageView) view.findViewById(R.id.RXTAuction);
        RXTAuction.setOnClickListener(this);

        RXTEvaluation = (ImageView) view.findViewById(R.id.RXTEvaluation);
        RXTEvaluation.setOnClickListener(this);

        RXTBank = (ImageView) view.findViewById(R.id.RXTBank);
        RXTBank.setOnClickListener(this);
        RXTmove = (LinearLayout) view.findViewById(R.id.RXTmove);
        RXTmove.setOnClickListener(this);

        // Badge for unpaid bills, shown or hidden by the same paths as certReturnCount.
        homeCount = (TextView) view.findViewById(R.id.homeCount);

        FAQButton1 = (Button) view.findViewById(R.id.FAQButton1);
        FAQButton2 = (Button) view.findViewById(R.id.FAQButton2);
        FAQButton3 = (Button) view.findViewById(R.id.FAQButton3);
        FAQButton4 = (Button) view.findViewById(R.id.FAQButton4);

        FAQButton1.setOnClickListener(this);
        FAQButton2.setOnClickListener(this);
        FAQButton3.setOnClickListener(this);
        FAQButton4.setOnClickListener(this);

        FAQButton1.setSelected(true);
        FAQButton2.setSelected(true);
        FAQButton3.setSelected(true);
        FAQButton4.setSelected(true);

        messageIV1 = (ImageView) view.findViewById(R.id.messageIV1);
        messageIV1.setOnClickListener(this);

        messageIV2 = (ImageView) view.findViewById(R.id.messageIV2);
        messageIV2.setOnClickListener(this);

        auctionImageView = (ImageView) view.findViewById(R.id.auctionImageView);
        auctionImageView.setOnClickListener(this);

        message_more = (TextView) view.findViewById(R.id.message_more);
        message_more.setOnClickListener(this);

        // The banner stays empty until startBanner runs after banner data arrives.
        banner = (Banner) view.findViewById(R.id.home_banner);
        auction_titleTV = (TextView) view.findViewById(R.id.auction_titleTV);
        home_auction_IV = (ImageView) view.findViewById(R.id.home_auction_IV);

        homeFragmentEightbuttonAuction = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonAuction);
        homeFragmentEightbuttonOnlineBid = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonOnlineBid);
        homeFragmentEightbuttonNotaryInquiry = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonNotaryInquiry);
        homeFragmentEightbuttonAgentInquiry = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonAgentInquiry);
        homeFragmentEightbuttonFundSupervision = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonFundSupervision);
        homeFragmentEightbuttonCopyToReissue = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonCopyToReissue);
        homeFragmentEightbuttonOnlinePayment = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonOnlinePayment);
        homeFragmentEightbuttonRXT = (LinearLayout) view.findViewById(R.id.homeFragmentEightbuttonRXT);
        scanCodeBt = (ImageView) view.findViewById(R.id.scanCodeBT);
        scanCodeBt.setOnClickListener(this);
        homeFragmentAuctionDetails = (LinearLayout) view.findViewById(R.id.homeFragmentAuctionDetails);
        homeFragmentAuctionDetails.setOnClickListener(this);

        home_auction_moreTV = (TextView) view.findViewById(R.id.home_auction_moreTV);
        home_auction_moreTV.setOnClickListener(this);

        auction_startMoneyTV = (TextView) view.findViewById(R.id.auction_startMoneyTV);//起拍价
        auction_secondMoneyTV = (TextView) view.findViewById(R.id.auction_secondMoneyTV);//评估价
        homeFragmentAuctionTimeTV = (TextView) view.findViewById(R.id.homeFragmentAuctionTimeTV);
        HomeFragmentAuctionBrowse = (TextView) view.findViewById(R.id.HomeFragmentAuctionBrowse);//浏览次数
        //点击事件绑定
        homeFragmentEightbuttonAuction.setOnClickListener(this);
        homeFragmentEightbuttonOnlineBid.setOnClickListener(this);
        homeFragmentEightbuttonNotaryInquiry.setOnClickListener(this);
        homeFragmentEightbuttonAgentInquiry.setOnClickListener(this);
        homeFragmentEightbuttonFundSupervision.setOnClickListener(this);
        homeFragmentEightbuttonCopyToReissue.setOnClickListener(this);
        homeFragmentEightbuttonOnlinePayment.setOnClickListener(this);
        homeFragmentEightbuttonRXT.setOnClickListener(this);

        welcomeView1 = (ImageView) view.findViewById(R.id.welcomeView1);
        welcomeView2 = (ImageView) view.findViewById(R.id.welcomeView2);
        welcomeView3 = (ImageView) view.findViewById(R.id.welcomeView3);
        welcomeView4 = (ImageView) view.findViewById(R.id.welcomeView4);
        // These three counters are filled from the same auction item as the price fields.
        attentionQuantity = (TextView) view.findViewById(R.id.attentionQuantity);
        reserveQuantity = (TextView) view.findViewById(R.id.reserveQuantity);
        checkInQuantity = (TextView) view.findViewById(R.id.checkInQuantity);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen refetches banners, the auction item,
        // news and the counts.
        requestData();
    }


    /**
     * Message code the handler matches to hide both badge counts.
     */
    private final int LOAD_DATA_FAILED = 1;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Badges are refreshed only when the fragment becomes visible again; hiding it does
        // nothing.
        if (!hidden) {
            getCountData();
        }
    }

    /**
     * Refreshes the unpaid-bill and returned-certificate badges. A logged-out user skips the
     * network call and gets the failure message directly, which hides both badges. Otherwise the
     * GetUserInfo reply decides.
     */
    private void getCountData() {
        if (SessionManager.getInstance().isUserLogon()) {
            GetUserInfo.getUserInfo(new DisposeDataListener() {
                @Override
                public void onSuccess(ClientResult result) {
                    try {
                        if (result.isSuccess()) {
                            Gson gson = new Gson();
                            // The reply params are parsed into UserInfo, and the nested user
                            // record is stored back in the session. This refreshes the current
                            // user that the certification check in onClick reads.
                            UserInfo userInfo = gson.fromJson(result.getParams().toString(), UserInfo.class);
                            SessionManager.getInstance().userLogin(userInfo.userInfo);
                            // A positive count shows the badge with its number, so 3 unpaid bills
                            // show 3. Zero or a negative count hides it.
                            if (userInfo.unpaidBillCount > 0) {
                                homeCount.setVisibility(View.VISIBLE);
                                homeCount.setText(userInfo.unpaidBillCount + "");
                            } else {
                                homeCount.setVisibility(View.GONE);
                            }

                            if (userInfo.certReturnCount != 0 && userInfo.certReturnCount > 0) {//0不显示
                                certReturnCount.setVisibility(View.VISIBLE);
                                certReturnCount.setText(userInfo.certReturnCount + "");
                            } else {
                                certReturnCount.setVisibility(View.GONE);
                            }
                        } else {
                            // A reply that is not successful is treated like a failed call and
                            // hides both badges through the handler.
                            handler.sendEmptyMessage(LOAD_DATA_FAILED);
                        }
                    } catch (Exception e) {
                        // Any parsing or view error is only logged, leaving the badges as they
                        // were.
                        LogCat.e(e.getMessage());
                    }

                }

                @Override
                public void onFailure(ClientResult result) {
                    handler.sendEmptyMessage(LOAD_DATA_FAILED);
                }
            });
        } else {
            handler.sendEmptyMessage(LOAD_DATA_FAILED);
        }

    }

    /**
     * 请求数据
     */
    private void requestData() {

        // The three requests below are independent. Their callbacks may return in any order, and
        // each writes only its own views and fields.
        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppBanner.action?verb=list&target=listOfBanners&varPage=首页", null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                // A failed reply, or one without the list, keeps the banners as they are.
                if (!result.isSuccess() || result.getParams().get("list") == null) {
                    onFailure(result);
                    return;
                }
                // Clearing all five lists before refilling keeps them the same length, so repeated
                // onStart calls do not append duplicate slides.
                imagesPath.clear();
                bannerId.clear();
                bannerTitle.clear();
                actionType.clear();
                actionUrl.clear();
                Type listType = new TypeToken<HomePageBannersEntity[]>() {
                }.getType();
                HomePageBannersEntity[] banners = new Gson().fromJson(result.getParams().get("list"), listType);
                for (HomePageBannersEntity homePageBannersEntity : banners) {
                    // The relative image path from the server is appended to the service base and
                    // passed through replaceURLWithSession, the same way the auction cover URL is
                    // built.
                    imagesPath.add(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/" + homePageBannersEntity.backgroundImageUrl));
                    bannerId.add(homePageBannersEntity.id);
                    bannerTitle.add(homePageBannersEntity.title);
                    actionType.add(homePageBannersEntity.actionType);
                    actionUrl.add(homePageBannersEntity.actionUrl);
                }
                // startBanner runs only after all lists are filled, because its click listener
                // indexes them by slide position.
                startBanner();
            }

            @Override
            public void onFailure(ClientResult result) {
                LogCat.e("首页BannerErr:" + result.toString());
            }
        });


        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/JusticeAuction.action?verb=list&target=listPreOpenJusticeAuctionGoods&size=1", null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                try {

                    Type listType = new TypeToken<JusticeAuctionGoodsEntity[]>() {
                    }.getType();

                    // Only the first item is used, and the request asks for size=1. An empty array
                    // makes goodsList[0] throw; the catch below logs it and the auction views keep
                    // their old content.
                    JusticeAuctionGoodsEntity[] goodsList = new Gson().fromJson(result.getParams().get("list"), listType);

                    auctionGoods = goodsList[0];
                    auctionGoodss = auctionGoods;
                    // Keeps the first ten characters of startDate, so a value in the form
                    // yyyy-MM-dd HH:mm:ss becomes its yyyy-MM-dd part. A shorter string throws and
                    // is logged.
                    String time = auctionGoods.startDate.substring(0, 10);

                    String time2 = auctionGoods.startTime;
                    auction_titleTV.setText(auctionGoods.name);
                    // id and ifCouldBook are stored before any price parsing, so they keep their
                    // new values even if a price below fails to parse.
                    id = auctionGoods.id;
                    ifCouldBook = auctionGoods.ifCouldBook;

                    // A buyWay equal to "1" shows the buy-way marker; any other value, including
                    // null, hides it.
                    if ("1".equals(auctionGoods.buyWay)) {
                        buyWay.setVisibility(View.VISIBLE);
                    } else {
                        buyWay.setVisibility(View.GONE);
                    }
                    // The booking marker needs ifCouldBook equal to "1" and a deadline later than
                    // the current time in milliseconds. Once the deadline has passed, the marker
                    // is hidden even when booking is flagged.
                    if ("1".equals(auctionGoods.ifCouldBook) && (Utils.Date2ms(auctionGoods.deadline) > Utils.getCurrentSystemMS())) {
                        canBooking.setVisibility(View.VISIBLE);
                    } else {
                        canBooking.setVisibility(View.GONE);
                    }
                    // Views are set in order, so a price that fails to parse throws here. The
                    // title and markers are already updated by then, and the remaining fields keep
                    // their old text.
                    Double auction_startMoney = Double.parseDouble(auctionGoods.currentPrice);
                    auction_startMoneyTV.setText(NumberFormatUtil.formatAsCN(auction_startMoney));
                    Double auction_secondMoney = Double.parseDouble(auctionGoods.evaluationPrice);
                    auction_secondMoneyTV.setText(NumberFormatUtil.formatAsCN(auction_secondMoney));
                    HomeFragmentAuctionBrowse.setText(String.valueOf(auctionGoods.hits));
                    homeFragmentAuctionTimeTV.setText(time + "  " + time2);
                    attentionQuantity.setText(String.valueOf(auctionGoods.attentionQuantity));
                    reserveQuantity.setText(String.valueOf(auctionGoods.reserveQuantity));
                    checkInQuantity.setText(String.valueOf(auctionGoods.checkInQuantity));
                    // Glide is given the application context, so this image load follows the
                    // application's lifecycle rather than this fragment's.
                    Glide.with(BaseApplication.getContext())
                            .load(RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/" + auctionGoods.coverLocation))
                            .centerCrop()
                            .into(home_auction_IV);

                } catch (Exception e) {
                    LogCat.e(e.getMessage());
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                LogCat.e(result.getMessage());
            }
        });

        RequestCenter.sendRequestWithGET("${webroot}/GXEx.AppServer/service/AppNews.action?verb=list&target=listOfNews&index=0&size=2", null, new DisposeDataListener() {
            @Override
            public void onSuccess(ClientResult result) {
                // An unsuccessful reply is ignored; only a successful reply with a parseable list
                // updates the news images.
                if (result.isSuccess()) {
                    try {
                        Type type = new TypeToken<ArrayList<IndustryNewsEntity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // The field is replaced by the parsed list, which onClick later reads for
                        // the news detail ids.
                        industryNewsEntities = gson.fromJson(result.getParams().get("list"), type);
                        // If the list is empty, get(0) throws and the catch logs it. A first item
                        // without a cover hides the first image instead of loading it.
                        if (industryNewsEntities.get(0).coverLocation != null) {
                            String msgIVpath = industryNewsEntities.get(0).coverLocation;
                            Glide.with(BaseApplication.getContext())
                                    .load(msgIVpath)
                                    .into(messageIV1);
                        } else {
                            messageIV1.setVisibility(View.GONE);
                        }

                        // The second image is loaded only when at least two items arrive; with one
                        // item it is hidden.
                        if (industryNewsEntities.size() >= 2) {
                            String msgIVpath = industryNewsEntities.get(1).coverLocation;
                            Glide.with(BaseApplication.getContext())
                                    .load(msgIVpath)
                                    .into(messageIV2);
                        } else {
                            messageIV2.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        LogCat.e(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(ClientResult result) {
                LogCat.e(result.toString());
            }
        });



        // Counts are refreshed on every data load, and separately in onHiddenChanged.
        getCountData();
    }


    /**
     * banner控件
     */
    private void startBanner() {
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(imagesPath);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置banner动画效果
        if (imagesPath.size() > 1) {
            // The slide transformer is set only when there is more than one image; a single image
            // keeps the banner's default.
            banner.setBannerAnimation(Transformer.Default);
        }
        // The listener reads the parallel lists by the clicked position, so they must line up with
        // the images passed to setImages.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                // Only slides whose action type equals the external-link literal open a web view,
                // with that slide's URL and title. Slides with other action types do nothing when
                // tapped.
                if ("外部链接".equals(actionType.get(position))) {
                    if (null != actionType.get(position) && null != actionUrl.get(position)) {
                        startActivity(new Intent(BaseApplication.getContext(), WebViewActivity.class)
                                .putExtra("url", actionUrl.get(position))
                                .putExtra("banner", "banner")
                                .putExtra("button", false)
                                .putExtra("title", bannerTitle.get(position)));
                    }
                }
            }
        });

        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    @Override
    public void onClick(View view) {
        // Most cases check login first and send a logged-out user to LoginActivity instead of the
        // target screen.
        switch (view.getId()) {
            //扫码bt
            case R.id.scanCodeBT:
                break;
            //聊天
            case R.id.answerToET:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(getActivity(), XmppActivity.class));
                } else {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                }
                break;
            case R.id.message_more://更多资讯
                startActivity(new Intent(BaseApplication.getContext(), MessageMoveActivity.class));
                break;
            // Three views share this case and open the auction list with the same title extra.
            case R.id.homeFragmentEightbuttonAuction://我要拍卖
            case R.id.auctionImageView:
            case R.id.home_auction_moreTV:
                Intent auctionIntent = new Intent(BaseApplication.getContext(), Auction2Activity.class);
                auctionIntent.putExtra("titleName", "拍讯");
                startActivity(auctionIntent);
                break;
            case R.id.homeFragmentEightbuttonOnlineBid://线上办理

                // Online handling checks two things in order: login first, then certification. A
                // logged-in but uncertified user gets the certification dialog instead of the
                // location screen.
                if (!SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                } else {
                    if (!SessionManager.getInstance().getCurrentUser().isCertifited()) {
                        //显示对话框
                        showDialog();
                    } else {
                        startActivity(new Intent(BaseApplication.getContext(), LocationSelectionActivity.class));
                    }
                }
                break;

            case R.id.homeFragmentEightbuttonNotaryInquiry://我的公证
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), InquiryActivity.class)
                            .putExtra("title", "我的公证"));
                } else {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                }
                break;

            case R.id.homeFragmentEightbuttonAgentInquiry://我的代办
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), InquiryActivity.class)
                            .putExtra("title", "我的代办"));
                } else {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                }

                break;

            case R.id.homeFragmentEightbuttonCopyToReissue://补发证书
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), CopyToReissueActivity.class));
                } else {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                }

                break;
            case R.id.homeFragmentEightbuttonFundSupervision:
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), FamilyAffairsActivity.class));
                } else {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                }
                break;
            case R.id.homeFragmentEightbuttonOnlinePayment://缴费
                if (SessionManager.getInstance().isUserLogon()) {
                    startActivity(new Intent(BaseApplication.getContext(), PaymentActivity.class));
                } else {
                    startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
                }
                break;
            // All seven RXT entry views share one action through RXT().
            case R.id.homeFragmentEightbuttonRXT:
            case R.id.RXTmove:
            case R.id.RXTAdvance:
            case R.id.RXTAuction:
            case R.id.RXTEvaluation:
            case R.id.RXTBank:
            case R.id.RXTIVcar:
                RXT();
                break;


            case R.id.homeFragmentAuctionDetails://下方拍品图片及相关拍品信息


                // Built from id and auctionGoodss, which the auction request sets. Before that
                // request succeeds, both are still null.
                Intent intent = new Intent(BaseApplication.getContext(), WebViewActivity.class);
                intent.putExtra("title", "拍品详情");
                intent.putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_justice_auction_goods_view&varId=" + id));
                intent.putExtra("JusticeAuctionGoodsEntity", auctionGoodss);
                intent.putExtra("button", false);
                startActivity(intent);

                break;
            case R.id.messageIV1://资讯图片
                // The size checks match how many news items were loaded, so tapping an image with
                // no item behind it opens nothing.
                if (industryNewsEntities.size() > 0) {
                    startActivity(new Intent(BaseApplication.getContext(), WebViewActivity.class)
                            .putExtra("button", false)
                            .putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_news_detail_view&varId=" + industryNewsEntities.get(0).id))
                            .putExtra("title", "资讯详情").putExtra("text", "资讯详情"));
                } else {
                    break;
                }
                break;
            case R.id.messageIV2://资讯图片
                if (industryNewsEntities.size() > 1) {
                    startActivity(new Intent(BaseApplication.getContext(), WebViewActivity.class)
                            .putExtra("button", false)
                            .putExtra("url", RequestCenter.replaceURLWithSession("${webroot}/GXEx.AppServer/service/DataView.action?objectCode=app_news_detail_view&varId=" + industryNewsEntities.get(1).id))
                            .putExtra("title", "资讯详情").putExtra("text", "资讯详情"));
                } else {
                    break;
                }
                break;
        }
    }

    /**
     * Opens the RXT screen for a logged-in user, otherwise the login screen.
     */
    private void RXT() {
        if (SessionManager.getInstance().isUserLogon()) {
            startActivity(new Intent(BaseApplication.getContext(), NewRXTActivity.class));
        } else {
            startActivity(new Intent(BaseApplication.getContext(), LoginActivity.class));
        }
    }

    @Override
    public void OnCenterItemClick(BottomDialog dialog, View view) {
        // The certify item opens certification without dismissing the dialog. The other registered
        // item, the close button, dismisses it.
        if (view.getId() == R.id.toCertifcate) {
            startActivity(new Intent(BaseApplication.getContext(), CertificateUserActivity.class));
        } else {
            mBottomDialog.dismiss();
        }
    }

    private void showDialog() {
        // The dialog layout's two item ids are registered here. Clicks on them reach
        // OnCenterItemClick through the listener set next.
        mBottomDialog = new BottomDialog(getActivity(),
                R.layout.dialog_to_certifcate,
                new int[]{R.id.toCertifcate, R.id.toCertifcateCloss}
                ,ViewGroup.LayoutParams.MATCH_PARENT, "center");
        mBottomDialog.setOnCentItemClickListener(this);
        mBottomDialog.show();
    }

    /**
     * Created with no Looper argument, so it handles messages on the Looper of the thread that
     * builds the fragment. The failure paths in getCountData use it to hide both badges.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FAILED:
                    certReturnCount.setVisibility(View.GONE);
                    homeCount.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Returns the on-screen x and y of the welcome image named by viewName. An unknown name
     * returns {0, 0} because a new int array is zero-filled. The views must already have been
     * bound in onCreateView.
     */
    public int[] getXY(String viewName) {
        int[] position = new int[2];
        switch (viewName) {
            case "welcomeView1":
                welcomeView1.getLocationOnScreen(position);
                break;
            case "welcomeView2":
                welcomeView2.getLocationOnScreen(position);
                break;
            case "welcomeView3":
                welcomeView3.getLocationOnScreen(position);
                break;
            case "welcomeView4":
                welcomeView4.getLocationOnScreen(position);
                break;
        }
        return position;
    }
}
