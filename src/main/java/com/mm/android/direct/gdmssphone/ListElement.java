/*
 * Mutable node of a tree-shaped list. It keeps its own id and num, the parent's id and name, a
 * depth level, expanded and selection state, and online and favorite values stored as ints. The
 * constructor fills most fields at once, setters change them later, and toString prints every
 * field on one line.
 */
package com.mm.android.direct.gdmssphone;

public class ListElement {

	/**
	 * Starts at -1 until setPreviewNum, or a direct write to this public field, sets it.
	 */
	public int previewNum = -1;										// 预览模式下选择的画面序号
	 
	/**
	 * Elements begin as NO_SELECTED, and only setSelectState changes that.
	 */
	public enum SelectState{ALL_SELECTED,HALF_SELECTED,NO_SELECTED};
	private SelectState selectState = SelectState.NO_SELECTED;
	private int id;  												// 本节点pid
	private int num; 												// pid
	private String name;
	private boolean hasParent;
	private boolean hasChild;
	private int parent;  											// 父节点pid
	private String parentName;
	private int level;
	private boolean shown; 											// 是否在界面显示 
	private int online; 											// 是否在线
	private int favorite;  											// 是否收藏
	private int groupId;   											// 通道 ，组id，用于多画面播放设备
	private boolean expanded;
	private String filePath;  										// 本地录像的文件路径
	

	/**
	 * hasP, hasC and exp fill hasParent, hasChild and expanded. selectState, previewNum, shown and
	 * filePath are not taken here, so they keep their defaults of NO_SELECTED, -1, false and null.
	 */
	public ListElement(int id, int num, String name, boolean hasP,
			boolean hasC, int parent,String parentName, int level, boolean exp, int online,
			int favorite, int groupId) {
		this.id = id;
		this.num = num;
		this.name = name;
		this.hasParent = hasP;
		this.hasChild = hasC;
		this.parent = parent;
		this.parentName = parentName;
		this.level = level;
		this.expanded = exp;
		this.online = online;
		this.favorite = favorite;
		this.groupId = groupId;
	}

	public void setPreviewNum(int pid) {
		previewNum = pid;
	}
	
	public void setSelectState(SelectState state) {
		this.selectState = state;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setHasParent(boolean parent) {
		this.hasParent = parent;
	}
	
	public boolean isHasParent() {
		return hasParent;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setHasChild(boolean child) {
		this.hasChild = child;
	}
	
	public boolean isHasChild() {
		return hasChild;
	}

	public int getLevel() {
		return level;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setExpanded(boolean b) {
		this.expanded = b;
	}
	
	public void setParent(int pid) {
		this.parent = pid;
	}
	public boolean isExpanded() {
		return expanded;
	}

	public int getId() {
		return id;
	}
	
	public void setLevel(int lev) {
		level = lev;
	}

	public int getNum() {
		return num;
	}

	public void setFavorite(int fav) {
		this.favorite = fav;
	}
	public String getName() {
		return name;
	}

	public int getParent() {
		return parent;
	}
	public String getParentName() {
		return parentName;
	}
	
	public int getFavorite() {
		return favorite;
	}

	public int getGroupId() {
		return groupId;
	}

	/**
	 * Returns the stored int as is, not a boolean, so callers compare it against their own
	 * expected value.
	 */
	public int isOnline() {
		return online;
	}
	
	public SelectState getSelectState() {
		return selectState;
	}

	/**
	 * Some labels differ from the field names: hasParent prints as mhasParent, shown as isShow,
	 * online as isOnline and favorite as isFavorite.
	 */
	@Override
	public String toString() {
		return "ListElement [id=" + id + ", num=" + num + ", name=" + name
				+ ", mhasParent=" + hasParent + ", mhasChild=" + hasChild
				+ ", parent=" + parent + ", parentName=" + parentName
				+ ", level=" + level + ", isShow=" + shown + ", isOnline="
				+ online + ", isFavorite=" + favorite + ", groupId=" + groupId
				+ ", expanded=" + expanded + ", previewNum=" + previewNum
				+ ", filePath=" + filePath + "]";
	}

	
	
	
	
}
