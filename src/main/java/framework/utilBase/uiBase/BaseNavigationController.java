/*
 * Runs a stack of pages as child activities of an activity group, shows only the top page's decor
 * view in the container, and rebuilds the navigation bar from that page. startPage builds each
 * stack entry as a map with the keys activityId, classType, intent, view and activity. push,
 * replaceTop, pop and popUntil change the stack and destroy removed activities through the
 * LocalActivityManager, then showTop or revealTop attaches the new top. onCreate pushes the root
 * page first, and the pop paths treat index 0 as fixed. Launch, pop and exit requests arrive as
 * messages in UIMessageHandler.
 */
package framework.utilBase.uiBase;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.androidappframework.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;

/**
 * 导航控制器：以栈的方式管理页面，每个页面都是本ActivityGroup中的一个子Activity。
 * 启动参数：rootViewClass 根页面，firstViewClass 根页面之上的第一个页面（可选），
 * isPad 选择布局，navBarBackground 导航条背景资源。
 * 页面的参数以 "parameterBundle" 传入；SimpleActivityLaunchManager 的三个消息在此处理。
 */
public class BaseNavigationController extends BaseActivityGroup {

	/**
	 * Registered with addMessage in onCreate and compared against the name string in an incoming
	 * message's data.
	 */
	public static final String MESSAGE_LAUNCH = "messageNavigationControllerLaunchActivity";
	public static final String MESSAGE_POP = "messageNavigationControllerPop";
	public static final String MESSAGE_EXIT = "messageNavigationControllerExitSystem";

	/** 当前页面之前的栈顶页面的类型 */
	public Class<?> prevClassType = null;
	/** 根页面的视图，pop到根页面时返回它 */
	public View navRootView = null;

	/**
	 * Index 0 holds the root page; entries are removed only from the top, and no path here removes
	 * the root.
	 */
	private Stack<HashMap<String, Object>> navStack = new Stack<HashMap<String, Object>>();
	/**
	 * Incremented for each started page so that ids stay unique when the same class is pushed
	 * twice, giving for example Name:3 and Name:4.
	 */
	private int activitySeq = 0;
	private View frameRoot;
	private ViewGroup pageContainer;
	private ViewGroup navBar;
	private ViewGroup leftArea;
	private ViewGroup expandedArea;
	private ViewGroup rightArea;
	private ViewGroup quickLaunchArea;
	/**
	 * Handed to every page, so pages hold only a weak link back to this controller.
	 */
	private WeakReference<BaseNavigationController> selfReference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfReference = new WeakReference<BaseNavigationController>(this);
		Intent intent = getIntent();
		// The isPad extra chooses between two frame layouts, and both must define every id looked
		// up below.
		setContentView(intent.getBooleanExtra("isPad", false) ? R.layout.base_navigation_controller_fram_pad
				: R.layout.base_navigation_controller_fram);
		frameRoot = findViewById(R.id.ll_base_app_continer).getRootView();
		pageContainer = (ViewGroup) findViewById(R.id.ll_base_app_continer);
		navBar = (ViewGroup) findViewById(R.id.rl_base_navigation_controller_fram_nav_bar);
		leftArea = (ViewGroup) findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_leftbutton_area);
		expandedArea = (ViewGroup) findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_expanded_area);
		rightArea = (ViewGroup) findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_rightbutton_area);
		quickLaunchArea = (ViewGroup) findViewById(R.id.rl_base_navigation_controller_fram_nav_bar_quick_launch_button_area);
		// A value of 0 means no extra was supplied, so the layout's own background is kept.
		int navBarBackground = intent.getIntExtra("navBarBackground", 0);
		if (navBarBackground != 0) {
			navBar.setBackgroundResource(navBarBackground);
		}

		addMessage(MESSAGE_LAUNCH);
		addMessage(MESSAGE_POP);
		addMessage(MESSAGE_EXIT);

		Class<?> rootViewClass = (Class<?>) intent.getSerializableExtra("rootViewClass");
		// The root is pushed before navRootView is read, because topView returns null while the
		// stack is empty.
		push(rootViewClass, null);
		navRootView = topView();
		((IBaseActivity) topActivity()).comeToForeground(true);
		// An optional page goes straight above the root, so the user lands on it and back still
		// leads to the root.
		Class<?> firstViewClass = (Class<?>) intent.getSerializableExtra("firstViewClass");
		if (firstViewClass != null) {
			push(firstViewClass, null);
		}
	}

	public Stack<HashMap<String, Object>> getNavStack() {
		return navStack;
	}

	/**
	 * 压入一个新页面
	 */
	public void push(Class<?> classType, Bundle bundle) {
		// The old top's class is recorded in prevClassType, and that page is sent to the
		// background before the new one starts.
		if (!navStack.isEmpty()) {
			prevClassType = (Class<?>) navStack.peek().get("classType");
			((IBaseActivity) topActivity()).comeToBackground();
		}
		HashMap<String, Object> entry = startPage(classType, bundle);
		navStack.push(entry);
		IBaseActivity page = (IBaseActivity) entry.get("activity");
		// A page can turn off its push animation through closeAnimation; 0 is then passed and
		// showTop does not animate.
		showTop(page.closeAnimation() ? 0 : page.getPushInAnimation());
	}

	/**
	 * 用新页面替换栈顶页面
	 */
	public void replaceTop(Class<?> classType, Bundle bundle) {
		// With only the root on the stack nothing is removed, so replacing the root pushes the new
		// page above it.
		if (navStack.size() > 1) {
			HashMap<String, Object> top = navStack.pop();
			getLocalActivityManager().destroyActivity((String) top.get("activityId"), true);
		}
		push(classType, bundle);
	}

	/**
	 * 弹出栈顶页面。只剩根页面时不弹出，返回navRootView；否则返回被弹出的页面视图。
	 */
	public View pop() {
		if (navStack.size() <= 1) {
			return navRootView;
		}
		HashMap<String, Object> top = navStack.pop();
		View popedView = (View) top.get("view");
		getLocalActivityManager().destroyActivity((String) top.get("activityId"), true);
		// Restarts the new top's activity and shows it with its pop-in animation.
		revealTop();
		return popedView;
	}

	public void popToRoot() {
		// Matching the root's activity id pops everything above index 0; on an empty stack the id
		// is null, the search is skipped, and revealTop returns at once.
		popUntil(null, navStack.isEmpty() ? null : (String) navStack.get(0).get("activityId"));
	}

	@Override
	public void popToActivity(String activityId) {
		popUntil(null, activityId);
	}

	/**
	 * 弹出到栈中最上面的该类型页面；classType为null或不在栈中时显示当前栈顶页面
	 */
	public void popToActivity(Class<?> classType) {
		popUntil(classType, null);
	}

	/**
	 * 弹出到该页面，并切换到其工具栏的指定项
	 */
	public void popToActivity(Class<?> classType, String menu) {
		// The toolbar switch applies only when the page now on top is itself an activity group.
		popToActivity(classType);
		Activity top = topActivity();
		if (top instanceof BaseActivityGroup) {
			((BaseActivityGroup) top).showItemOfToolBar(menu);
		}
	}

	/**
	 * 在后台启动页面，不入栈也不显示，返回该页面对象
	 */
	public Activity launchBackground(Class<?> classType, Bundle bundle) {
		// The page is started, but it gets no stack entry and nothing is added to the container.
		HashMap<String, Object> entry = startPage(classType, bundle);
		if (!navStack.isEmpty()) {
			// 重新激活当前栈顶页面
			getLocalActivityManager().startActivity((String) navStack.peek().get("activityId"),
					(Intent) navStack.peek().get("intent"));
		}
		// The Activity stays alive in the manager without a stack entry, so pop and popUntil never
		// destroy it.
		return (Activity) entry.get("activity");
	}

	private void popUntil(Class<?> classType, String activityId) {
		int index = -1;
		// Searches from the top down, so the topmost match wins; when both criteria are null the
		// loop does not run.
		for (int i = navStack.size() - 1; i >= 0 && (classType != null || activityId != null); i--) {
			HashMap<String, Object> entry = navStack.get(i);
			if ((classType != null && classType.equals(entry.get("classType")))
					|| (activityId != null && activityId.equals(entry.get("activityId")))) {
				index = i;
				break;
			}
		}
		// index stays -1 when nothing matched, so nothing is popped; a match at index 1 on a stack
		// of 4 pops two entries and leaves the match on top.
		while (index >= 0 && navStack.size() > index + 1) {
			HashMap<String, Object> top = navStack.pop();
			getLocalActivityManager().destroyActivity((String) top.get("activityId"), true);
		}
		// Runs even when nothing was popped, so the current top is shown again with its pop-in
		// animation.
		revealTop();
	}

	private HashMap<String, Object> startPage(Class<?> classType, Bundle bundle) {
		String activityId = classType.getName() + ":" + (++activitySeq);
		Intent intent = new Intent(this, classType);
		if (bundle != null) {
			// Pages read all their arguments from this single extra.
			intent.putExtra("parameterBundle", bundle);
		}
		LocalActivityManager manager = getLocalActivityManager();
		// The decor view kept in the entry is the view that showTop later moves into
		// pageContainer.
		View view = manager.startActivity(activityId, intent).getDecorView();
		Activity activity = manager.getActivity(activityId);
		IBaseActivity page = (IBaseActivity) activity;
		// Every started class must implement IBaseActivity, or this cast throws
		// ClassCastException.
		page.setNavigationController(selfReference);
		page.setParentContainer(frameRoot);
		page.setActivityId(activityId);
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put("activityId", activityId);
		entry.put("classType", classType);
		entry.put("intent", intent);
		entry.put("view", view);
		entry.put("activity", activity);
		return entry;
	}

	private void revealTop() {
		if (navStack.isEmpty()) {
			return;
		}
		HashMap<String, Object> top = navStack.peek();
		// The top page is started again through the manager under its own id and stored intent
		// before it is shown.
		getLocalActivityManager().startActivity((String) top.get("activityId"), (Intent) top.get("intent"));
		IBaseActivity page = (IBaseActivity) top.get("activity");
		showTop(page.closeAnimation() ? 0 : page.getPopInAnimation());
		page.comeToForeground(true);
	}

	private void showTop(int animationId) {
		View view = topView();
		// The container holds only one page view; detach first removes the view from any earlier
		// parent, because Android refuses to add a view that still has one.
		pageContainer.removeAllViews();
		detach(view);
		pageContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (animationId != 0) {
			view.startAnimation(AnimationUtils.loadAnimation(this, animationId));
		}
		final Activity activity = topActivity();
		IBaseActivity page = (IBaseActivity) activity;
		navBar.setVisibility(page.getNavBarVisibility());
		View leftButton = page.getLeftbutton();
		// A default back button is built only for pages above the root that supply no left button
		// and do not hide it; it sends a back key-down to the page, as the hardware key does
		// through onKeyDown.
		if (leftButton == null && !page.hiddenLeftButton() && navStack.size() > 1) {
			Button back = new Button(this);
			back.setText("返回");
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			});
			leftButton = back;
		}
		// Hiding the left button overrides both a page-supplied button and the default one.
		setArea(leftArea, page.hiddenLeftButton() ? null : leftButton);
		setArea(expandedArea, page.getExpandedButton());
		setArea(rightArea, page.getRightButton());
		setArea(quickLaunchArea, page.getQuickLaunchButton());
	}

	private void setArea(ViewGroup area, View button) {
		// Each area is cleared every time, so a page that returns null leaves that area empty.
		area.removeAllViews();
		if (button != null) {
			detach(button);
			area.addView(button);
		}
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	private View topView() {
		return navStack.isEmpty() ? null : (View) navStack.peek().get("view");
	}

	private Activity topActivity() {
		return navStack.isEmpty() ? null : (Activity) navStack.peek().get("activity");
	}

	@Override
	public void UIMessageHandler(Message msg) {
		Bundle data = msg.getData();
		String name = data.getString("name");
		if (MESSAGE_LAUNCH.equals(name)) {
			Class<?> classType = (Class<?>) data.getSerializable("classType");
			// The whole message data Bundle becomes the page's parameters, so the page also sees
			// name, classType and the relplaceTop flag.
			if (data.getBoolean("relplaceTop")) {
				replaceTop(classType, data);
			} else {
				push(classType, data);
			}
		} else if (MESSAGE_POP.equals(name)) {
			pop();
		} else if (MESSAGE_EXIT.equals(name)) {
			finish();
		}
	}

	/**
	 * 返回键交给栈顶页面处理（页面自己决定pop或提示），控制器始终消费该键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && topActivity() != null) {
			topActivity().onKeyDown(keyCode, event);
			return true;
		}
		// Reached for other keys, or when the stack is empty, where the default group handling
		// applies.
		return super.onKeyDown(keyCode, event);
	}
}
