/*
 * Holds the properties of one UI element taken from an inspected tree, covering both web elements
 * and native elements. The nested Factory is the only code here that fills it from a tree node. It
 * reads the "webelement" attribute first, and that flag decides which set of attributes is copied.
 * Most string getters hand back an empty string in place of null or empty, so callers can
 * concatenate and compare without null checks.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.uiautomator.tree.BasicTreeNode;
import com.testin.itestin.uiautomator.tree.UiNode;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TestViewNode {

    static Logger log = Logger.getLogger(TestViewNode.class);

    /**
     * Builds view nodes from BasicTreeNode instances; a node is only read when it is a UiNode.
     */
    public static final class Factory {
        public static TestViewNode getInstance(BasicTreeNode treeNode) {
            // A null node or any node that is not a UiNode yields null, not an empty view node.
            if (treeNode == null || !(treeNode instanceof UiNode)) {
                return null;
            }
            TestViewNode viewNode = new TestViewNode();
            UiNode node = (UiNode)treeNode;
            // If reading the flag throws, the error is logged and isWebElement keeps its default
            // of false, so the node is then read as a native element.
            try {
                viewNode.setWebElement(Boolean.parseBoolean(node.getAttribute("webelement")));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            // Web and native branches read different attribute names, for example locationX and
            // locationY only for web and position and checked only for native.
            if (viewNode.isWebElement()) {
                // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                // attribute, and nothing here catches it, so the exception leaves getInstance.
                viewNode.setLocationX(Integer.parseInt(node.getAttribute("locationX")));
                viewNode.setLocationY(Integer.parseInt(node.getAttribute("locationY")));
                viewNode.setXpath(node.getAttribute("xpath"));
                viewNode.setId(node.getAttribute("id"));
                viewNode.setName(node.getAttribute("name"));
                viewNode.setTagName(node.getAttribute("tag"));
                viewNode.setIndex(node.getAttribute("index"));
                viewNode.setText(node.getAttribute("text"));
                viewNode.setClazz(node.getAttribute("class"));
                viewNode.setCheckable(Boolean.parseBoolean(node.getAttribute("checkable")));
                viewNode.setBounds(node.getAttribute("bounds"));
                viewNode.setEditable(Boolean.parseBoolean(node.getAttribute("editable")));
                viewNode.setTextUnique(Boolean.parseBoolean(node.getAttribute("textunique")));
            } else {
                viewNode.setClazz(node.getAttribute("class"));
                viewNode.setIndex(node.getAttribute("index"));
                // For native elements the id is filled from the "name" attribute, not from "id".
                viewNode.setId(node.getAttribute("name"));
                viewNode.setText(node.getAttribute("text"));
                viewNode.setCheckable(Boolean.parseBoolean(node.getAttribute("checkable")));
                viewNode.setChecked(Boolean.parseBoolean(node.getAttribute("checked")));
                viewNode.setPassword(Boolean.parseBoolean(node.getAttribute("password")));
                viewNode.setSelected(Boolean.parseBoolean(node.getAttribute("selected")));
                viewNode.setEditable(Boolean.parseBoolean(node.getAttribute("editable")));
                viewNode.setBounds(node.getAttribute("bounds"));
                viewNode.setXpath(node.getAttribute("xpath"));
                // Unlike apptype and zindex below, position is required: a missing value throws
                // out of getInstance.
                viewNode.setPosition(Integer.parseInt(node.getAttribute("position")));
                // apptype and zindex are optional: a null attribute leaves the default, and any
                // other failure is logged and skipped.
                try {
                    String apptype = node.getAttribute("apptype");
                    if (apptype != null)
                        viewNode.setApptype(apptype);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
                try {
                    String zindex = node.getAttribute("zindex");
                    // For example zindex "3" gives 3, while an absent zindex leaves the field at
                    // 0.
                    if (zindex != null)
                        viewNode.setZindex(Integer.parseInt(zindex));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
            return viewNode;
        }
    }

    private String clazz;

    private String index;

    private String id;

    private String text;

    private boolean checkable;

    private boolean checked;

    private boolean password;

    private boolean selected;

    private boolean editable;

    private String bounds;

    private int position;

    private String xpath;

    /**
     * Left null when the attribute is absent, so getApptype falls back to the native control type.
     */
    private String apptype;    //control type

    private int zindex;
    
    /**
     * Set only by the factory from the "webelement" attribute and defaults to false.
     */
    private boolean isWebElement = false;
    private int locationX= 0;
    private int locationY= 0;
    /**
     * The factory never fills top, left, width and height; they stay 0 unless the setters are
     * called.
     */
    private int top= 0;
    private int left= 0;
    private int width= 0;
    private int height= 0;
    private String name;
    private String tagName;
    private boolean isTextUnique = false;

    /**
     * Null and empty both come back as "", the same rule the other string getters follow.
     */
    public String getClazz() {
        if(StringUtils.isEmpty(this.clazz)) {
            return "";
        }
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getIndex() {
        if(StringUtils.isEmpty(this.index)) {
            return "";
        }
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getId() {
        if(StringUtils.isEmpty(this.id)) {
            return "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        if(StringUtils.isEmpty(this.text)) {
            return "";
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() { return editable; }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getBounds() {
        if(StringUtils.isEmpty(this.bounds)) {
            return "";
        }
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getXpath() {
        if(StringUtils.isEmpty(this.xpath)) {
            return "";
        }
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    /**
     * Returns ControlType.NATIVE's string for a null or empty value, so callers always get a type
     * name.
     */
    public String getApptype() {
        if(StringUtils.isEmpty(this.apptype)) {
            return ControlType.NATIVE.getString();
        }
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public int getZindex() {
        return zindex;
    }

    public void setZindex(int zindex) {
        this.zindex = zindex;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTagName() {
        if(StringUtils.isEmpty(this.tagName)) {
            return "";
        }
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getName() {
        if(StringUtils.isEmpty(this.name)) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The factory reads this only from web nodes' "textunique" attribute.
     */
    public boolean isTextUnique() {
        return isTextUnique;
    }

    public void setTextUnique(boolean isTextUnique) {
        this.isTextUnique = isTextUnique;
    }

	public boolean isWebElement() {
		return isWebElement;
	}

	public void setWebElement(boolean isWebElement) {
		this.isWebElement = isWebElement;
	}
}
