package cn.norrovia.module.sdk;

import android.app.Activity;
import android.text.TextUtils;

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

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.HashMap;
import java.util.List;

public class ULAdvXiaomiNativeBase extends ULAdvNativeObjectBase {


    private static final String TAG = ULAdvXiaomiNativeBase.class.getSimpleName();
    private ULAdvNativeManager nativeManager;

    private static final String DEFAULT_TITLE = "广告";
    private static final String DEFAULT_TARGET_TITLE = "查看广告";
    private static final String DEFAULT_DESC = "哇!这个实在太棒啦!";

    private HashMap<String,String> tagMap=new HashMap<>();

    public ULAdvXiaomiNativeBase(String key, String type, String arg) {
        super(key, type, arg);
        setStatisticsAdvertiser("ULXiaomiNativeAdv");
    }


    @Override
    public String getMainClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }



    // 关闭原生广告
    @Override
    protected void closeNativeAdv(JsonValue data){
        setNativeShowState(false);
        setOpened(false);
        String advId=ULTool.GetJsonVal(data.asObject(),"advId","");
        ULAdvNativeResponseDataItem dataItem=nativeManager.pollBindResponse(advId);
        JsonObject moreData=new JsonObject();
        if(dataItem==null){
            moreData.set("title", "");
        }else{
            moreData.set("title", getTitle((MMFeedAd)dataItem.getResponse()));
        }
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), moreData, getShowData());
    }


    // 点击原生广告
    @Override
    protected void clickNativeAdv(JsonValue data){
        JsonObject nativeItem = data.asObject();
        String advId = ULTool.GetJsonVal(nativeItem,"advId", "");
        // 未带 tag 时，补上展示时记录的 tag
        if ("".equals(ULTool.GetJsonVal(nativeItem, "tag", "")) && ULTool.isInteger(advId)){
            String tag = tagMap.get(advId);
            nativeItem.add("tag", tag != null ? tag : "");
        }
        ULAdvNativeResponseDataItem dataItem = nativeManager.pollBindResponse(advId);
        if (dataItem != null){
            dataItem.onClick();
            MMFeedAd feedAd = (MMFeedAd) dataItem.getResponse();
            ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(),
                    "点击", new JsonObject().set("title", getTitle(feedAd)), nativeItem);
            nativeManager.unBindResponseAll(dataItem);
            nativeManager.pollUsingItem(advId);
        }
    }


    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        if (nativeManager != null) {
            ULAdvINativeObjectItem item = nativeManager.getObjectItemByParam(getArg());
            if (item != null) {
                item.onDispose();
            }
        }
    }

    @Override
    public String onJsonAPI(String methodName) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonString) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject retInfo) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue data) {}

    @Override
    protected void initAdv() {
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        isInit = true;
        ULAdvRecord record = ULAdvRecord.getInstance();
        record.upDateAdvRecord(
                record.getRecordFormat(TAG, "initAdv", getAdvType(), getArg()));
        setPreLoadState(1);
        nativeManager = ULAdvXiaomi.getNativeManager();
        if (nativeManager.getProviderByParam(getArg()) == null){
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack) {
                    return new ULAdvXiaomiNativeItem(activity, param, callBack);
                }
            });
        }

    }

    @Override
    protected void loadAdv() {

    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }


    @Override
    public void showAdv(JsonObject jsonObject) {
        if (!isInit) {
            String errMsg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, errMsg);
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", errMsg);
            advSkip(jsonObject, errMsg);
            return;
        }
        String advId=ULTool.GetJsonVal(jsonObject,"advId","");
        String tag=ULTool.GetJsonVal(jsonObject,"tag","");
        tagMap.put(advId,tag);
        setShowData(jsonObject);
        ULAdvRecord record=ULAdvRecord.getInstance();
        record.upDateAdvRecord(
                record.getRecordFormat(TAG, "showAdv", getAdvType(), getArg()));
        final Activity activity=NorroViaManager.getGameActivity();
        nativeManager.getAdvItem(activity, getArg(), jsonObject, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject showData, String param, ULAdvNativeResponseDataItem dataItem) {
                ULLog.i(TAG, "onLoadSuccess:" + param);
                ULAdvRecord record=ULAdvRecord.getInstance();
                record.upDateAdvRecord(record.getRecordFormat(TAG,"showAdv","onLoadSuccess",
                        getAdvType(),param));
                setOpened(true);
                setNativeShowState(true);
                MMFeedAd mmFeedAd=(MMFeedAd)dataItem.getResponse();
                JsonObject moreData=new JsonObject();
                moreData.set("title",getTitle(mmFeedAd));
                moreData.set("desc",getDesc(mmFeedAd));
                moreData.set("url",getUrl(mmFeedAd));
                moreData.set("targetTitle",getTargetTitle(mmFeedAd));
                moreData.set("adSource",getAdSource(mmFeedAd));
                setNativeData(moreData);
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", showData);
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", moreData, getShowData());
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), moreData, showData);
                if (ULTool.GetJsonValBoolean(showData, "isModuleCheck", false)) {
                    dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", moreData.toString());
                    return;
                }
                ULAdvManager.responseOpenNativeAdvResult(showData, getAdvType(), 1,
                        "加载原生广告数据成功", moreData);
            }

            @Override
            public void onLoadFailed(JsonObject showData, String param, String errMsg) {
                ULLog.e(TAG, "onLoadFailed: param = " + param + "; errMsg = " + errMsg);
                ULAdvRecord record=ULAdvRecord.getInstance();
                record.upDateAdvRecord(record.getRecordFormat(TAG, "showAdv","onLoadFailed",
                        getAdvType(),param, errMsg));
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errMsg, showData);
            }
        });
    }

    @Override
    public void receiveInitState(boolean state) {
        initState = state;
        if (state) {
            initAdv();
        }
    }


    protected String getUrl(MMFeedAd mmFeedAd){
        if (mmFeedAd == null) {
            return "";
        }
        MMAdImage image = null;
        List<MMAdImage> imageList = mmFeedAd.getImageList();
        String path = "";
        if (imageList != null && imageList.size() > 0) {
            image = imageList.get(0);
            if (image != null) {
                path = image.getUrl();
            }
        }
        if (TextUtils.isEmpty(path)) {
            image = mmFeedAd.getIcon();
            if (image != null) {
                path = image.getUrl();
            }
        }
        if (path == null) {
            path = "";
        }
        return path;
    }

    protected String getTitle(MMFeedAd mmFeedAd) {
        String title = mmFeedAd.getTitle();
        if (title == null || "".equals(title)) {
            title = DEFAULT_TITLE;
        }
        return title;
    }

    protected String getTargetTitle(MMFeedAd response) {
        return DEFAULT_TARGET_TITLE;
    }

    protected String getDesc(MMFeedAd response) {
        String desc = response.getDescription();
        if (desc == null || "".equals(desc)) {
            desc = DEFAULT_DESC;
        }
        return desc;
    }

    private String getAdSource(MMFeedAd response) {
        return "";
    }

}
