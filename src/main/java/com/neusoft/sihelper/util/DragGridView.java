/*
 * A grid view that lets the user long-press an item and drag a translucent snapshot of it around
 * the screen, reporting progress to other code through InternalMessageBus. The long-press listener
 * hides the pressed item, records where inside it the finger landed, and adds an ImageView to the
 * WindowManager. onTouchEvent then moves that image on each move event and removes it on release
 * or cancel. While dragging, the image's top-left corner is tested against a hot rectangle;
 * messages are posted on entering and leaving it and, when the drag ends, on whether it ended
 * inside. The hidden item is made visible again once the drag stops.
 */
package com.neusoft.sihelper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;

public class DragGridView extends GridView {

	/**
	 * Message names end with this instance's toString, so listeners for two grids on screen can
	 * tell their messages apart.
	 */
	public String MESSAGE_SHOW_HOT_AREA = "message_show_hot_area" + this.toString();
	public String MESSAGE_ENTER_HOT_AREA = "message_enter_hot_area" + this.toString();
	public String MESSAGE_QUIT_HOT_AREA = "message_quit_hot_area" + this.toString();
	public String MESSAGE_DROP_IN_HOT_AREA = "message_drop_in_hot_area" + this.toString();
	public String MESSAGE_NOT_DROP_IN_HOT_AREA = "message_not_drop_in_hot_area" + this.toString();
	
	private int  dragPosition;                  //开始拖动的item位置
	private int  dropPosition;                  //拖至释放拖动的item所处位置
	private int  dragPointX;                    //在当前数据项中的位置
	private int  dragPointY;                    //在当前数据项中的位置
	private int  dragOffsetX;                   //当前视图与屏幕的距离
	private int  dragOffsetY;                   //当前视图与屏幕的距离
	
	/**
	 * Screen-coordinate area checked against the top-left corner of the floating image; setHotArea
	 * replaces it.
	 */
	private Rect hotRect = new Rect(0,0,960,44);
	private boolean inHotRect = false;
	
	private WindowManager            windowManager;    //窗口管理者
	private WindowManager.LayoutParams windowParams;   //窗口的参数
	private ImageView                  dragImageView;  //拖动显示的项
	private int 					   itemHeight;
	private ViewGroup                  hiddenItemView; //拖动时被隐藏的项
	/**
	 * Fixed column count used for the row arithmetic in onDrag, independent of the layout's own
	 * numColumns setting.
	 */
	private final int    				numColumns = 3;
	private Context context = null;
	
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setHotArea(Rect rect){
		this.hotRect = rect;
	}
	
	//供外面调用长按事件
	public void setOnItemLongClickListener(final MotionEvent ev,final int x,final int y)
	{
		// The listener installed here uses the ev, x and y captured at this call as the press
		// point, with x and y local to the grid, so callers must call this with the current press
		// before the long press fires.
		this.setOnItemLongClickListener(new OnItemLongClickListener() {//声明长按监听器
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                Log.d("test", "\u0368\u05aa\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd");
                
                Bundle bundel = new Bundle();
                bundel.putString("message",String.valueOf("\u0368\u05aa\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd"));//正文内容
	            MessageBundle msgBundle = new MessageBundle();
	            msgBundle.name = MESSAGE_SHOW_HOT_AREA;
	            msgBundle.bundle = bundel;
	            InternalMessageBus.getInstance().postMessage(msgBundle);
		            
                // Both positions start at the pressed item, so a release outside any item counts
                // as a drop back in place.
                dropPosition = dragPosition = arg2;     //按下的item被拖动
                //arg1为长按时的View
                //dragPointX, dragPointY为长按时按下的点在该item中的位置
                //dragOffsetX, dragOffsetY为长按时窗口的坐标偏移量
                ViewGroup itemView = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());
                dragPointX = dragPointY = dragOffsetX = dragOffsetY = 0;
                dragPointX = x - itemView.getLeft();
                dragPointY = y - itemView.getTop();
                // ev.getRawX() minus x is the grid's offset from the screen edge; for example, a
                // raw 170 with a local 150 gives 20.
                dragOffsetX = (int) (ev.getRawX() - x);
                dragOffsetY = (int) (ev.getRawY() - y);
                itemHeight = itemView.getHeight();
                
                //改变itemView的可见性，是itemView隐藏
                itemView.destroyDrawingCache();
                itemView.setDrawingCacheEnabled(true);
                // The drawing cache is refreshed and copied into a new bitmap before the item is
                // hidden, so the snapshot shows the item while it is still visible.
                Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
                itemView.setVisibility(View.INVISIBLE);
                startDrag(bm,x,y);
                hiddenItemView = itemView;
                return true;
            }
        });
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int) ev.getX();
    		int y = (int) ev.getY();		
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	//生成拖动效果
	private void startDrag(Bitmap bm, int x, int y) {
		// Removes any image left from an earlier drag first, and that removal also posts its drop
		// message.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Places the image where the item sits on screen: with x 150, item left 100 (dragPointX
        // 50) and offset 20, the result is 150 - 50 + 20 = 120.
        windowParams.x = x - dragPointX + dragOffsetX;
        windowParams.y = y - dragPointY + dragOffsetY;
        //保持手指拖动时截图大小相同
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so touches pass through and the grid keeps getting move and up events;
        // not focusable, so the image takes no key input.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(bm);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
	}
	
	//拖动时移动拖动项，抬起时结束拖动
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Acts only while a drag image exists; otherwise the grid handles touches normally.
		if(dragImageView != null && dragPosition != AdapterView.INVALID_POSITION){
			int x = (int) ev.getX();
    		int y = (int) ev.getY();
			switch(ev.getAction()){
			case MotionEvent.ACTION_UP:
				// stopDrag reads inHotRect as the last move left it to choose between the two drop
				// messages; onDrop then only works out the release position.
				stopDrag();
				onDrop(x,y);
				setEnabled(true);
				break;
			case MotionEvent.ACTION_MOVE:
				onDrag(x,y);
				break;
			case MotionEvent.ACTION_CANCEL:
				// Clearing the flag first makes a cancelled drag always report a drop outside the
				// hot area.
				inHotRect = false;
				stopDrag();
				setEnabled(true);
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}


	private void onDrag(int x, int y) {
		if(dragImageView !=null){
			//保持半透明
			windowParams.alpha = 0.5f;
			//修改效果（图片）显示的位置
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;

			// Thanks to the inHotRect flag, the enter and quit messages fire only when the state
			// changes, not on every move.
			if (hotRect.contains(windowParams.x, windowParams.y)) {
				if (inHotRect == false) {
					inHotRect = true;
					Bundle bundel = new Bundle();
					bundel.putString("message", String.valueOf("\ufffd\u03f6\ufffd\ufffd\u013f\u057c\ufffd\ufffd\ufffd\ufffd\ufffd\u0636\ufffd\ufffd\ufffd\ufffd\ufffd,\u0368\u05aa\ufffd\u0636\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u026b"));// 正文内容
					MessageBundle msgBundle = new MessageBundle();
					msgBundle.name = MESSAGE_ENTER_HOT_AREA;
					msgBundle.bundle = bundel;
					InternalMessageBus.getInstance().postMessage(msgBundle);
				}
			} else {
				if (inHotRect) {
					inHotRect = false;
					Bundle bundel = new Bundle();
					bundel.putString("message", String.valueOf("\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd"));// 正文内容
					MessageBundle msgBundle = new MessageBundle();
					msgBundle.name = MESSAGE_QUIT_HOT_AREA;
					msgBundle.bundle = bundel;
					InternalMessageBus.getInstance().postMessage(msgBundle);
				}
			} 

			// Applies the new alpha and position to the floating image.
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		//拖拽项得到滚动の效果
		int tempPosition = x - dragPointX + dragOffsetX;
		int tempScrollY = y - dragPointY + dragOffsetY;
		int rangeY = itemHeight;
		int maxHeight = this.getHeight() - itemHeight;

		int position = pointToPosition(x, y);
		int allContainCount = getCount();
		// Rounds the item count up to whole rows; for example, 7 items in 3 columns become 9, so
		// upMaxPosition is 6, the first index of the last row.
		int leftCount = allContainCount % numColumns;
		if(leftCount != 0){
			allContainCount += (numColumns - leftCount);
		}
		int upMaxPosition = allContainCount - numColumns;
		//拖拽项不在首行和末行时，靠近边缘则滚动；否则禁止gridview的滚动事件
		if(position < upMaxPosition && position >= numColumns){
			if(tempScrollY < rangeY){
				setEnabled(true);
				//得到第一个可视项的序号
				int position1 = getFirstVisiblePosition();
				smoothScrollToPosition(position1 - 1);
			} else if (tempScrollY > maxHeight) {
				setEnabled(true);
				//得到最后个可视项的序号
				int position2 = getLastVisiblePosition();
				smoothScrollToPosition(position2 + 1);
			}
		} else {
			setEnabled(false);
		}
	}

	
	private void onDrop(int x,int y){
		int tempPosition = pointToPosition(x, y);
		// Releasing outside any item keeps the last known dropPosition, which starts as the drag
		// position.
		if(tempPosition != AdapterView.INVALID_POSITION){
		    dropPosition = tempPosition;
		}
		// The same start and end position means nothing moved.
		if (dropPosition == dragPosition) {
			return;
		}
		System.out.println("dragPosition: " + dragPosition + " dropPosition: " + dropPosition);
	}
	
	//停止拖拽我们要做的事
	private void stopDrag(){
		// Does nothing when no drag image is shown, so a repeated call posts no further messages.
		if(dragImageView != null){
			windowManager.removeView(dragImageView);
			dragImageView = null;

			if (inHotRect) {
				inHotRect = false;
				Bundle bundel = new Bundle();

				// 下标为被拖动项的position减去gridview第一个可见的position，这样才可以得到正确的item
				bundel.putInt("index", dragPosition - getFirstVisiblePosition());
				bundel.putString("message", String.valueOf("\ufffd\ufffd\ufffd\u0374\ufffd\ufffd\ufffd\ufffd\ufffd\u0777\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\u03e2"));// 正文内容
				MessageBundle msgBundle = new MessageBundle();
				msgBundle.name = MESSAGE_DROP_IN_HOT_AREA;
				msgBundle.bundle = bundel;
				InternalMessageBus.getInstance().postMessage(msgBundle);
			}
			else {
				Bundle bundel = new Bundle();
				bundel.putInt("index", dragPosition);
				bundel.putString("message", String.valueOf("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2"));// 正文内容
				MessageBundle msgBundle = new MessageBundle();
				msgBundle.name = MESSAGE_NOT_DROP_IN_HOT_AREA;
				msgBundle.bundle = bundel;
				InternalMessageBus.getInstance().postMessage(msgBundle);
			}

			// Restores the item hidden at the start of the drag.
			if (hiddenItemView != null) {
				hiddenItemView.setVisibility(View.VISIBLE);
				hiddenItemView = null;
			}
		}
	}
}
