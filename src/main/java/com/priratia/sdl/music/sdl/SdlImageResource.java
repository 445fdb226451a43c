/*
 * Lists the app's images, each with the name it is sent under, its file type and its drawable ID.
 * Lookups map a drawable ID, a name or an Image back to a constant; from there the drawable is
 * decoded and compressed by AndroidUtils into bytes in the format the file type gives, while
 * getImage builds an Image naming it.
 */
package com.priratia.sdl.music.sdl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.havalsdl.proxy.rpc.Image;
import com.havalsdl.proxy.rpc.enums.FileType;
import com.havalsdl.proxy.rpc.enums.ImageType;
import com.priratia.sdl.music.R;
import com.priratia.sdl.utils.AndroidUtils;

public enum SdlImageResource {
	
	APP_ICON("App_Icon", FileType.GRAPHIC_PNG, R.mipmap.app_music),
	/**
	 * Shares its drawable with ICON_LOOPMODE; lookups by drawable ID return the first match in
	 * declaration order, so that ID resolves to ICON_MUSIC.
	 */
	ICON_MUSIC("Music_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_loop_mode),
	ICON_ARTIST("Artist_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_single),
	ICON_SELECT("Select_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_select),
	ICON_UNSELECT("Unselect_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_unselect),
	ICON_PAGEUP("PageUp_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_page_up),
	ICON_PAGEDOWN("PageDown_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_page_down),
	ICON_LOOPMODE("LoopMode_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_loop_mode),
	ICON_RESCAN("ReScan_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_rescan),
	ICON_FAV("Fav_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_fav),
	ICON_UNFAV("Unfav_Icon", FileType.GRAPHIC_PNG, R.drawable.sdl_icon_unfav),
	
	SHOW_IMAGE("SHOW_IMAGE", FileType.GRAPHIC_PNG, R.drawable.sdl_show_image),
	
	;
	/**
	 * Used as toString, as the Image value and as the key for getImageResourceByName, so names
	 * must stay unique.
	 */
	private String friendlyName;
	private FileType fileType;
	private int	imageID;
	
	SdlImageResource(String friendlyName, FileType fileType, int imagID) {
		this.friendlyName = friendlyName;
		this.fileType = fileType;
		this.imageID = imagID;
	}
	
	@Override
	public String toString() {
		return this.friendlyName;
	}

	public FileType getFileType() {
		return fileType;
	}
	
	public int getImageID() {
		return imageID;
	}
	
	public Bitmap getBitmap(Resources res) {
		return BitmapFactory.decodeResource(res, getImageID());
	}
	
	public Image getImage() {
		Image image = new Image();
		// The Image carries only the type and the friendly name; getImageResourceByImage maps it
		// back by that name.
		image.setImageType(ImageType.DYNAMIC);
		image.setValue(this.friendlyName);
		return image;
	}
	
	public static Bitmap getBitmap(Resources res, SdlImageResource image) {
		return image.getBitmap(res);
	}
	
	/**
	 * Linear scan; returns null when no constant uses the drawable ID.
	 */
	public static SdlImageResource getImageResourceByImageID(int imageID) {
		SdlImageResource result = null;
		for (SdlImageResource value : SdlImageResource.values()) {
			if (imageID == value.getImageID()) {
				result = value;
				break;
			}
		}
		return result;
	}
	
	public static SdlImageResource getImageResourceByName(String name) {
		SdlImageResource result = null;
		for (SdlImageResource value : SdlImageResource.values()) {
			// Exact, case-sensitive match; a null name matches nothing.
			if (value.toString().equals(name)) {
				result = value;
				break;
			}
		}
		return result;
	}
	
	/**
	 * A null Image, or a value naming no constant, yields null.
	 */
	public static SdlImageResource getImageResourceByImage(Image image) {
		SdlImageResource imageResource = null;
		if (image != null) {
			imageResource = SdlImageResource.getImageResourceByName(image.getValue());
		}
		return imageResource;
	}
	
	public static Bitmap getBitmapByImageID(Resources res, int imageID) {
		SdlImageResource imageResource = SdlImageResource.getImageResourceByImageID(imageID);
		return SdlImageResource.getBitmap(res, imageResource);
	}
	
	/**
	 * GRAPHIC_PNG gives PNG and GRAPHIC_JPEG gives JPEG; any other file type returns null.
	 */
	public static CompressFormat getCompressFormatByImageID(int imageID) {
		CompressFormat compressFormat = null;
		SdlImageResource imageResource = SdlImageResource.getImageResourceByImageID(imageID);
		FileType fileType = imageResource.getFileType();
		switch (fileType) {
		case GRAPHIC_PNG:
			compressFormat = CompressFormat.PNG;
			break;
		case GRAPHIC_JPEG:
			compressFormat = CompressFormat.JPEG;
		default:
			break;
		}
		return compressFormat;
		
	}
	
	/**
	 * Decodes the drawable and compresses it in its file type's format, e.g. APP_ICON's drawable
	 * comes back as PNG bytes.
	 */
	public static byte[] getImageRawDataByImageID(Resources res, int imageID) {
		
		Bitmap bitmap = SdlImageResource.getBitmapByImageID(res, imageID);
		CompressFormat compressFormat = SdlImageResource.getCompressFormatByImageID(imageID);
		return AndroidUtils.bitmapToRawBytes(bitmap, compressFormat);
	}

	/**
	 * Takes the bitmap from this constant rather than the first one sharing its drawable; the
	 * format is still looked up by ID.
	 */
	public static byte[] getImageRawDataByImageResource(Resources res, SdlImageResource imageResource) {
		
		Bitmap bitmap = imageResource.getBitmap(res);
		CompressFormat compressFormat = SdlImageResource.getCompressFormatByImageID(imageResource.getImageID());
		return AndroidUtils.bitmapToRawBytes(bitmap, compressFormat);
	}
	
}
