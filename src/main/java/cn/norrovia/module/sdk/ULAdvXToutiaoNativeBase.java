/*
 * Connects one native ad placement of the Toutiao SDK (`TTNativeAd`) to the module's native-ad
 * lifecycle. `initAdv` runs once, after a game activity exists and `initState` is true, and
 * registers an item factory under `getArg()` on the shared native manager. `showAdv` asks that
 * manager for an item. On success it reduces the ad to title, desc, url, targetTitle and adSource
 * JSON, fires show, success and close events, then sends the open result. `clickNativeAdv` and
 * `closeNativeAdv` find the bound response by advId to report its title, and `tagMap` carries each
 * advId's tag from `showAdv` to later clicks.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.List;

public class ULAdvXToutiaoNativeBase extends ULAdvNativeObjectBase {
    private static final String TAG = "ULAdvXToutiaoNativeBase";

    /**
     * Fallback texts that replace null or empty SDK values in the getters below.
     */
    private static final String DEFAULT_TITLE = "广告"; //默认的标题
    private static final String DEFAULT_TARGET_TITLE = "查看广告"; //默认的详情标题
    private static final String DEFAULT_DESC = "哇!这个实在太棒啦!"; //默认的详情描述

    private ULAdvNativeManager nativeManager;
    /**
     * Maps advId to the tag last seen for it in showAdv; each new show overwrites the entry for
     * its advId.
     */
    private HashMap<String, String> tagMap = new HashMap<String, String>();


    public ULAdvXToutiaoNativeBase(String advKey, String category, String arg) {
        super(advKey, category, arg);
        setStatisticsAdvertiser("ULXToutiaoNativeAdv");
    }

    @Override
    public String getMainClassName() {
        return ULAdvXToutiao.class.getSimpleName();
    }

    @Override
    protected void initAdv() {
        Activity act = NorroViaManager.getGameActivity();
        if (act == null)
            return;

        // initState comes from receiveInitState, so until that reports true this returns and a
        // later receiveSetVersion or receiveInitState call retries.
        if (!initState)
            return;

        //防止重复初始化
        if (isInit)
            return;

        // Set before any binding so that the later calls from receiveSetVersion and
        // receiveInitState return at the guard above.
        isInit = true;

        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getAdvType(), getArg()));

        //设置预加载状态
        setPreLoadState(1);

        // nativeManager is only assigned here, so showAdv checks isInit before using it and
        // onDisposeModule checks it for null.
        nativeManager = ULAdvXToutiao.getNativeManager();
        ULAdvINativeItemProvider provider = nativeManager.getProviderByParam(getArg());
        //当前没有同名位置的,才添加位置
        if (provider == null) {
            // The factory builds a new ULAdvXToutiaoNativeItem for each request; it is bound only
            // when no provider exists for this arg, so objects sharing an arg reuse the first one.
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {

                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String params, ULAdvINativeItemCallBack callBack) {

                    return new ULAdvXToutiaoNativeItem(activity, params, callBack);
                }
            });
        }
    }

    @Override
    protected void closeNativeAdv(JsonValue jsonValue) {
        setNativeShowState(false);
        setOpened(false);
        JsonObject feedObject = jsonValue.asObject();
        // A missing advId becomes "", and when no response is bound the close event carries an
        // empty title.
        String advId = ULTool.GetJsonVal(feedObject, "advId", "");
        ULAdvNativeResponseDataItem responseDataItem = nativeManager.pollBindResponse(advId);
        JsonObject result = new JsonObject();
        if (responseDataItem == null) {
            result.set("title", "");
        } else {
            TTNativeAd nativeAd = (TTNativeAd) responseDataItem.getResponse();
            String title = getTitle(nativeAd);
            result.set("title", title);
        }
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), result, getShowData());
    }

    @Override
    protected void clickNativeAdv(JsonValue jsonValue) {
        JsonObject feedObject = jsonValue.asObject();
        String advId = ULTool.GetJsonVal(feedObject, "advId", "");

        String tag = ULTool.GetJsonVal(feedObject, "tag", "");
        // Fills the tag only for an empty tag and an integer advId: with advId "3" and showAdv
        // having stored tag "banner", the click carries "banner", while an advId never shown gets
        // "".
        if ("".equals(tag) && ULTool.isInteger(advId)) {
            String tagVal = tagMap.get(advId);
            feedObject.add("tag", tagVal != null ? tagVal : "");
        }
        ULAdvNativeResponseDataItem responseDataItem = nativeManager.pollBindResponse(advId);
        if (responseDataItem == null) {
            return;
        }

        //通知click事件
        responseDataItem.onClick();

        // The title is read here, before unBindResponseAll and pollUsingItem run below.
        TTNativeAd nativeAd = (TTNativeAd) responseDataItem.getResponse();
        String title = getTitle(nativeAd);

        //发送点击事件
        ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", new JsonObject().set("title", title), feedObject);

        // These run only after the click event is sent and only when a response was found for this
        // advId.
        nativeManager.unBindResponseAll(responseDataItem);
        nativeManager.pollUsingItem(advId);
    }

    @Override
    protected void loadAdv() {
    }

    private String getAdSource(TTNativeAd nativeAd){
        String source = nativeAd.getSource();
        if (source ==null){
            source = "";
        }
        return source;
    }

    /**
     * Tries the icon first and then only the first entry of the image list, so an invalid first
     * image yields "" even when later images are valid; a null ad also yields "".
     */
    protected String getUrl(TTNativeAd nativeAd){
        if (nativeAd==null){
            return "";
        }
        String url = "";
        TTImage image = nativeAd.getIcon();
        if (image != null && image.isValid()) {
            url = image.getImageUrl();
        }

        //获得预览图
        if (url == null || "".equals(url)) {
            List<TTImage> imageList = nativeAd.getImageList();
            if (imageList != null && imageList.size() > 0) {
                TTImage img = imageList.get(0);
                if (img != null && img.isValid()) {
                    url = img.getImageUrl();
                }
            }
        }
        if (url==null){
            url="";
        }
        return url;
    }

    /**
     * Unlike getUrl, this and getDesc call the ad directly and expect it to be non-null.
     */
    protected String getTitle(TTNativeAd nativeAd){
        String title = nativeAd.getTitle();
        if (title == null || "".equals(title)) {
            title = DEFAULT_TITLE;
        }
        return title;
    }

    /**
     * Returns the fixed text whatever the ad holds.
     */
    protected String getTargetTitle(TTNativeAd nativeAd){
        return DEFAULT_TARGET_TITLE;
    }

    protected String getDesc(TTNativeAd nativeAd){
        String desc = nativeAd.getDescription();
        if (desc == null || "".equals(desc)) {
            desc = DEFAULT_DESC;
        }
        return desc;
    }


    @Override
    public void showAdv(JsonObject jsonObject) {
        // Without initialisation nativeManager may be null, so the request is reported as failed
        // and skipped.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(jsonObject, "广告对象还未创建，初始化还未完成,无法展示广告");
            return;
        }

        String advId = ULTool.GetJsonVal(jsonObject, "advId", "");
        String tag = ULTool.GetJsonVal(jsonObject, "tag", "");
        // Stored before loading so that a click arriving without a tag can recover it.
        tagMap.put(advId, tag);

        //保存展示数据
        setShowData(jsonObject);

        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getAdvType(), getArg()));

        // The activity is passed as is, even when it is null.
        final Activity act = NorroViaManager.getGameActivity();

        //开始加载广告
        nativeManager.getAdvItem(act, getArg(), jsonObject, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject json, String params, ULAdvNativeResponseDataItem responseItem) {

                ULLog.i(TAG, "onLoadSuccess:" + params);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadSuccess", getAdvType(), params));

                // The show and success events are sent while opened is true, then opened drops to
                // false and a close is reported at once. Native show state stays true until
                // closeNativeAdv.
                setOpened(true);
                setNativeShowState(true);

                TTNativeAd nativeAd = (TTNativeAd) responseItem.getResponse();
                JsonObject nativeResult = new JsonObject();
                nativeResult.set("title", getTitle(nativeAd));
                nativeResult.set("desc", getDesc(nativeAd));
                nativeResult.set("url", getUrl(nativeAd));
                nativeResult.set("targetTitle", getTargetTitle(nativeAd));
                nativeResult.set("adSource", getAdSource(nativeAd));
                setNativeData(nativeResult);

                //发送通知
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", nativeResult, getShowData());


                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), nativeResult, json);

                //测试模块回调
                if (ULTool.GetJsonValBoolean(json, "isModuleCheck", false)) {
                    dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", nativeResult.toString());
                    return;
                }
                //广告展示结果
                ULAdvManager.responseOpenNativeAdvResult(json, getAdvType(), 1, "加载原生广告数据成功", nativeResult);
            }

            @Override
            public void onLoadFailed(JsonObject json, String params, String errMsg) {
                ULLog.e(TAG, "onLoadFailed: param = " + params + "; errMsg = " + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getAdvType(), params, errMsg));
                // A failed load only reports a skip and leaves opened and show state as they were.
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errMsg, json);
            }
        });

    }


    /**
     * Left empty; closing runs through closeNativeAdv.
     */
    @Override
    public void closeAdv(JsonValue jsonValue) {

    }

    @Override
    public void onInitModule() {

    }


    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public String onJsonAPI(String api) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public void onDisposeModule() {

        // nativeManager is null when initAdv never passed its guards, so there is nothing to
        // dispose.
        if (nativeManager != null) {
            ULAdvINativeObjectItem nativeObjectItem = nativeManager.getObjectItemByParam(getArg());
            if (nativeObjectItem != null) nativeObjectItem.onDispose();
        }

    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    protected void receiveSetVersion() {

        // Retries initialisation; the guards in initAdv return early when the activity is missing,
        // the state is off or it already ran.
        initAdv();
    }

    @Override
    public void receiveInitState(boolean state) {
        //先获取初始化状态
        this.initState = state;
        // A false state is still stored, so later initAdv calls stop at the initState guard.
        if (state) {
            initAdv();
        }
    }


}
