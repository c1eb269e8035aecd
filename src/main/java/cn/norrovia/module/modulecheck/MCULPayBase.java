package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

/**
 * 支付模块检查面板：覆盖在游戏 activity 上，每个计费点一个按钮，显示支付结果
 */
public abstract class MCULPayBase extends ULModuleBase {
    protected TextView resultView;

    public abstract String getModuleNameDesc();

    public abstract String getOpenPayEventName();

    public abstract void initData();

    public abstract String getChannelPayInfoObjKey();

    public abstract String getCallBackEventName();

    public abstract void updateUi();

    @Override
    public void onInitModule() {
        ULEvent.EventCallBack resultCallBack = new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                if (resultView != null) {
                    resultView.setText(String.valueOf(event.data));
                    updateUi();
                }
            }
        };
        ULEventDispatcher.getInstance().addEventListener(getCallBackEventName(), 0, resultCallBack);
        ULEventDispatcher.getInstance().addEventListener("/c/payResult", 0, resultCallBack);
        ULEventDispatcher.getInstance().addEventListener("eventSetVersion", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                showPanel(NorroViaManager.getGameActivity());
            }
        });
    }

    private void showPanel(Activity activity) {
        if (activity == null || resultView != null) {
            return;
        }
        initData();
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(getModuleNameDesc());
        panel.addView(titleView);
        JsonObject payInfo = ULModuleBaseSdk.getPayInfoObj(getChannelPayInfoObjKey());
        if (payInfo != null) {
            for (final String payId : payInfo.names()) {
                Button button = new Button(activity);
                button.setText(payId);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ULEventDispatcher.getInstance().dispatchEventWith(getOpenPayEventName(),
                                new JsonObject().add("payId", payId).add("userData", "moduleCheck").add("isModuleCheck", true));
                    }
                });
                panel.addView(button);
            }
        }
        resultView = new TextView(activity);
        panel.addView(resultView);
        activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDisposeModule() {
        resultView = null;
    }

    @Override
    public String onJsonRpcCall(String strJsonData) {
        return null;
    }

    @Override
    public String onJsonAPI(String strJsonData) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonClientChannelInfo) {
        return null;
    }
}
