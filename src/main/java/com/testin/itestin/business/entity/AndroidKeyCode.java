/*
 * Maps Android key event codes to enum constants and offers three lookups: by constant name, by a
 * keyboard key label, and by numeric code. Every lookup falls back to KEYCODE_UNKNOWN (0) instead
 * of returning null.
 */
package com.testin.itestin.business.entity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public enum AndroidKeyCode {
    KEYCODE_DPAD_UP (19),
    KEYCODE_DPAD_DOWN (20),
    KEYCODE_DPAD_LEFT (21),
    KEYCODE_DPAD_RIGHT (22),
    KEYCODE_DPAD_CENTER (23),
    KEYCODE_VOLUME_UP (24),
    KEYCODE_VOLUME_DOWN (25),
    KEYCODE_HOME(3),
    KEYCODE_BACK(4),
    KEYCODE_MENU(82),
    KEYCODE_ENTER(66),
    KEYCODE_UNKNOWN(0),
    KEYCODE_0(7),
    KEYCODE_1(8),
    KEYCODE_2(9),
    KEYCODE_3(10),
    KEYCODE_4(11),
    KEYCODE_5(12),
    KEYCODE_6(13),
    KEYCODE_7(14),
    KEYCODE_8(15),
    KEYCODE_9(16);

    /**
     * Label table filled once in the static block; only Enter, the four arrows, the digits and
     * their Numpad forms are present, so labels such as "Home" resolve to KEYCODE_UNKNOWN.
     */
    private static Map<String, AndroidKeyCode> keyMap = new HashMap<>();
    private int code = 0;

    static {
        keyMap.put("Enter", AndroidKeyCode.KEYCODE_ENTER);
        keyMap.put("Left", AndroidKeyCode.KEYCODE_DPAD_LEFT);
        keyMap.put("Up", AndroidKeyCode.KEYCODE_DPAD_UP);
        keyMap.put("Right", AndroidKeyCode.KEYCODE_DPAD_RIGHT);
        keyMap.put("Down", AndroidKeyCode.KEYCODE_DPAD_DOWN);
        keyMap.put("0", AndroidKeyCode.KEYCODE_0);
        keyMap.put("1", AndroidKeyCode.KEYCODE_1);
        keyMap.put("2", AndroidKeyCode.KEYCODE_2);
        keyMap.put("3", AndroidKeyCode.KEYCODE_3);
        keyMap.put("4", AndroidKeyCode.KEYCODE_4);
        keyMap.put("5", AndroidKeyCode.KEYCODE_5);
        keyMap.put("6", AndroidKeyCode.KEYCODE_6);
        keyMap.put("7", AndroidKeyCode.KEYCODE_7);
        keyMap.put("8", AndroidKeyCode.KEYCODE_8);
        keyMap.put("9", AndroidKeyCode.KEYCODE_9);
        // Numpad labels share the constants of the plain digits, e.g. "Numpad 3" and "3" both give
        // KEYCODE_3 with code 10.
        keyMap.put("Numpad 0", AndroidKeyCode.KEYCODE_0);
        keyMap.put("Numpad 1", AndroidKeyCode.KEYCODE_1);
        keyMap.put("Numpad 2", AndroidKeyCode.KEYCODE_2);
        keyMap.put("Numpad 3", AndroidKeyCode.KEYCODE_3);
        keyMap.put("Numpad 4", AndroidKeyCode.KEYCODE_4);
        keyMap.put("Numpad 5", AndroidKeyCode.KEYCODE_5);
        keyMap.put("Numpad 6", AndroidKeyCode.KEYCODE_6);
        keyMap.put("Numpad 7", AndroidKeyCode.KEYCODE_7);
        keyMap.put("Numpad 8", AndroidKeyCode.KEYCODE_8);
        keyMap.put("Numpad 9", AndroidKeyCode.KEYCODE_9);
    }

    AndroidKeyCode(int myCode) {
        this.code = myCode;
    }

    public int getKeyCode() {
        return code;
    }
    
    /**
     * Matches the exact constant name, case-sensitive: "KEYCODE_BACK" gives code 4, "back" gives
     * KEYCODE_UNKNOWN.
     */
    public static AndroidKeyCode getKeyCodeByName(String name)
    {
    	for(AndroidKeyCode key : AndroidKeyCode.values())
        {
            if(key.name().equals(name))
            	return key;
        }
    	
    	return AndroidKeyCode.KEYCODE_UNKNOWN;
    }

    /**
     * Null or empty labels return KEYCODE_UNKNOWN before the map is consulted.
     */
    public static AndroidKeyCode getKeycodeByKeycode(String keyCode)
    {
        if (StringUtils.isEmpty(keyCode))
            return AndroidKeyCode.KEYCODE_UNKNOWN;

        if (keyMap.containsKey(keyCode))
            return keyMap.get(keyCode);
        else
            return AndroidKeyCode.KEYCODE_UNKNOWN;
    }


    /**
     * Linear search over the constants; 66 returns KEYCODE_ENTER, and an id with no constant, or
     * 0, returns KEYCODE_UNKNOWN.
     */
    public static AndroidKeyCode getKeyCodeById(int id) {
        for (AndroidKeyCode key : AndroidKeyCode.values()) {
            if (key.getKeyCode() == id) {
                return key;
            }
        }
        return AndroidKeyCode.KEYCODE_UNKNOWN;
    }
}
