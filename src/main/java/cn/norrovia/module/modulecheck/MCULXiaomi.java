/*
 * Supplies Xiaomi pay values to the pay-check base: the display label, the open and callback event
 * names and the config key for channel pay info, while the setup and UI hooks are empty.
 */
package cn.norrovia.module.modulecheck;

public class MCULXiaomi extends MCULPayBase {

	@Override
	public String getModuleNameDesc() {
		return "小米支付:";
	}

	@Override
	public String getOpenPayEventName() {
		return "eventOpenXiaomiPay";
	}

	@Override
	public void initData() {

	}
	@Override
	public String getChannelPayInfoObjKey() {
		return "o_sdk_pay_xiaomi_pay_info";
	}

	@Override
	public String getCallBackEventName() {
		return "eventOpenXiaomiPayCallBack";
	}

	@Override
	public void updateUi() {

	}
}
