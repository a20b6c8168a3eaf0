/*
 * Callbacks for resetting the next and previous gallery child views and for deciding whether a
 * touch is intercepted.
 */
package com.velririx.android.typeset.dynamic;

public interface NestingAdapter {

	void resetNextChild(DynamicTypesetGallery.FlingGalleryView nextChildView);

	void resetPreviousChild(DynamicTypesetGallery.FlingGalleryView previousChildView);

	boolean interceptTouch(int position, DynamicTypesetGallery.FlingGalleryView galleryView, boolean flag);

}
