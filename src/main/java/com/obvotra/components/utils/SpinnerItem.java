package com.obvotra.components.utils;

/**
 * A user offered by the drawer's spinner: picture, name and e-mail
 */
public class SpinnerItem {

	private int imageId;
	private String name;
	private String email;

	public SpinnerItem(int imageId, String name, String email) {
		this.imageId = imageId;
		this.name = name;
		this.email = email;
	}

	public int getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
