/*
 * Holds a changeable name for a CardDialog row; performAction is empty here and runs when that row
 * is tapped.
 */
package com.obvotra.components.dialogs;

public class ItemCardDialog {

	private String name;

	public ItemCardDialog(String name){
		this.name = name;
	}

	public void performAction() {
	}
	
	public String getName(){
		return name;
	}
	
	public void changeName(String name){
		this.name = name;
	}
}
