/*
 * Supplies the images, colours, text styles and sizes a play window's cells are drawn with; most
 * methods take the view to style and set its background, image or text.
 */
package com.mm.uc;

import android.view.View;
import android.widget.TextView;

/**
 * The images, colours and sizes a play window's cells are drawn with.
 */
public interface IResource {
	/**
	 * Names which control setControlImage or setControlText is filling: overlay buttons, cloud
	 * direction and zoom images, and toolbar and help texts.
	 */
	enum ResourceType {
		Reflash_Image, Replay_Image, Lock_Image, Open_Image,
		Cloud_LeftImage, Cloud_LeftDownImage, Cloud_LeftUpImage,
		Cloud_RightImage, Cloud_RightUpImage, Cloud_RightDownImage,
		Cloud_UpImage, Cloud_DownImage, Cloud_InImage, Cloud_OutImage,
		BarType_Text, HelpBack_Text, HelpBack_Text_BG
	}

	int getImageBtnGap();

	int getTextPaddingLeft();

	int getToolbarHeight();

	int getToolbarImageID(int index, String path, boolean isNormal);

	boolean isToolbarTextMarquee();

	void setControlImage(ResourceType type, View v);

	void setControlText(ResourceType type, View v);

	void setPlayWinBackground(View self);

	void setSurfaceFocusBackground(View self);

	void setSurfaceNormalBackground(View self);

	void setToolbarFocusBackground(View self);

	void setToolbarNormalBackground(View self);

	void setToolbarProperty(TextView textView);
}
