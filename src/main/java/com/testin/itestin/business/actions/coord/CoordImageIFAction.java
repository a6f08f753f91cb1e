package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import org.apache.commons.lang.StringUtils;

/**
 * Used for IF script, judge whether an image is displayed on screen.
 * <p>
 *	<i>Function</i>: ifact:[[[rotation],[exist],[startPointX,startPointY], [endPointX,endPointY], [originalScreenWidth, originalScreenHeight], [name], [smallImgId], [range], [sembalance], [timeout], [needScroll], [disable]]] <br>
 *	<i>example</i>: ifact:[[[0],[true],[198.88409605200338,826.8105485232065],[311.11590394799644,968.5039383961118],[768,1024],["abc"],["a6087f48-6352-4f63-8a86-3983a96e2202.png"],["70,40"],["90"],["30000"],["false"],[false]]] <br>
 *	0 Screen rotation, a value from 0 to 3. <br>
 *	1 True means the image should exist; false means it should not exist. <br>
 *	2-3 Start image location and end image location. <br>
 *	4 The size of screen resolution. <br>
 *	5 The name of image <br>
 *	6 The id of small image. If missing, the image name with ".png" is used. <br>
 *	7 Matching range <br>
 *	8 Similarity. It is a threshold value of similarity. That means system thinks 2 images are same above tha value. 
 *	9 Match timeout. Defaults to 30000 when empty or missing. 
 *	10 Boolean value. Whether to scroll while searching for the image. 
 *	11 Boolean value. Whether the action is disabled. 
 */
public class CoordImageIFAction extends CoordImageTouchTA {

	public CoordImageIFAction() {
		super();
		this.setNeedScroll(false);
	}

	/**
	 * The text is parsed as JSON only when it starts with "[["; anything else leaves every field
	 * at its default. Parse errors are logged in the catch below, so fields set before the failure
	 * remain.
	 */
	public CoordImageIFAction(String data) {

		if (!data.startsWith("[["))
			return;
		try {
			int num = 0;
			com.alibaba.fastjson.JSONArray dataArray = com.alibaba.fastjson.JSONArray
					.parseArray(data);
			com.alibaba.fastjson.JSONArray tempDataArray = null;
			// "[[[" means a list of entries, one per screen, and each is parsed in turn. "[["
			// means the text is itself a single entry.
			if (data.startsWith("[[[")) {
				num = dataArray.size();
				tempDataArray = dataArray.getJSONArray(0);
			} else {
				num = 1;
				tempDataArray = dataArray;
			}
			for (int i = 0; i < num; i++) {
				if (i > 0)
					tempDataArray = dataArray.getJSONArray(i);
				// Only rotations 0 to 3 are stored. expr() writes one entry per stored rotation
				// and uses that same index for the coordinate and size lists.
				int rotation = tempDataArray.getJSONArray(0).getIntValue(0);
				if (rotation >= 0 && rotation < 4)
					this.getRotation().add(rotation);
				else
					continue;

				// exist, image name, range, similarity, timeout, scroll and disable are single
				// fields, so the last parsed entry wins.
				this.setExist(tempDataArray.getJSONArray(1).getBoolean(0));
				this.getStartX().add(
						tempDataArray.getJSONArray(2).getFloatValue(0));
				this.getStartY().add(
						tempDataArray.getJSONArray(2).getFloatValue(1));
				this.getEndX()
						.add(tempDataArray.getJSONArray(3).getFloatValue(0));
				this.getEndY()
						.add(tempDataArray.getJSONArray(3).getFloatValue(1));
				this.getOriginalScreenWidth().add(
						tempDataArray.getJSONArray(4).getIntValue(0));
				this.getOriginalScreenHeight().add(
						tempDataArray.getJSONArray(4).getIntValue(1));
				this.setImageName(tempDataArray.getJSONArray(5).getString(0));
				// With one entry the small image goes to smallImg; with several it is appended to
				// smallImgM in entry order. expr() reads them back the same way.
				if (tempDataArray.size() > 6) {
					if (num <= 1)
						this.setSmallImg(tempDataArray.getJSONArray(6)
								.getString(0));
					else
						this.getSmallImgM().add(
								tempDataArray.getJSONArray(6).getString(0));
				} else {
					// With no id at index 6 the name gets ".png" appended. For example, "abc"
					// becomes "abc.png".
					if (num <= 1)
						this.setSmallImg(String.format("%s.%s", tempDataArray
								.getJSONArray(5).getString(0), "png"));
					else
						this.getSmallImgM().add(
								String.format("%s.%s", tempDataArray
										.getJSONArray(5).getString(0), "png"));
				}

				// These defaults apply to each entry when the trailing positions are absent.
				String range = "";
				String sem = "";
				String timeOut = "30000";
				String isScr = "false";
				boolean isDisable = false;
				// Range and similarity are read as a pair, so index 8 must exist whenever index 7
				// does.
				if (tempDataArray.size() > 7) {
					range = tempDataArray.getJSONArray(7).getString(0);
					sem = tempDataArray.getJSONArray(8).getString(0);
				}
				if (tempDataArray.size() > 9) {
					timeOut = tempDataArray.getJSONArray(9).getString(0);
					// An empty timeout falls back to 30000. Non-numeric text makes Integer.valueOf
					// below throw, and the error is logged.
					if(StringUtils.isEmpty(timeOut))
						timeOut="30000";
				}
				if (tempDataArray.size() > 10) {
					isScr = tempDataArray.getJSONArray(10).getString(0);
				}
				if (tempDataArray.size() > 11)
					isDisable = Boolean.valueOf(tempDataArray.getJSONArray(11).getString(0));
					// These setters run for every entry whatever the size check above; only the
					// disable read depends on it.
					this.setRange(range);
					this.setSembalance(sem);
					this.setTimeout(Integer.valueOf(timeOut));
					this.setNeedScroll(Boolean.valueOf(isScr));
					this.setDisable(isDisable);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Get the action type. The type is enumeration variable of ActionType. 
	 */
	public ActionType getActionType() {
		return ActionType.ifact;
	}

	/**
	 * Get the name of action. 
	 */
	public String getActionName() {
		// The label depends only on exist, so it shows either "exists" or "not exists".
		return this.isExist() ? ResBundleHandler
				.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.exist") : ResBundleHandler
				.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.noexist");
	}

	/**
	 * Convert the element to command. 
	 */
	public String expr() {
		// This builds one sub-array per rotation in the same order the constructor reads:
		// rotation, exist, start, end, size, name, small image, range, similarity, timeout,
		// scroll, disable.
		com.alibaba.fastjson.JSONArray dataArray = new com.alibaba.fastjson.JSONArray();
		for (int i = 0; i < this.getRotation().size(); i++) {
			com.alibaba.fastjson.JSONArray da = new com.alibaba.fastjson.JSONArray();
			com.alibaba.fastjson.JSONArray rotationArray = new com.alibaba.fastjson.JSONArray();
			com.alibaba.fastjson.JSONArray existArray = new com.alibaba.fastjson.JSONArray();
			com.alibaba.fastjson.JSONArray startPointArray = new com.alibaba.fastjson.JSONArray();
			com.alibaba.fastjson.JSONArray endPointArray = new com.alibaba.fastjson.JSONArray();
			com.alibaba.fastjson.JSONArray screenSizeArray = new com.alibaba.fastjson.JSONArray();
			com.alibaba.fastjson.JSONArray smallImgArray = new com.alibaba.fastjson.JSONArray();

			rotationArray.add(this.getRotation().get(i));
			existArray.add(this.isExist());
			startPointArray.add(this.getStartX().get(i));
			startPointArray.add(this.getStartY().get(i));
			endPointArray.add(this.getEndX().get(i));
			endPointArray.add(this.getEndY().get(i));
			screenSizeArray.add(this.getOriginalScreenWidth().get(i));
			screenSizeArray.add(this.getOriginalScreenHeight().get(i));
            if (this.getRotation().size() <= 1)
            	smallImgArray.add(this.getSmallImg());
            else {
            	// If smallImgM is shorter than the rotation list, the small-image array for this
            	// entry is written empty.
            	if (this.getSmallImgM() != null && this.getSmallImgM().size() > i)
            		smallImgArray.add(this.getSmallImgM().get(i));
            }
			
            com.alibaba.fastjson.JSONArray findRangeArray = new com.alibaba.fastjson.JSONArray();
        	com.alibaba.fastjson.JSONArray unSemArray = new com.alibaba.fastjson.JSONArray();
        	com.alibaba.fastjson.JSONArray timeOutArray = new com.alibaba.fastjson.JSONArray();
        	com.alibaba.fastjson.JSONArray isScrollArray = new com.alibaba.fastjson.JSONArray();
        	com.alibaba.fastjson.JSONArray imageNameArray = new com.alibaba.fastjson.JSONArray();
        	com.alibaba.fastjson.JSONArray isDisableArray = new com.alibaba.fastjson.JSONArray();
        	
        	findRangeArray.add(this.getRange());
        	unSemArray.add(this.getSembalance());
        	timeOutArray.add(this.getTimeout());
        	isScrollArray.add(this.needScroll());
        	imageNameArray.add(this.getImageName());
        	// Disable is written as the string "true" or "false"; the constructor reads it back
        	// with Boolean.valueOf.
        	isDisableArray.add(String.valueOf(this.isDisable()));
			
			da.add(rotationArray);
			da.add(existArray);
			da.add(startPointArray);
			da.add(endPointArray);
			da.add(screenSizeArray);
			da.add(imageNameArray);
			da.add(smallImgArray);
			da.add(findRangeArray);
            da.add(unSemArray);
            da.add(timeOutArray);
            da.add(isScrollArray);
            da.add(isDisableArray);
			dataArray.add(da);
		}
		return String.format("%s:%s", this.getActionType().getAction(),
				dataArray.toString());
	}
	
	/**
	 * An IF check is never critical.
	 */
	@Override
	public boolean isCritical() {
		return false;
	}

}
