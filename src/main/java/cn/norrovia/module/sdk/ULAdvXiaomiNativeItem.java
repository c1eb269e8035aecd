package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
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

import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class ULAdvXiaomiNativeItem implements ULAdvINativeObjectItem {
    private static final String TAG = ULAdvXiaomiNativeItem.class.getSimpleName();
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
    private MMAdFeed.FeedAdListener adListener;
    private MMAdFeed mmAdFeed;
    public ULAdvINativeItemCallBack mCallBack;

    public ULAdvXiaomiNativeItem(Activity activity,String param,final ULAdvINativeItemCallBack callBack) {
        advParam=param;
        mCallBack=callBack;
        mmAdFeed=new MMAdFeed(activity,param);
        mmAdFeed.onCreate();
        adListener=new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                ULLog.i(TAG, "size:" + (list == null ? 0 : list.size()));
                if(list!=null&&list.size()>0){
                    final MMFeedAd mmFeedAd=list.get(0);
                    ULLog.i(TAG, "title:" + mmFeedAd.getTitle());
                    ULLog.i(TAG, "desc:" + mmFeedAd.getDescription());
                    ULLog.i(TAG, "icon:" + (mmFeedAd.getIcon() == null ? "" : mmFeedAd.getIcon().getUrl()));
                    ULLog.i(TAG, "type" + mmFeedAd.getAdType());
                    ULLog.i(TAG, "image:" + (mmFeedAd.getImageList() == null || mmFeedAd.getImageList().isEmpty()
                            ? "" : mmFeedAd.getImageList().get(0).getUrl()));
                    ULAdvNativeManager.reportNativeLoadRequestSuccess("ULXiaomiNativeAdv",advParam);
                    Activity activity= (ULSplashActivity.splashActivity==null)?
                            NorroViaManager.getGameActivity():ULSplashActivity.splashActivity;
                    final FrameLayout container=(FrameLayout)ULAdvNativeViewMaker.getViewGroup(activity,FrameLayout.class);
                    ViewGroup.LayoutParams layoutParams=ULAdvNativeViewMaker.getViewGroupLayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                    container.setBackgroundColor(0x00000000);
                    activity.addContentView(container,layoutParams);
                    registerView(activity,mmFeedAd, container);
                    ULAdvNativeResponseDataItem dataItem=new ULAdvNativeResponseDataItem(activity,mmFeedAd,container,
                            container);
                    callBack.onGetItemSuccessed(loadingAdDataItem.getGameJson(),
                            dataItem,advParam);
                }else{
                    ULAdvNativeManager.reportNativeLoadRequestFailed("ULXiaomiNativeAdv",advParam,
                            "no ad load");
                    callBack.onGetItemFailed(loadingAdDataItem.getGameJson(),advParam,"no ad load");
                }
                rehandleAdItemQueue();
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                String msg = ULAdvXiaomi.getAdError(mmAdError);
                ULLog.e(TAG, "onFeedAdLoadError:" + msg);
                ULAdvNativeManager.reportNativeLoadRequestFailed("ULXiaomiNativeAdv",
                        advParam, msg);
                callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), advParam, msg);
                rehandleAdItemQueue();
            }
        };

    }

    private void registerView(Context context,final MMFeedAd ad, final FrameLayout container) {
        List<View> views=new ArrayList<>();
        views.add(container);
        List<View> closeViews=new ArrayList<>();
        closeViews.add(container);
        ad.registerView(context, container, container, views, closeViews, new FrameLayout.LayoutParams(0, 0),
                new MMFeedAd.FeedAdInteractionListener() {
                    @Override
                    public void onAdShown(MMFeedAd mmFeedAd) {
                        ULLog.i(TAG, "onAdShown");
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(MMFeedAd mmFeedAd) {
                        ULLog.i(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                        ULLog.i(TAG, "onAdError:" + ULAdvXiaomi.getAdError(mmAdError));
                    }
                }, null);
    }

    private void handleAdItemQueue(){
        if (this.loadingAdItem){
            return;
        }
        MyAdDataItem item = (MyAdDataItem)loadAdRequestQueue.deQueue();
        if (item != null) {
            loadingAdItem = true;
            loadingAdDataItem = item;
            ULAdvNativeManager.reportNativeLoadRequest("ULXiaomiNativeAdv",advParam);
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.imageWidth=240;
            adConfig.imageHeight=240;
            adConfig.adCount=1;
            adConfig.setFeedActivity((ULSplashActivity.splashActivity==null)?
                    NorroViaManager.getGameActivity():ULSplashActivity.splashActivity);
            mmAdFeed.load(adConfig, adListener);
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
