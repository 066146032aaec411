/*
 * Collects a play window's look from layout attributes once, in the constructor, and later applies
 * it to views or hands it to callers. Each attribute string is first looked up as a resource name
 * in the app package. For numbers and colors, a found resource is kept as an ID and read again on
 * each getter call; otherwise the literal text is parsed into a matching plain field. Each such
 * value therefore lives in an ID/plain pair, where a zero ID selects the plain field. Images are
 * kept as drawable IDs, toolbar button images in a key-to-ID map, and backgrounds in three
 * ControlColor holders that the set*Background methods apply.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.mm.Common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class PlayWindowResource implements IResource {
	
	/**
	 * Used for every resource lookup, including getResourceID(String, Context), which ignores its
	 * own context argument.
	 */
	Context mContext;
	
	/**
	 * Each mID* field holds a resource ID read from an attribute; while it is 0 the getters return
	 * the plain field next to it, parsed from a literal or left at its default (black text, size
	 * 8, toolbar height 22, margins and gap 0).
	 */
	int mIDTextColor = 0;
	int mTextColor = Color.BLACK;
	int mIDTextSize = 0;
	float mTextSize = 8;
	int mIDToolbarHeight = 0;
	int mToolbarHeight = 22;
	int mIDBtnMarginRight = 0;
	int mBtnMarginRight = 0;
	int mIDTextMarginLeft = 0;
	int mTextMarginLeft = 0;
	
	int mIDBtnGap = 0;
	int mBtnGap = 0;
	
	/**
	 * Move mode parsed from Win_MoveFlag, 0 when the attribute is absent or not a whole number;
	 * getWindowMoveFlag returns it unchanged.
	 */
	int mMovePolicy = 0;
	boolean mToolbarOnTop = true;
	boolean isToolbarMarquee = false;
	
	
	/**
	 * Resource IDs for images and texts; 0 means the attribute was absent or named no resource,
	 * and the matching setter then leaves the view as it is.
	 */
	int mIDTextString;
	int mReflash_Image;
	int mReplay_Image;
	int mLock_Image;
	int mOpen_Image;
	int mCloud_LeftImage;
	int mCloud_LeftDownImage;
	int mCloud_LeftUpImage;
	int mCloud_RightImage;
	int mCloud_RightUpImage;
	int mCloud_RightDownImage;
	int mCloud_UpImage;
	int mCloud_DownImage;
	int mCloud_InImage;
	int mCloud_OutImage;
	int mHelpBack_Text;
	int mHelpBack_TextImage;
	
	/**
	 * Maps a button image key to a drawable ID; the constructor always puts the six DH_ImageBtn
	 * keys (0 when unset), and setToolbarImage can add or replace entries.
	 */
	Map<String, Integer> mBtnimage;
	
	ControlColor mSurfaceColor = new ControlColor();
	ControlColor mToolbarColor = new ControlColor();
	ControlColor mPlayWinColor = new ControlColor();
	
	/**
	 * The map is created before the readers run because tryReadToolbarImageProperty puts into it;
	 * the other readers only set fields and can run in any order.
	 */
	PlayWindowResource(Context context, AttributeSet attrs){
		mContext = context;
		mBtnimage = new HashMap<String, Integer>();
		tryReadControlImageProperty(context, attrs);
		tryReadCloudImageProperty(context, attrs);
		tryReadWinColorProperty(context, attrs);
		tryReadToolbarImageProperty(context, attrs);
		tryReadToolbarTextProperty(context, attrs);
		tryReadWindowPolicyProperty(context, attrs);
	}
	
	/**
	 * A name already in the map wins over the focus state and gives the same image for normal and
	 * focused. Otherwise the normal or focus key is used. Those keys are always put in the
	 * constructor and entries are never removed, so unboxing them always finds a value.
	 */
	private int getBtnImageID(String name, boolean isNormal, String normal, String foucs){
		
		if(null != name && mBtnimage.containsKey(name)){
			return mBtnimage.get(name);
		}
		if(isNormal){
			return mBtnimage.get(normal);
		}
		else{
			return mBtnimage.get(foucs);
		}
	}
	
	/**
	 * A zero ID means no resource was named, so the caller's fallback is returned; otherwise the
	 * color is read from resources on every call.
	 */
	private int getColor(int resid, int defaultValue){
		if(0 == resid){
			return defaultValue;
		}
		return mContext.getResources().getColor(resid);
	}
	
	/**
	 * Same rule as getColor: a zero ID returns the fallback, any other ID is read as an integer
	 * resource.
	 */
	private int getInteger(int resid, int defaultValue){
		if(0 == resid){
			return defaultValue;
		}
		return mContext.getResources().getInteger(resid);
	}
	
	/**
	 * Example: a dimension of 16 pixels at scaledDensity 2 gives 8.0.
	 */
	private float getTextSize(int resid, float defaultValue){
		if(0 == resid){
			return defaultValue;
		}
		// A resource yields a pixel size, which is turned back into the scaled points that
		// setTextSize takes, as the literal path gives them.
		return mContext.getResources().getDimension(resid) / mContext.getResources().getDisplayMetrics().scaledDensity;
	}
	
	/**
	 * Each set*Image helper below returns without touching the view when its image resolved to 0,
	 * so the view keeps the background it already has.
	 */
	private void setDownImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_DownImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_DownImage));
		}
	}
	
	/**
	 * When a help text is set, v must be a TextView. The background is applied even if
	 * HelpBack_TextBG resolved to 0, and setBackgroundResource(0) removes the view's background.
	 */
	private void setHelpBack(View v){
		if(0 != getResourceID(ResourceType.HelpBack_Text)){
			TextView text = (TextView) v;
			text.setText(getResourceID(ResourceType.HelpBack_Text));
			text.setBackgroundResource(getResourceID(ResourceType.HelpBack_Text_BG));
		}
	}
	
	private void setInImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_InImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_InImage));
		}
	}
	
	private void setLeftDownImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_LeftDownImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_LeftDownImage));
		}
	}
	
	private void setLeftImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_LeftImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_LeftImage));
		}
	}
	
	private void setLeftUpImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_LeftUpImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_LeftUpImage));
		}
	}
	
	private void setLockImage(View v){
		if(0 != getResourceID(ResourceType.Lock_Image)){
			v.setBackgroundResource(getResourceID(ResourceType.Lock_Image));
		}
	}
	
	private void setOpenImage(View v){
		if(0 != getResourceID(ResourceType.Open_Image)){
			v.setBackgroundResource(getResourceID(ResourceType.Open_Image));
		}
	}
	
	private void setOutImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_OutImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_OutImage));
		}
	}
	
	private void setReflashImage(View v){
		if(0 != getResourceID(ResourceType.Reflash_Image)){
			v.setBackgroundResource(getResourceID(ResourceType.Reflash_Image));
		}
	}
	
	private void setReplayImage(View v){
		if(0 != getResourceID(ResourceType.Replay_Image)){
			v.setBackgroundResource(getResourceID(ResourceType.Replay_Image));
		}
	}
	
	private void setRightDownImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_RightDownImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_RightDownImage));
		}
	}
	
	private void setRightImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_RightImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_RightImage));
		}
	}
	
	private void setRightUpImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_RightUpImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_RightUpImage));
		}
	}
	
	private void setUpImage(View v){
		if(0 != getResourceID(ResourceType.Cloud_UpImage)){
			v.setBackgroundResource(getResourceID(ResourceType.Cloud_UpImage));
		}
	}
	
	/**
	 * Rounds to the nearest pixel: 7 dip at density 1.5 is 10.5, plus 0.5 gives 11.
	 */
	public int dip2px(Context context, float dipValue) {     
	    DisplayMetrics metric = context.getResources().getDisplayMetrics();     
	     return (int) (dipValue * metric.density + 0.5f);     
	 } 
	
	/**
	 * Same scale taken from densityDpi / 160, but truncated, not rounded: 7 dp at 240 dpi is 10.5,
	 * which becomes 10.
	 */
	public int dp2px(Context context, float dpValue) {  
	        return (int) (dpValue * (context.getResources().getDisplayMetrics().densityDpi / 160f));  
	} 
	
	/**
	 * Parsing is left to ControlColor; a null or unrecognised string yields defValue.
	 */
	protected int getColorByString(String colorStr, int defValue){
		if(null != colorStr && ControlColor.isColorValue(colorStr)){
			return ControlColor.getColorValue(colorStr);
		}
		return defValue;
	}
	
	/**
	 * Gives the toolbar's text size in the scaled points that setTextSize takes: "dip" and "dp"
	 * amounts, whole or fractional, are scaled to pixels and those back to scaled points. An "sp"
	 * suffix is only stripped, so "14sp" gives 14.0.
	 */
	protected float getFloatByString(String number, float defVale){
		if(null == number){
			return defVale;
		}
		float ret = 0;
		// The amount is first rounded to whole pixels and then divided back: at density 2 and
		// scaledDensity 2, "7.5dip" becomes 15 pixels and then 7.5. A malformed number before a
		// dip or dp suffix is not caught here; only the unit-less path falls back to defVale.
		if(-1 != number.indexOf("dip")){
			String str = number.replace("dip", "");
			ret = dip2px(mContext, Float.valueOf(str)) / mContext.getResources().getDisplayMetrics().scaledDensity;
		}
		else if(-1 != number.indexOf("dp")){
			number = number.replace("dp", "");
			ret = dp2px(mContext, Float.valueOf(number)) / mContext.getResources().getDisplayMetrics().scaledDensity;
		}
		else{
			// No conversion is applied to sp, so "14sp" and "14" give the same result.
			if(-1 != number.indexOf("sp")){
				number = number.replace("sp", "");
			}
			try{
				ret =Float.valueOf(number);
			}
			catch(NumberFormatException error){
				return defVale;
			}
		}
		return ret;
	}
	
	/**
	 * The gap comes from a resource when DH_ImageBtn_Gap named one, otherwise from the parsed
	 * literal.
	 */
	public int getImageBtnGap() {
		return getInteger(mIDBtnGap, mBtnGap);
	}
	
	public int getImageBtnPaddingRight() {
		return getInteger(mIDBtnMarginRight, mBtnMarginRight);
	}
	
	/**
	 * Unit suffixes become whole pixels through dip2px or dp2px. Plain text must be a whole
	 * number, so "12" gives 12, while "12.5" or "12px" give defVale.
	 */
	protected int getIntByString(String number, int defVale){
		if(null == number){
			return defVale;
		}
		int ret = 0;
		if(-1 != number.indexOf("dip")){
			number = number.replace("dip", "");
			return dip2px(mContext, Float.valueOf(number));
		}
		else if(-1 != number.indexOf("dp")){
			number = number.replace("dp", "");
			return dp2px(mContext, Float.valueOf(number));
		}
		try{
			ret =Integer.valueOf(number);
		}
		catch(NumberFormatException error){
			return defVale;
		}
		return ret;
	}
	
	/**
	 * Maps each image and text type to its stored ID; any type not listed returns 0.
	 */
	public int getResourceID(ResourceType type) {
		int ret = 0;
		switch(type){
			case Reflash_Image:
				ret = mReflash_Image;
				break;
			case Replay_Image:
				ret = mReplay_Image;
				break;
			case Lock_Image:
				ret = mLock_Image;
				break;
			case Open_Image:
				ret = mOpen_Image;
				break;
			case Cloud_LeftImage:
				ret = mCloud_LeftImage;
				break;
			case Cloud_LeftDownImage:
				ret = mCloud_LeftDownImage;
				break;
			case Cloud_LeftUpImage:
				ret = mCloud_LeftUpImage;
				break;
			case Cloud_RightImage:
				ret = mCloud_RightImage;
				break;
			case Cloud_RightUpImage:
				ret = mCloud_RightUpImage;
				break;
			case Cloud_RightDownImage:
				ret = mCloud_RightDownImage;
				break;
			case Cloud_UpImage:
				ret = mCloud_UpImage;
				break;
			case Cloud_DownImage:
				ret = mCloud_DownImage;
				break;
			case Cloud_InImage:
				ret = mCloud_InImage;
				break;
			case Cloud_OutImage:
				ret = mCloud_OutImage;
				break;
			case BarType_Text:
				ret = mIDTextString;
				break;
			case HelpBack_Text:
				ret = mHelpBack_Text;
				break;
			case HelpBack_Text_BG:
				ret = mHelpBack_TextImage;
				break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * getIdentifier is given no type, so the value must name one, as in drawable/name. An unknown
	 * name yields 0, so a plain literal such as "22" or "#FF0000" resolves to 0, which sends the
	 * readers on to parse it as text.
	 */
	public int getResourceID(String id, Context context){
		if(null == id){
			return 0;
		}
		return mContext.getResources().getIdentifier(id, null, mContext.getPackageName());
		
	}
	
	/**
	 * True for "true" in any case or for a whole number of 1 or more; null, "false", "0" and
	 * unparsable text give false.
	 */
	public boolean getResourceValue(String id, Context context){
		if(null == id){
			return false;
		}
		if(0 == id.compareToIgnoreCase("true")){
			return true;
		}
		try{
			Integer value = Integer.parseInt(id);
			if(value >= 1){
				return true;
			}
		}
		catch(NumberFormatException exp){}
		return false;	
	}	
	
	
	public int getTextPaddingLeft() {
		return getInteger(mIDTextMarginLeft, mTextMarginLeft);
	}
	
	public int getToolbarHeight() {
		return getInteger(mIDToolbarHeight, mToolbarHeight);
	}
	
	/**
	 * Indexes 0 to 2 choose the key pair of buttons 1 to 3, and any other index gives 0. A path
	 * that is a key in the map overrides the pair.
	 */
	public int getToolbarImageID(int index, String path, boolean isNormal) {
		String normal = null;
		String focus = null;
		if(0 == index){
			normal = "DH_ImageBtn1_Normal";
			focus = "DH_ImageBtn1_Focus";
		}
		else if(1 == index){
			normal = "DH_ImageBtn2_Normal";
			focus = "DH_ImageBtn2_Focus";
		}
		else if(2 == index){
			normal = "DH_ImageBtn3_Normal";
			focus = "DH_ImageBtn3_Focus";
		}
		else{
			return 0;
		}

		return getBtnImageID(path, isNormal, normal, focus);
	}

	
	/**
	 * True means the toolbar sits at the top of the window.
	 */
	public boolean getToolbarPosFlag() {
		return mToolbarOnTop;
	}
	
	public int getWindowMoveFlag(){
		return mMovePolicy;
	}

	public boolean isToolbarTextMarquee() {
		return isToolbarMarquee;
	}
	
	/**
	 * Inverse of dip2px, rounded: 33 pixels at density 1.5 gives 22.
	 */
	public int px2dip(Context context, float pxValue) {     
	    DisplayMetrics metric = context.getResources().getDisplayMetrics();     
	    return (int) (pxValue / metric.density + 0.5f);     
	}
	
	/**
	 * Only image types act here; text types and any others are ignored.
	 */
	public void setControlImage(ResourceType type, View v) {
		switch(type){
			case Reflash_Image:
				setReflashImage(v);
				break;
			case Replay_Image:
				setReplayImage(v);
				break;
			case Lock_Image:
				setLockImage(v);
				break;
			case Open_Image:
				setOpenImage(v);
				break;
			case Cloud_LeftImage:
				setLeftImage(v);
				break;
			case Cloud_LeftDownImage:
				setLeftDownImage(v);
				break;
			case Cloud_LeftUpImage:
				setLeftUpImage(v);
				break;
			case Cloud_RightImage:
				setRightImage(v);
				break;
			case Cloud_RightUpImage:
				setRightUpImage(v);
				break;
			case Cloud_RightDownImage:
				setRightDownImage(v);
				break;
			case Cloud_UpImage:
				setUpImage(v);
				break;
			case Cloud_DownImage:
				setDownImage(v);
				break;
			case Cloud_InImage:
				setInImage(v);
				break;
			case Cloud_OutImage:
				setOutImage(v);
				break;
		default:
			break;
		}
	}
	
	/**
	 * Only HelpBack_Text is handled; every other type leaves the view as it is.
	 */
	public void setControlText(ResourceType type, View v) {
		switch(type){
			case HelpBack_Text:
				setHelpBack(v);
				break;
		default:
			break;
		}
	}
	
	public void setPlayWinBackground(View self){
		mPlayWinColor.setNormalBackground(self);
	}
	
	public void setSurfaceFocusBackground(View self){
		mSurfaceColor.setFocusBackground(self);
	}
	
	public void setSurfaceNormalBackground(View self){
		mSurfaceColor.setNormalBackground(self);
	}
	
	public void setToolbarFocusBackground(View self){
		mToolbarColor.setFocusBackground(self);
	}
	/**
	 * Clearing the ID makes getToolbarHeight return this height even if DH_Toolbar_Height named a
	 * resource.
	 */
	protected void setToolbarHeight(int height){
		mIDToolbarHeight = 0; //if method called set mIDToolbarHeight =0;
		mToolbarHeight = height;
	}
	
	/**
	 * A key added here can later be passed as the path to getToolbarImageID to override the
	 * built-in pair.
	 */
	public void setToolbarImage(String id, int resource){
		mBtnimage.put(id, resource);
	}
	
	public void setToolbarNormalBackground(View self){
		mToolbarColor.setNormalBackground(self);
	}
	
	/**
	 * setTextSize(float) takes scaled points, which is the unit both getTextSize and
	 * getFloatByString produce.
	 */
	public void setToolbarProperty(TextView textView){
		textView.setTextSize(getTextSize(mIDTextSize, mTextSize));
		textView.setTextColor(getColor(mIDTextColor, mTextColor));
	}
	
	public void tryReadCloudImageProperty(Context context, AttributeSet attrs){
		mCloud_LeftImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_LeftImage"), context);
		mCloud_LeftUpImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_LeftUpImage"), context);
		mCloud_LeftDownImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_LeftDownImage"), context);
		mCloud_RightImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_RightImage"), context);
		mCloud_RightUpImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_RightUpImage"), context);
		mCloud_RightDownImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_RightDownImage"), context);
		mCloud_UpImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_UpImage"), context);
		mCloud_DownImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_DownImage"), context);
		mCloud_InImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_InImage"), context);
		mCloud_OutImage = getResourceID(CommonUtils.getAttrValue(attrs, "Cloud_OutImage"), context);
		
		// The help text background is read here with the cloud images, and setHelpBack uses it.
		mHelpBack_TextImage = getResourceID(CommonUtils.getAttrValue(attrs, "HelpBack_TextBG"), context);
	}
	
	public void tryReadControlImageProperty(Context context, AttributeSet attrs){
		mReflash_Image = getResourceID(CommonUtils.getAttrValue(attrs, "Reflash_Image"), context);
		mOpen_Image = getResourceID(CommonUtils.getAttrValue(attrs, "Open_Image"), context);
		mReplay_Image = getResourceID(CommonUtils.getAttrValue(attrs, "Replay_Image"), context);
		mLock_Image = getResourceID(CommonUtils.getAttrValue(attrs, "Lock_Image"), context);
	}
	
	public void tryReadToolbarImageProperty(Context context, AttributeSet attrs){
		// Each key is put even when its attribute is missing, storing 0, so getBtnImageID always
		// finds the normal and focus entries.
		mBtnimage.put("DH_ImageBtn1_Normal", getResourceID(CommonUtils.getAttrValue(attrs, "DH_ImageBtn1_Normal"), context));
		mBtnimage.put("DH_ImageBtn1_Focus", getResourceID(CommonUtils.getAttrValue(attrs, "DH_ImageBtn1_Focus"), context));
		mBtnimage.put("DH_ImageBtn2_Normal", getResourceID(CommonUtils.getAttrValue(attrs, "DH_ImageBtn2_Normal"), context));
		mBtnimage.put("DH_ImageBtn2_Focus", getResourceID(CommonUtils.getAttrValue(attrs, "DH_ImageBtn2_Focus"), context));
		mBtnimage.put("DH_ImageBtn3_Normal", getResourceID(CommonUtils.getAttrValue(attrs, "DH_ImageBtn3_Normal"), context));
		mBtnimage.put("DH_ImageBtn3_Focus", getResourceID(CommonUtils.getAttrValue(attrs, "DH_ImageBtn3_Focus"), context));
		
		// Margin and gap take either a resource name or a literal such as "4dip"; an absent
		// attribute leaves them at 0.
		final String margin = CommonUtils.getAttrValue(attrs, "DH_ImageBtn_PaddingRight");
		mIDBtnMarginRight = getResourceID(margin, context);
		if(0 == mIDBtnMarginRight){
			mBtnMarginRight = getIntByString(margin, 0);
		}
		
		final String gap = CommonUtils.getAttrValue(attrs, "DH_ImageBtn_Gap");
		mIDBtnGap = getResourceID(gap, context);
		if(0 == mIDBtnGap){
			mBtnGap = getIntByString(gap, 0);
		}
	}
	
	public void tryReadToolbarTextProperty(Context context, AttributeSet attrs){
		mIDTextString = getResourceID(CommonUtils.getAttrValue(attrs, "DH_Text"), context);
		mHelpBack_Text = getResourceID(CommonUtils.getAttrValue(attrs, "HelpBack_Text"), context);
		final String textColor = CommonUtils.getAttrValue(attrs, "DH_Toolbar_TextColor");
		mIDTextColor = getResourceID(textColor, context);
		if(0 == mIDTextColor){
			// Not a resource, so the text is parsed as a color, falling back to black.
			mTextColor = getColorByString(textColor, Color.BLACK);
		}
		final String toolbarHeight = CommonUtils.getAttrValue(attrs, "DH_Toolbar_Height");
		mIDToolbarHeight = getResourceID(toolbarHeight, context);
		if(0 == mIDToolbarHeight){
			// A literal height such as "30dip" is turned into pixels; an absent or unparsable
			// value gives 22.
			mToolbarHeight = getIntByString(toolbarHeight, 22);
		}
		final String textSize = CommonUtils.getAttrValue(attrs, "DH_Toolbar_TextSize");
		mIDTextSize = getResourceID(textSize, context);
		if(0 == mIDTextSize){
			// An absent or unparsable size gives 8 scaled points.
			mTextSize = getFloatByString(textSize, 8);
		}
		
		final String PoliceTop = CommonUtils.getAttrValue(attrs, "DH_Toolbar_TextMarquee");
		// An absent attribute parses to 1, so the marquee is on by default; "0" or a negative
		// number turns it off, and unparsable text also leaves it on.
		final int marquee = getIntByString(PoliceTop, 1);
		isToolbarMarquee = marquee > 0;

		final String textMargin = CommonUtils.getAttrValue(attrs, "DH_Text_PaddingLeft");
		mIDTextMarginLeft = getResourceID(textMargin, context);
		if(0 == mIDTextMarginLeft){
			mTextMarginLeft = getIntByString(textMargin, 0);
		}
	}
	
	public void tryReadWinColorProperty(Context context, AttributeSet attrs){
		// Surface and toolbar fall back to gray and the play window to light gray; the play window
		// passes the same attribute for both its normal and focus colors.
		mSurfaceColor.setColor(context, CommonUtils.getAttrValue(attrs, "Normal_SurfaceBG"), CommonUtils.getAttrValue(attrs, "Focus_SurfaceBG"), Color.GRAY);
		mToolbarColor.setColor(context, CommonUtils.getAttrValue(attrs, "Normal_ToolbarBG"), CommonUtils.getAttrValue(attrs, "Focus_ToolbarBG"), Color.GRAY);
		mPlayWinColor.setColor(context, CommonUtils.getAttrValue(attrs, "PlayWinBG"), CommonUtils.getAttrValue(attrs, "PlayWinBG"), Color.LTGRAY);
	}
	
	public void tryReadWindowPolicyProperty(Context context, AttributeSet attrs){
		final String move = CommonUtils.getAttrValue(attrs, "Win_MoveFlag");
		// Any value that is absent or not a whole number gives move mode 0.
		mMovePolicy = getIntByString(move, 0);
		
		final String PoliceTop = CommonUtils.getAttrValue(attrs, "Win_ToolbarPos");
		// The toolbar stays on top when the attribute is absent or equals "top" in any case; any
		// other value, such as "bottom", places it below.
		if(null != PoliceTop && 0 != PoliceTop.compareToIgnoreCase("top")){
			mToolbarOnTop = false;
		}
		else{
			mToolbarOnTop = true;
		}
	}
}
