/*
 * Builds a drop-down popup menu from either an inflated layout or a list of item maps, and reports
 * taps back to an IBaseActivity. Both constructors store the context, activity and anchor, then
 * run one of two init paths. Each path creates the content view, wires every Button and
 * ImageButton inside it to one shared listener, and wraps the view in a PopupWindow. A tap
 * dismisses the popup and passes the tapped view's id to menuItemSelect. The showMenu overloads
 * only display the popup already built, so nothing appears if init left it null.
 */
package framework.uiComponent;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidappframework.R;

import framework.MyApplication;
import framework.utilBase.uiBase.IBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleMenuDialog {
	
	// 上下文
	private Context context=null;
	
	/**
	 * Receiver of menu selections; when null, taps on items are ignored and the menu stays open.
	 */
	private IBaseActivity iActivity = null;
	
	// 锚点布局
	protected View anchorView = null;
	
	// 菜单内容布局
	protected ViewGroup rootView = null;
	
	// 菜单内容为重使用的菜单
	protected PopupWindow popupWindow = null;
	
	/**
	 * The layout's Buttons and ImageButtons become the menu items, and their view ids are the
	 * values passed to menuItemSelect.
	 */
	public SimpleMenuDialog(Context context,IBaseActivity iActivity,View anchorView,int layoutId) {
		this.context = context;
		this.iActivity = iActivity;
		this.anchorView = anchorView;
		this.init(layoutId);
	}
	
	/**
	 * Each map supplies "title", "tag" and an optional "iconIndex". The tag is parsed as an int
	 * and becomes the button id reported on tap, and iconIndex is parsed as a drawable resource
	 * id. A null or empty list builds no popup.
	 */
	public SimpleMenuDialog(Context context,IBaseActivity iActivity,View anchorView,ArrayList<HashMap<String,String>> itemValues) {
		this.context = context;
		this.iActivity = iActivity;
		this.anchorView = anchorView;
		this.init(itemValues);
	}
	
	private void init(int layoutId) {
		// init popup window
        if (popupWindow==null) {
	        LayoutInflater inflater 
			= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated without a parent, so the root's XML layout params are not applied; the cast
			// requires the layout root to be a ViewGroup.
			View view = inflater.inflate(layoutId, null);
			rootView = (ViewGroup)view;
			
			this.setOnClickListener(rootView);
			
			// The view has not been measured yet, so these sizes are zero; they are replaced by
			// WRAP_CONTENT right after.
			popupWindow = new PopupWindow(view,view.getMeasuredWidth(),view.getMeasuredHeight(),false);
	        
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			
			// PopupWindow reacts to outside touches and the back key only when it has a
			// background, so an empty drawable is set to let it dismiss that way.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
        }
	}

	/**
	 * Extra pixels added to every item width, on top of the widest title and the widest icon.
	 */
	private final static int menuItemTitleGap = 30;
	
	/**
	 * 通过字典初始化菜单
	 * @param itemValues
	 */
	private void init(ArrayList<HashMap<String,String>> itemValues) {
		// Leaves popupWindow null, which turns every showMenu call into a no-op.
		if (itemValues==null || itemValues.size()<=0) {
			return;
		}
		
		// init popup window
        if (popupWindow==null) {
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			
			view.setBackgroundDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.simple_rounded_rectangle_modeless_meun_dialog));
			// Alpha 0 hides the rounded background drawable completely, so only the item buttons
			// are visible.
			view.getBackground().setAlpha(0);
			
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// The items sit inside a ScrollView, so a long list scrolls instead of running off the
			// screen.
			ScrollView scrollView = new ScrollView(context);
			view.addView(scrollView);
			
			LinearLayout ll = new LinearLayout(context);
			ll.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(ll);
			
			float maxWidthTitle = 0;
			float maxImageWidth = 0;
			
			// Scratch view used only for measuring; it uses the same 18sp size as the buttons, so
			// measured widths match the rendered text.
			TextView textView = new TextView(context);
			
			int i = 0;
            // The first pass finds the widest title and the widest icon, so that every button can
            // share one width.
            for (i = 0; i < itemValues.size(); i++) {
            	HashMap<String, String> item = itemValues.get(i);
            	if (item != null) {
            		String titleString = item.get("title");
            		String iconIndex = item.get("iconIndex");
            		
            		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        			textView.setText(titleString);
        			float titleWidth = textView.getPaint().measureText(titleString);
        			if (titleWidth > maxWidthTitle) {
        				maxWidthTitle = titleWidth;
        			}
        			
        			if (iconIndex != null) {
        				// A non-numeric iconIndex throws NumberFormatException here, before any
        				// button has been created.
        				float imageWidth = MyApplication.getAppContext().getResources().getDrawable(Integer.parseInt(iconIndex)).getMinimumWidth();
            			if (imageWidth > maxImageWidth) {
            				maxImageWidth = imageWidth;
            			}
            		}
            	}
            }
            
            // Example: titles measuring 120 and 80 px with a 48 px icon give 120 + 30 + 48 = 198
            // px for every button.
            maxWidthTitle += (menuItemTitleGap+maxImageWidth);
            
            for (i = 0; i < itemValues.size(); i++) {
            	HashMap<String, String> item = itemValues.get(i);
            	if (item != null) {
            		String keyString = item.get("title");
            		String tag = item.get("tag");
            		String iconIndex = item.get("iconIndex");
            		
            		Button button = new Button(context);
        			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        			button.setText(keyString);
        			// A missing or non-numeric tag throws NumberFormatException. Duplicate tags
        			// give buttons the same id, so the selection callback cannot tell them apart.
        			button.setId(Integer.parseInt(tag));
        			button.setGravity(Gravity.CENTER);
        			button.setBackgroundDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.simple_rounded_rectangle_modeless_menu_item_select_state));
        			button.setTextColor(MyApplication.getAppContext().getResources().getColor(R.drawable.white));
        			button.setHintTextColor(0);
        			
        			// icon
        			if (iconIndex != null) {
        				Drawable leftImage = MyApplication.getAppContext().getResources().getDrawable(Integer.parseInt(iconIndex));
    					// setCompoundDrawables does not size the drawable itself, unlike the
    					// WithIntrinsicBounds variant, so the bounds must be set first.
    					leftImage.setBounds(0, 0,leftImage.getMinimumWidth(),leftImage.getMinimumHeight());
    					button.setCompoundDrawables(leftImage, null, null, null);
        			}
        			
        			android.widget.LinearLayout.LayoutParams lp1 
        			= new android.widget.LinearLayout.LayoutParams((int)maxWidthTitle, 
        												LinearLayout.LayoutParams.WRAP_CONTENT);
        			ll.addView(button,lp1);
        			
        			// Separators are added by list index, so none follows the last entry.
        			if (i+1 < itemValues.size()) {
        				addSeparatorLine(ll);
        			}
            	}
            }
			
			rootView = view;
			// Must run after all buttons are added, because the walk only finds children that
			// exist at this moment.
			this.setOnClickListener(rootView);
	        
			popupWindow = new PopupWindow(view,view.getMeasuredWidth(),view.getMeasuredHeight(),false);
	        
			popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
        }
	}
	
	/**
	 * 菜单，分隔线
	 * @param container
	 */
	private void addSeparatorLine(LinearLayout container) {
		// top
		View v = new View(context);
		// Stacks a dark line and a light line, each 1 px high and as wide as the container, to
		// form a two-tone divider.
		android.widget.LinearLayout.LayoutParams lp2 
		= new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		v.setBackgroundColor(MyApplication.getAppContext().getResources().getColor(R.drawable.separator_line_color_black));
		container.addView(v,lp2);
		
		// bottom
		View v2 = new View(context);
		android.widget.LinearLayout.LayoutParams lp3 
		= new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		v2.setBackgroundColor(MyApplication.getAppContext().getResources().getColor(R.drawable.separator_line_color_light));
		container.addView(v2,lp3);
	}
	
	/**
	 * set onClick listener recursively
	 * @param viewGroup
	 */
	private void setOnClickListener(ViewGroup viewGroup) {
		// Walks the tree depth-first. ImageButton is not a Button subclass, so it needs its own
		// branch, and children of any other type get no listener.
		if (viewGroup!=null) {
			for (int i=0;i<viewGroup.getChildCount();i++) {
				View child = viewGroup.getChildAt(i);
				if (child!=null) {
					if (child instanceof ViewGroup || child instanceof ScrollView) {
						ViewGroup vg =(ViewGroup)child; 
						this.setOnClickListener(vg);
					} else if (child instanceof Button) {
						Button button = (Button)child;
						button.setOnClickListener(onClickListener);
					} else if (child instanceof ImageButton) {
						ImageButton button = (ImageButton)child;
						button.setOnClickListener(onClickListener);
					}
				}
			}
		}
	}
	
	/**
	 * implement the onClickLinesner for all the controls
	 */
	private OnClickListener onClickListener = new 	OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only Buttons and ImageButtons act on a tap, and the popup is closed before the
			// selection callback runs.
			if (iActivity!=null && (v instanceof Button || v instanceof ImageButton)) {
				// dismiss the popupWindow
				popupWindow.dismiss();
				
				// delegate the menu item select event
				iActivity.menuItemSelect(v.getId());
			}
		}
	};
	
	/**
	 * show the menu dialog
	 */
	public void showMenu() {
		if (anchorView!=null && popupWindow!=null) {
			popupWindow.showAsDropDown(anchorView,0x0098967F,0);
		}
	}
	
	public void showMenu(View parent, int gravity, int x, int y){
		// Positions the popup relative to parent, yet still requires anchorView to be non-null.
		if (anchorView!=null && popupWindow!=null) {
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}
	
	public void showMenu(int x,int y) {
		if (anchorView!=null && popupWindow!=null) {
			// x and y are pixel offsets from the anchor's bottom-left corner.
			popupWindow.showAsDropDown(anchorView,x,y);
		}
	}

}
