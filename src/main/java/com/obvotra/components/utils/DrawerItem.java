/*
 * Holds one navigation drawer entry, which may be a regular item with name, icon and id, a
 * spinner, a title header with an optional color, or an item with expandable children. The two
 * title constructors set id to -100, a null name and a 0 image; color stays 0 unless given. The
 * child list is null unless passed in, and the reference is stored, not copied.
 */
package com.obvotra.components.utils;

import java.util.ArrayList;

public class DrawerItem {

	private String itemName;
	private int color = 0;
    private int imgResID;
	private int id;
    private String title;

    private ArrayList<ExpandListChild> items;
	private boolean isSpinner;

    public DrawerItem(String itemName, int imgResID, int id) {
        this.itemName = itemName;
        this.imgResID = imgResID;
        this.id = id;
    }

    /**
     * A spinner entry has no name or image, only its id and flag.
     */
    public DrawerItem(boolean isSpinner, int id) {
        this(null, 0, id);
        this.isSpinner = isSpinner;
    }

    /**
     * A header entry: id -100 and the given color.
     */
    public DrawerItem(String title, int color) {
        this(null, 0, -100);
        this.color = color;
        this.title = title;
    }

    public DrawerItem(String title) {
        this(null, 0, -100);
        this.title = title;
    }

    /**
     * Delegates to the three-argument constructor, then keeps the given list reference as the
     * children.
     */
    public DrawerItem(String itemName, int imgResID, ArrayList<ExpandListChild> explist_items, int id) {
        this(itemName, imgResID, id);
        this.items = explist_items;
    }
	
	public int getColor() {
		return color;
	}

	public int getId() {
		return id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getImgResID() {
		return imgResID;
	}

	public void setImgResID(int imgResID) {
		this.imgResID = imgResID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<ExpandListChild> getItems() {
		return items;
	}

	public void setItems(ArrayList<ExpandListChild> explist_items) {
		this.items = explist_items;
	}

	public boolean isSpinner() {
		return isSpinner;
	}
}
