/*
 * Represents a step that presses a virtual or function key, identified by keyName. The name is
 * resolved to an AndroidKeyCode through getKeyCodeByName to pick a localized list label and to
 * supply the numeric key code. expr() writes the raw name into the script instead. There is no
 * view node, so getComponentExpr() returns null.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.AndroidKeyCode;

/**
 * App下显示/按下虚拟按键或功能按键
 *
 */
public class TestActionInputkey extends TestAction {
	private String keyName;

	/**
	 * 显示于列表中的执行命令
	 */
	public String show() {
		// Common navigation, menu, D-pad and volume keys map to localized labels. Any other key
		// shows its enum constant name.
		switch (getAndroidKeyCode()) {
		case KEYCODE_BACK:
			return ResBundleHandler.getInternationalString("coordemulator.button.back");
		case KEYCODE_ENTER:
			return ResBundleHandler.getInternationalString("coordemulatorcontroller.menuitems6");
		case KEYCODE_MENU:
			return ResBundleHandler.getInternationalString("coordemulator.button.menu");
		case KEYCODE_HOME:
			return ResBundleHandler.getInternationalString("menu.key.home");
		case KEYCODE_DPAD_UP:
			return ResBundleHandler.getInternationalString("menu.dpad.key.up");
		case KEYCODE_DPAD_DOWN:
			return ResBundleHandler.getInternationalString("menu.dpad.key.down");
		case KEYCODE_DPAD_LEFT:
			return ResBundleHandler.getInternationalString("menu.dpad.key.left");
		case KEYCODE_DPAD_RIGHT:
			return ResBundleHandler.getInternationalString("menu.dpad.key.right");
			//确定键
		case KEYCODE_DPAD_CENTER:
			return ResBundleHandler.getInternationalString("menu.dpad.key.center");
			//上下音量
		case KEYCODE_VOLUME_UP:
			return ResBundleHandler.getInternationalString("menu.volumn.up");
		case KEYCODE_VOLUME_DOWN:
			return ResBundleHandler.getInternationalString("menu.volumn.down");
		default:
			return getAndroidKeyCode().name();
		}
	}
	
	public AndroidKeyCode getAndroidKeyCode(){
		return AndroidKeyCode.getKeyCodeByName(getKeyName());
	}

	/**
	 * 步骤在脚本中的格式
	 */
	public String expr() {
		// The keycode slot holds the key name exactly as set, not the numeric value returned by
		// getKeyCode().
		String str = "[action/%s][rule/%s][keycode/%s][disable/%s]";
		str = String.format(str,
				action.getAction(),
				rule.getRule(),
				getKeyName(),
				isDisable());
		return str;
	}
	/**
	 * 读取组件信息
	 */
	public String getComponentExpr() {
		return null;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	public ActionType getActionType() {
		return ActionType.inputkey;
	}

	/**
	 * 调用此函数返回对应的COMMAND keycode
	 * @return
	 */
	public int getKeyCode(){
		// Resolves the name again on each call and returns the code carried by the matching
		// AndroidKeyCode constant.
		return AndroidKeyCode.getKeyCodeByName(getKeyName()).getKeyCode();
	}
}
