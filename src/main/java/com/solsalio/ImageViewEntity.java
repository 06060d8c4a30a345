/*
 * Holds one image address string, which the grid adapter uses as its URL.
 */
package com.solsalio;

public class ImageViewEntity
{
	private String imageView;


	public ImageViewEntity(String imageView)
	{
		super();
		this.imageView = imageView;

	}

	public String getImageView()
	{
		return imageView;
	}

	

}
