/*
 * Shows texture thumbnails in a two-column sticky-header grid, over a copy of a captured bitmap,
 * with a bottom shadow and a close button. The (Context, delegate) constructor builds the views.
 * setTextureStickyAdapter then sizes items from the camera preview aspect, attaches the adapter
 * and starts a polling thread. That thread waits until the adapter's cache count fills a screen.
 * It then sets the shared stop flag and posts message 1 to a handler, which nudges the grid and
 * notifies the delegate. Item clicks and the close button are passed to the delegate.
 */
package com.minovo.nicecam.ui.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.minovo.nicecam.R;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

public class JBTextureCategoryStickyLayout extends RelativeLayout {
	
	private Context context;
	
	private int itemW;
	private int itemH;
	private int itemVerticalSpacing;
	
	private int gridItemSpacing = 0;
	private int gridLayoutWidth = 0;
	
	private int selectedPosition = -1;
	/**
	 * Shared by the polling thread and resetCachePositionDelegate. Once it is true the polling
	 * loop exits, and a thread started while it is still true ends at once.
	 */
	public boolean stop = false;
	
	private ImageView background;
	private ImageView shadowBg;
	private ImageView close;
	private StickyGridHeadersGridView sliderGridView;
	
	private Bitmap capturedBitmap;
	
	private Adapter_TextureStickyList sliderStickyAdapter;
	
	private TextureCacheCheckThread cacheThrad;
	public Handler textureListHandler;
	
	public JBTextureListDelegate textureListDelegateListener;
	
	public JBTextureCategoryStickyLayout(Context context,AttributeSet attr){
		super(context,attr);
	}

	public JBTextureCategoryStickyLayout(Context context, AttributeSet attr, int defStyle){
		super(context, attr, defStyle);
	}
	
	/**
	 * Only this constructor sets context and calls init, so the other two leave every child view
	 * null. The delegate is stored after init; that order works because init only registers
	 * listeners that read it on click.
	 */
	public JBTextureCategoryStickyLayout(Context c, JBTextureListDelegate listener) {
		super(c);
		
		context = c;		
		init();
		this.textureListDelegateListener = listener;
	}
	
	private void init() {
		itemVerticalSpacing = (int) (context.getResources().getDimension(R.dimen.filter_list_item_vertical_spacing));
		
		// background
		background = new ImageView(context);
        RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(bgLayoutParam);
        background.setAdjustViewBounds(true);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// grid
        sliderGridView = new StickyGridHeadersGridView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        sliderGridView.setLayoutParams(lp);
        sliderGridView.setClipToPadding(true);

        sliderGridView.setNumColumns(2);
		sliderGridView.setStickyHeaderIsTranscluent(true);

		sliderGridView.setGravity(Gravity.CENTER_HORIZONTAL);

        StateListDrawable sd = new StateListDrawable();
        Drawable td = sd;
        sliderGridView.setSelector(td);
        
        sliderGridView.setOnItemClickListener(onItemClickListener);
        
        // shadow bottom
        RelativeLayout.LayoutParams shadowBgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        shadowBgLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadowBgLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        shadowBg = new ImageView(context);
        shadowBg.setLayoutParams(shadowBgLayoutParam);
        shadowBg.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable bg = Utils.getDrawable(context, R.drawable.shadow_bottom);
        shadowBg.setImageDrawable(bg);
        
        // close button
        int bottomPadding = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
        int closeBtnWidth = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_width);
        int closeBtnHeight = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_height);
        
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeParams.setMargins(0, 0, 0, bottomPadding);

        close = new ImageView(context);
        close.setLayoutParams(closeParams);
        
	    Drawable close_img = Utils.getDrawable(context, R.drawable.bottom_close);
	    close_img.setBounds(0, 0, closeBtnWidth, closeBtnHeight);
	    
	    close.setImageDrawable(close_img);
	    close.setOnClickListener(closeListener);
	    
	    // Children are added in drawing order, so the close button sits over the bottom shadow,
	    // which sits over the grid and the background.
	    this.addView(background);
        this.addView(sliderGridView);
        this.addView(shadowBg);
        this.addView(close);
	}
	
	public void setTextureStickyAdapter() {
		Size<Integer> previewSize = ImageService.sharedInstance().getPreviewSize();
        
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        
        int screenAxisRatio = 2;
        itemW = (int) (context.getResources().getDimension(R.dimen.filter_list_item_width));
        // Item height keeps the preview's aspect: with itemW 300 and a 1080x1920 preview, itemWH
        // is about 0.2778 and itemH is 533.
        float itemWH = (float)itemW / previewSize.width;
        itemH = (int) (previewSize.height * itemWH);
	    
	    // The width left beside two columns is split in three: on a 1080-pixel screen with itemW
	    // 300 this gives (1080 - 600) / 3 = 160. This local hides the field of the same name,
	    // which stays 0.
	    int gridItemSpacing = (displayWidth-(itemW*screenAxisRatio))/3;
	    
	    sliderGridView.setVerticalSpacing(itemVerticalSpacing);
	    // Each side gets the larger half of that spacing: 160 - 80 = 80, and 161 - 80 = 81. With
	    // clipping off, items stay drawn while they scroll through the padding.
	    sliderGridView.setPadding(gridItemSpacing - gridItemSpacing/2, 0, gridItemSpacing - gridItemSpacing/2, itemVerticalSpacing);
	    sliderGridView.setClipToPadding(false);
	    
	    if (sliderStickyAdapter == null) {
	    	sliderStickyAdapter = new Adapter_TextureStickyList(context,itemW, itemH);
	    } else {
	    	sliderStickyAdapter.refreshInit();
	    }
	    
	    sliderGridView.setAdapter(sliderStickyAdapter);
	    sliderStickyAdapter.notifyDataSetChanged();

	    // The handler binds to the calling thread's Looper, so this method must run on a thread
	    // that has one. Only message 1 from the polling thread is handled: it first nudges the
	    // grid, then tells the delegate.
	    textureListHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					setStickyListUpdate();
					textureListDelegateListener.textureListCacheChackListener();
				}
			};
		};
	    
		// Each call ends the previous polling thread and starts another one.
		if (cacheThrad != null) {
			cacheThrad.interrupt();
		}
		cacheThrad = new TextureCacheCheckThread();
		cacheThrad.start();
	}
	
	public void setBackgroundBitmap(Bitmap intputBitmpa) {
		capturedBitmap = intputBitmpa.copy(Bitmap.Config.ARGB_8888, true);
		background.setImageBitmap(capturedBitmap);
	}
	
	public boolean getFinishTextureListGetView(){
		// Integer division comes first, then the result is doubled for two columns. With a
		// 1920-pixel screen, itemH 533 and spacing 20, 1920 / 553 gives 3 rows, so the target is
		// 6. The test is equality, and itemH and the adapter must already be set.
		return (sliderStickyAdapter.getCachePosition() == ((context.getResources().getDisplayMetrics().heightPixels))/(itemH+itemVerticalSpacing)*2);
	}
	
	public void setSelectItemPosition(int position){
		this.sliderStickyAdapter.setSelectItemPosition(position);
	}
	
	/**
	 * Both the adapter and the polling thread are used without null checks, so
	 * setTextureStickyAdapter must have run first.
	 */
	public void memoryClear(){
		sliderStickyAdapter.memoryClear();
		if(!cacheThrad.isInterrupted()){
			cacheThrad.interrupt();
		}
	}
	
	public void resetCachePositionDelegate(){
		// Clearing stop does not revive a thread that has already exited. Polling resumes only
		// with the thread started by the next setTextureStickyAdapter call.
		this.stop = false;
		this.sliderStickyAdapter.resetCachePosition();
	}
	
	public void setStickyListUpdate(){
		int targetPos = sliderStickyAdapter.getSelectTextureIndex();
		
		// The grid scrolls by one pixel over one millisecond only when the selected index is
		// negative; otherwise nothing happens.
		if (targetPos < 0) {
			sliderGridView.smoothScrollBy(1, 1);
		} 
	}
	
	/**
	 * gridview 에서 cache 아이템 카운트를 체크하여 리스너 발동
	 */
	class TextureCacheCheckThread extends Thread {
    	@Override
    	public void run() {
    		super.run();

    		// The loop exits when stop is true or when the thread is interrupted.
    		while(!stop && !isInterrupted()){
    			// Polls every 10 ms. On a match, stop is set before the message is sent, so the
    			// loop ends and this thread posts at most one message.
    			if(getFinishTextureListGetView()){
                    stop = true;

                    textureListHandler.sendMessage(Message.obtain(textureListHandler, 1));
    			}
    			
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Log.i("interruptedException", e.getLocalizedMessage());
					return;
				}
    		}
    	}
    }


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			textureListDelegateListener.textureListClickListener(position);
		}
	};
    
    /**
     * close
     */
	private OnClickListener closeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			textureListDelegateListener.textureListFinishListener(false, null);
		}
	};
}
