/*
 * Represents a key press sent during remote control, stored by key name. show resolves the name to
 * an AndroidKeyCode and returns a localized label for eleven common keys, falling back to the
 * constant's name for any other key. expr writes the raw key name.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.AndroidKeyCode;

/**
 * 远程控制按键
 */
public class RemoteActionKey extends TestAction {
	private String keyName;
	
	public String getKeyName() {
		return keyName;
	}
	
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	@Override
	public String show() {
		// The name must resolve to a key code, because switching on a null enum throws
		// NullPointerException, and the default branch also calls name() on it.
		switch(getAndroidKeyCode()){
		case KEYCODE_BACK :
			return ResBundleHandler.getInternationalString("coordemulator.button.back");
		case KEYCODE_ENTER :
			return ResBundleHandler.getInternationalString("coordemulatorcontroller.menuitems6");
		case KEYCODE_MENU :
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
		case KEYCODE_DPAD_CENTER:
			return ResBundleHandler.getInternationalString("menu.dpad.key.center");
		case KEYCODE_VOLUME_UP:
			return ResBundleHandler.getInternationalString("menu.volumn.up");
		case KEYCODE_VOLUME_DOWN:
			return ResBundleHandler.getInternationalString("menu.volumn.down");
		default :
			return getAndroidKeyCode().name();
		}
	}

	/**
	 * Looked up from keyName on every call rather than cached, so a later setKeyName changes what
	 * show returns.
	 */
	public AndroidKeyCode getAndroidKeyCode() {
		return AndroidKeyCode.getKeyCodeByName(this.getKeyName());
	}

	@Override
	public String expr() {
		String str = "[action/%s][rule/%s][des/%s][keycode/%s]";
		// The keycode field holds keyName exactly as it was set, not a resolved value.
		str = String.format(str,this.action.getAction(),this.rule.getRule(),this.getDescribe()==null?"":this.getDescribe(),this.keyName);
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	public ActionType getActionType() {
		return ActionType.remote_key;
	}

}
