/*
 * Callbacks the texture list calls on its owner: finish on close, clicked positions, and
 * completion of thumbnail caching.
 */
package com.minovo.nicecam.ui.texture;

import com.minovo.nicecam.util.old.Executor;

public interface JBTextureListDelegate {

	public void textureListFinishListener(boolean canceled, Executor executor);

	public void textureListClickListener(int postion);

	public void textureListAnimationEnd(boolean toRight);
	
	public void textureListCacheChackListener();
}
