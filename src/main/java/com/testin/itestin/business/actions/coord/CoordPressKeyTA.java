/*
 * Represents one press-key step of a coordinate script, holding an integer key code and the
 * inherited disable flag. The step is built either from a script fragment, which the String
 * constructor parses into key code and disable flag, or directly from a key code. expr() writes
 * the fragment back out, and toString() returns the same text. show() maps the code through
 * AndroidKeyCode to a localized label, and getText() puts a fixed prefix in front of that label
 * for display.
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.AndroidKeyCode;

import org.apache.log4j.Logger;

public class CoordPressKeyTA extends TestAction {

    static Logger log = Logger.getLogger(CoordPressKeyTA.class);
    private String actionName = ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.press");
    private String action = ActionType.press.getAction();
    /**
     * -1 marks that no key was parsed; it stays so when the String constructor's text does not
     * start with a number.
     */
    private int keycode = -1;

    public CoordPressKeyTA(String data){

        // Splitting on "[" separates the key code from the bracketed flag, e.g. "4[disable/true]"
        // gives "4" and "disable/true]".
        String[] temp = data.trim().split("\\[");
        int index = -1;
        if(temp.length > 1){
            index = temp[1].indexOf("/");
        }
        if(StepUtils.isNumber(temp[0])) {
            try{
                setKeycode(Integer.parseInt(temp[0]));
                if(index==-1){
                    setDisable(false);
                }else{
                    // The flag text runs from after the "/" to before the closing bracket: in
                    // "disable/true]" the "/" is at index 7, so substring(8, 12) yields "true".
                    // Any text other than "true", ignoring case, gives false.
                    setDisable(Boolean.valueOf(temp[1].substring(index+1, temp[1].length()-1)));
                }
            } catch (Exception e) {
                // A parse failure is only logged, leaving the key code and flag as they were.
                log.info(e.getMessage(), e);
            }
        }
    }

    public CoordPressKeyTA(int keycode){
        setKeycode(keycode);
    }

    @Override
    public String show() {
        // The key code is turned into an AndroidKeyCode constant first; keys without a dedicated
        // label fall to the default branch.
        switch(getAndroidKeyCode()){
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
            case KEYCODE_DPAD_CENTER:
                return ResBundleHandler.getInternationalString("menu.dpad.key.center");
            case KEYCODE_VOLUME_UP:
                return ResBundleHandler.getInternationalString("menu.volumn.up");
            case KEYCODE_VOLUME_DOWN:
                return ResBundleHandler.getInternationalString("menu.volumn.down");
            case KEYCODE_0:
                // Digit keys share one label with the digit appended, so KEYCODE_7 shows the
                // "menu.key.num" text followed by 7.
                return ResBundleHandler.getInternationalString("menu.key.num") + 0;
            case KEYCODE_1:
                return ResBundleHandler.getInternationalString("menu.key.num") + 1;
            case KEYCODE_2:
                return ResBundleHandler.getInternationalString("menu.key.num") + 2;
            case KEYCODE_3:
                return ResBundleHandler.getInternationalString("menu.key.num") + 3;
            case KEYCODE_4:
                return ResBundleHandler.getInternationalString("menu.key.num") + 4;
            case KEYCODE_5:
                return ResBundleHandler.getInternationalString("menu.key.num") + 5;
            case KEYCODE_6:
                return ResBundleHandler.getInternationalString("menu.key.num") + 6;
            case KEYCODE_7:
                return ResBundleHandler.getInternationalString("menu.key.num") + 7;
            case KEYCODE_8:
                return ResBundleHandler.getInternationalString("menu.key.num") + 8;
            case KEYCODE_9:
                return ResBundleHandler.getInternationalString("menu.key.num") + 9;
            default:
                // Keys with no dedicated label show the enum constant's own name.
                return getAndroidKeyCode().name();
        }
    }

    @Override
    public String getText() {
        return "press key " + show();
    }

    @Override
    public String expr() {
        // With keycode 4 and disable false this gives the action string followed by
        // ":4[disable/false]". The part after the colon has the form the String constructor
        // parses.
        return String.format("%s:%s[disable/%s]", getAction(), getKeycode(), isDisable());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    public String getAction() {
        return action;
    }

    public ActionType getActionType() {return ActionType.press;}

    public int getKeycode() {
        return keycode;
    }

    public AndroidKeyCode getAndroidKeyCode(){
        return AndroidKeyCode.getKeyCodeById(getKeycode());
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    public static boolean isKeyPress(String scriptLine){
        if(scriptLine==null){
            return false;
        }else if(scriptLine.startsWith(ActionType.press.getAction()+":")){
            return true;
        }else{
            return false;
        }
    }

    public String toString() {
        return expr();
    }
}
