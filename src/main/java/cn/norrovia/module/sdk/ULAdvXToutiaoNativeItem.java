package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvNativeViewMaker;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULQueue;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ULAdvXToutiaoNativeItem implements ULAdvINativeObjectItem {
    private static final String TAG = ULAdvXToutiaoNativeItem.class.getSimpleName();
    class MyAdDataItem{
        private JsonObject gameJson=null;
        public MyAdDataItem(JsonObject jsonObject){
            gameJson=jsonObject;
        }
        public JsonObject getGameJson(){
            return gameJson;
        }
        public void setGameJson(JsonObject jsonObject) {
            this.gameJson=jsonObject;
        }
    }
    public ULQueue loadAdRequestQueue = new ULQueue();
    public boolean loadingAdItem = false;
    public MyAdDataItem loadingAdDataItem = null;
    public String advParam;
    private TTAdNative.FeedAdListener adListener;
    private TTAdNative adNative;
    public ULAdvINativeItemCallBack mCallBack;

    public ULAdvXToutiaoNativeItem(Activity activity,String param,final ULAdvINativeItemCallBack callBack) {
        advParam=param;
        mCallBack=callBack;
        adNative=TTAdSdk.getAdManager().createAdNative(activity);
        adListener=new TTAdNative.FeedAdListener() {
            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                ULLog.i(TAG, "size:" + (list == null ? 0 : list.size()));
                if(list!=null&&list.size()>0){
                    final TTFeedAd ttFeedAd=list.get(0);
                    ULLog.i(TAG, "title:" + ttFeedAd.getTitle());
                    ULLog.i(TAG, "desc:" + ttFeedAd.getDescription());
                    ULLog.i(TAG, "icon:" + (ttFeedAd.getIcon() == null ? "" : ttFeedAd.getIcon().getImageUrl()));
                    ULLog.i(TAG, "type" + ttFeedAd.getInteractionType());
                    ULLog.i(TAG, "image:" + (ttFeedAd.getImageList() == null || ttFeedAd.getImageList().isEmpty()
                            ? "" : ttFeedAd.getImageList().get(0).getImageUrl()));
                    ULAdvNativeManager.reportNativeLoadRequestSuccess("ULXToutiaoNativeAdv",advParam);
                    Activity activity= (ULSplashActivity.splashActivity==null)?
                            NorroViaManager.getGameActivity():ULSplashActivity.splashActivity;
                    final FrameLayout container=(FrameLayout)ULAdvNativeViewMaker.getViewGroup(activity,FrameLayout.class);
                    ViewGroup.LayoutParams layoutParams=ULAdvNativeViewMaker.getViewGroupLayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                    container.setBackgroundColor(0x00000000);
                    activity.addContentView(container,layoutParams);
                    registerView(ttFeedAd, container);
                    ULAdvNativeResponseDataItem dataItem=new ULAdvNativeResponseDataItem(activity,ttFeedAd,container,
                            container);
                    callBack.onGetItemSuccessed(loadingAdDataItem.getGameJson(),
                            dataItem,advParam);
                }else{
                    ULAdvNativeManager.reportNativeLoadRequestFailed("ULXToutiaoNativeAdv",advParam,
                            "no ad load");
                    callBack.onGetItemFailed(loadingAdDataItem.getGameJson(),advParam,"no ad load");
                }
                rehandleAdItemQueue();
            }

            @Override
            public void onError(int code, String message) {
                String msg = "errCode=" + code + ";errMsg=" + message;
                ULLog.e(TAG, "onError:" + msg);
                ULAdvNativeManager.reportNativeLoadRequestFailed("ULXToutiaoNativeAdv",
                        advParam, msg);
                callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), advParam, msg);
                rehandleAdItemQueue();
            }
        };

    }

    private void registerView(final TTNativeAd ad, final FrameLayout container) {
        List<View> views=new ArrayList<>();
        views.add(container);
        List<View> creativeViews=new ArrayList<>();
        creativeViews.add(container);
        ad.registerViewForInteraction(container, views, creativeViews,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        ULLog.i(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        ULLog.i(TAG, "onAdShow");
                        container.setVisibility(View.GONE);
                    }
                });
    }

    private void handleAdItemQueue(){
        if (this.loadingAdItem){
            return;
        }
        MyAdDataItem item = (MyAdDataItem)loadAdRequestQueue.deQueue();
        if (item != null) {
            loadingAdItem = true;
            loadingAdDataItem = item;
            ULAdvNativeManager.reportNativeLoadRequest("ULXToutiaoNativeAdv",advParam);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(advParam)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(240, 240)
                    .setAdCount(1)
                    .build();
            adNative.loadFeedAd(adSlot, adListener);
        }
    }

    private void rehandleAdItemQueue(){
        loadingAdItem = false;
        handleAdItemQueue();
    }

    @Override
    public void load(JsonObject jsonObject) {
        MyAdDataItem adDataItem = new MyAdDataItem(jsonObject);
        loadAdRequestQueue.enQueue(adDataItem);
        handleAdItemQueue();
    }

    @Override
    public void onDispose() {

    }
}
