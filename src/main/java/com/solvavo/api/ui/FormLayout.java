/*
 * Hosts one full-screen form as a RelativeLayout made of a background view, a title bar or
 * toolbar, header and footer stacks, a content container and a centered progress spinner, plus an
 * optional navigation drawer. The constructor builds the fixed pieces, but the content container
 * exists only after setFormType, which must run before any content, padding, header-fixing or
 * transition call. addChild and addChildAt route each child to the header stack, the footer stack
 * or the content, going by its segment-item flags. show() applies padding, background, title and
 * drawer state, then registers the form as the current one. Touches pass an optional clip
 * rectangle, then reach child views, a touch interceptor and every registered gesture and scale
 * detector.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import app.layout.AnimatedLayout;
import app.layout.LuaValues;
import app.layout.PullPushAnimator;
import app.layout.PullToRefreshView;
import app.layout.TouchInterceptor;

import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class FormLayout extends RelativeLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ItemWidget {

	/**
	 * Holds an ActivityInfo screen-orientation constant chosen by setDisplayOrientation; unknown
	 * input codes leave the previous value in place.
	 */
	private int displayOrientation;
	/**
	 * Only stored and read back through getSoftInputMode; nothing in this class applies it to a
	 * window.
	 */
	private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	
	private boolean swipeEnabled = true;
	/**
	 * Chosen by setFormType: 1 and 3 build a paged AnimatedLayout and any other value a
	 * ScrollableLinearLayout. Only type 0 lets setTransitionType and setPagingMode move the pages
	 * container.
	 */
	private int formType = 0;
	
	/**
	 * Receives the ContextMenuEntry whose title matches a clicked menu item in onMenuItemClick.
	 */
	private ContextMenuListener menuItemClickListener = null;
	/**
	 * These two listeners are kept so setFormType can hand them to a content container created
	 * after they were set.
	 */
	private StateListener formContentListener;
	private AnimatedLayout.TouchListener contentModeListener;

	/**
	 * Insets from setInsets in left, top, right, bottom order, added on top of basePadding by
	 * applyInsets.
	 */
	private Rect formPadding = new Rect(0, 0, 0, 0);
	private Rect basePadding = new Rect(0, 0, 0, 0); // Base padding specified on the scrollcontainer
	
	/**
	 * Raw Vector of ContextMenuEntry objects; show() hands it whole to the options menu, and
	 * onMenuItemClick searches it by title.
	 */
	private Vector menuItems = new Vector<>();

	private String title;
	private String formId = null;

	private TextView titleView;
	private LinearLayout titleContainer;
	/**
	 * Created in setFormType, so it is null until then; the methods that add children dereference
	 * it without a check.
	 */
	private PagedLayoutHost contentView;

	private Drawable formBackground;
	
	private Context context = null;
	/**
	 * Vertical stacks with ids 3 and 4, the ids that setHeaderFixed and setFooterFixed anchor the
	 * content to. They become children of this form only through setHeaderFooterAttached(false).
	 */
	LinearLayout headerLayout, footerLayout;

	/**
	 * Last transition stored by setTransitionType; setPagingMode reads it to decide whether a
	 * switch is needed.
	 */
	public int transitionType = 0;
	
	/**
	 * Layout params of the content's parent container, created in setFormType and reused by
	 * transitions and wrapContent so the replacement view keeps the same position rules.
	 */
	private RelativeLayout.LayoutParams contentParams = null;
	private FrameLayout.LayoutParams contentLayoutParams;
	
    /**
     * View ids looked up by name once per class load; the header, toolbar and progress bar are
     * positioned relative to them.
     */
    final public static int titleLayoutId = KonyMain.getViewId("TITLE_LAYOUT");
    final public static int scrollLayoutId = KonyMain.getViewId("SCROLL_LAYOUT");
    private static int actionBarLayoutId = KonyMain.getViewId("ACTIONBAR_LAYOUT");

	private View backgroundView;
	private Drawable titleBackground;
	private Toolbar actionBar;

	public boolean loaded;
	public int formIndex = 0;

	private TouchInterceptor touchInterceptor;
	private ScrollStateListener scrollStateListener;
	private KeyboardListener keyboardListener;
	private SwipeCallback swipeCallback;
	private HideListener hideListener;
	private ShowListener showListener;

	private PaintDrawable progressBackground = null;
	private ProgressBar progressBar;

	// String announced by assistive technology.
	private String accessibilityHint = null;

	private FormScrollView.FormHeightListener formHeightListener;
	
	/**
	 * The flag, not the color value, decides whether setProgressVisible tints the spinner, so any
	 * int counts as a chosen color once setProgressColor has run.
	 */
	private int progressColor = 0;
	private boolean progressColorSet = false;
	/**
	 * When a flag is true the content is not anchored to that stack, and onSizeChanged (from
	 * platformVersion 7000) leaves that stack's height out.
	 */
	private boolean headerFixed = false;
	private boolean footerFixed = false;
	
	/**
	 * Count views added through addHeaderView and addFooterView; addChildAt uses them to keep
	 * inserted items after the fixed headers and before the fixed footers.
	 */
	private int headerCount = 0;
	private int footerCount = 0;
	private ViewStyle titleStyle;
	private ViewStyle formStyle;
	/**
	 * Set by setTitleBackground; once true, a style's title background no longer replaces the
	 * explicit drawable.
	 */
	private boolean titleBackgroundSet;
	
	// Whether the header and footer layouts come attached with the markup.
	private boolean headerFooterAttached;
	
	/**
	 * Builds the fixed child views; the content container and progress bar are added later by
	 * setFormType, and the header and footer stacks by setHeaderFooterAttached.
	 */
	public FormLayout(Context context) {

		super(context);

		this.context = context;
		this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Title bar: a gray centered row holding a bold 18sp text view that stays hidden until
		// setTitle gives it text.
		titleContainer = new LinearLayout(this.context);
		titleContainer.setBackgroundColor(Color.GRAY);
		titleContainer.setGravity(Gravity.CENTER);
		LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleContainer.setLayoutParams(containerParams);
		titleContainer.setId(titleLayoutId);
        titleView = new TextView(this.context);
        titleView.setVisibility(View.GONE);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 5 dp above and below the title text, converted to pixels.
        titleLayoutParams.topMargin = ViewStyle.toPixels(5);
        titleLayoutParams.bottomMargin = ViewStyle.toPixels(5);
        titleLayoutParams.weight = 1;
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleContainer.addView(titleView);
		
		// Indeterminate spinner on a translucent rounded backdrop, hidden until
		// setProgressVisible(true).
		progressBar = new ProgressBar(this.context);
		LayoutParams progLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progLp.addRule(CENTER_IN_PARENT, scrollLayoutId);
		progressBackground = new PaintDrawable(Color.argb(128, 192, 192, 192));
		progressBackground.setCornerRadius(6);
		progressBar.setBackgroundDrawable(progressBackground);
		progressBar.setIndeterminate(true);
		progressBar.setMinimumWidth(ViewStyle.toPixels(8));
		progressBar.setMinimumHeight(ViewStyle.toPixels(8));
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(progLp);
		
        //Layout to which footer and header could be added for the scaffolding markup.
        footerLayout = new LinearLayout(this.context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        // Id 4 is the anchor that setFooterFixed(false) places the content above.
        footerLayout.setId(4);
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayout.setLayoutParams(footerLayoutParams);
        footerLayout.setVisibility(View.GONE);

		backgroundView = new View(this.context);
		LayoutParams bgLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgLp.addRule(ALIGN_PARENT_TOP);

		// Added first so it draws beneath every later child; show() and setBackgroundStyle give it
		// the form background.
		this.addView(backgroundView);
		this.addView(titleContainer);

		//Layout to which the headers, footer could be attached.
	    headerLayout = new LinearLayout(this.context);
	    // Id 3 is the anchor that setHeaderFixed(false) places the content below.
	    headerLayout.setId(3);
	    headerLayout.setOrientation(LinearLayout.VERTICAL);
	    RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    int idToBelow;
	
		// isActionBarEnabled() reads the field's initial true here, because field initializers run
		// before the constructor body and setActionBarEnabled needs a built instance.
		if(ActionBarHelper.shouldHideHoloActionBar() && isActionBarEnabled()){
			actionBar = KonyMain.getToolbar();
			if (actionBar != null) {
				
				// Gives the shared toolbar the id the header is anchored below.
				actionBar.setId(actionBarLayoutId);
				
				// Detach the action bar from any previous parent before adding it.
				if(actionBar.getParent() != null)
					((ViewGroup)actionBar.getParent()).removeView(actionBar);
				
				// The toolbar sits under the title bar at the helper's action-bar height.
				LayoutParams layoutParams = new RelativeLayout.LayoutParams ( LayoutParams.MATCH_PARENT, ActionBarHelper.getActionBarHeight() );
				layoutParams.addRule(BELOW, titleLayoutId);
				actionBar.setLayoutParams(layoutParams);
				this.addView(actionBar);
			}
			idToBelow = actionBarLayoutId;
		} else {
			idToBelow = titleLayoutId;
		}
		
		// The header goes under the toolbar id in the toolbar branch and under the title bar
		// otherwise.
		headerLayoutParams.addRule(RelativeLayout.BELOW, idToBelow);
	    headerLayout.setLayoutParams(headerLayoutParams);

		// With the platform action bar hidden, the title container is hidden for good, home is
		// disabled and the helper background cleared; setTitle and setTitleStyle then send their
		// background to the helper instead.
		if(ActionBarHelper.shouldHideHoloActionBar()){
			setTitleVisible(false);
			ActionBarHelper.setHomeButtonEnabled(false);
			ActionBarHelper.setBackground(null);		   
		}

          // Only wear devices get a fling detector. The field's null initializer has already run,
          // so this assignment stands; onInterceptTouchEvent and dispatchTouchEvent test the field
          // for null.
          if (KonyApplication.isWearDevice) {
            flingDetector = new GestureDetector(new FlingListener());
          }
	}

    final public void setFormId(String formId) {

        this.formId = formId;
    }

    final public String getFormId() {

        return formId;
    }

    /**
     * Keeps the screen awake while the spinner shows. The tint is chosen each time it is shown:
     * MULTIPLY with the stored color once setProgressColor has run, otherwise any earlier filter
     * is cleared.
     */
    final public void setProgressVisible(boolean progressVisible) {

        progressBar.setKeepScreenOn(progressVisible);
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);

        if (progressVisible) {

            if (progressColorSet==true) {

                progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            }
            else {

            	progressBar.getIndeterminateDrawable().clearColorFilter();
            }
        }
    }

    /**
     * Only stores the color; a spinner already on screen picks it up at the next
     * setProgressVisible(true).
     */
    final public void setProgressColor(int color) {

        this.progressColor = color;
        this.progressColorSet = true;

    }

    /**
     * Detaches a view from its current parent and logs it, since adding a view that still has a
     * parent throws IllegalStateException.
     */
    private static void removeFromParent(View view) {
        View parentLayout = (View) view.getParent();
        if (parentLayout != null) {
            KonyApplication.getLogger().log(0, "KonyForm", "The child being added already has a parent so removing it");
            ((ViewGroup)parentLayout).removeView(view);
        }
    }

	/**
	 * Adds straight into the content container with no header or footer routing.
	 */
	final public void addContentView(View widget) {
		contentView.addChildView(widget);
	}

    /**
     * A SegmentItem, or an ItemContainer whose first child is one, goes to the header stack when
     * marked header and to the footer stack when marked footer, making that stack visible; every
     * other view goes to the content.
     */
    final public void addChild(View view) {

        removeFromParent(view);
        SegmentItem item = null;
        
        if (view instanceof SegmentItem || view instanceof ItemContainer) {
            if (view instanceof SegmentItem) {
                item = (SegmentItem) view;
            } else {
                // Only the first child decides; getChildAt returns null for an empty container,
                // which then falls through to the content.
                View child = ((ItemContainer) view).getChildAt(0);
                if (child instanceof SegmentItem) {
                    item = (SegmentItem) child;
                }
            }

            if (item == null) {
                contentView.addChildView(view);
            } else if (item.isHeader()) {
                headerLayout.addView(view);
                headerLayout.setVisibility(View.VISIBLE);
            } else if (item.isFooter()) {
                footerLayout.addView(view);
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                contentView.addChildView(view);
            }

        } else {
            contentView.addChildView(view);
        }
    }

	/**
	 * Same routing as addChild, but inserts at a position and clamps any index past the end down
	 * to the end.
	 */
	final public void addChildAt(View view, int index) {
		
		removeFromParent( view );
		SegmentItem item = null;
		
        if (view instanceof SegmentItem || view instanceof ItemContainer) {
            if (view instanceof SegmentItem) {
                item = (SegmentItem) view;
            } else {
                // As in addChild, a container whose first child is not a segment item goes into
                // the content.
                View child = ((ItemContainer) view).getChildAt(0);
                if (child instanceof SegmentItem) {
                    item = (SegmentItem) child;
                }
            }
            if (item != null && item.isHeader()) {
                // Header positions count after the views added by addHeaderView. Example:
                // headerCount 2 and index 1 give 3; with 3 children that stays 3, with 2 children
                // it clamps to 2.
                index += headerCount;
                int hcsize = headerLayout.getChildCount();
                index = (index <= hcsize ? index : hcsize);
                headerLayout.addView(view, index);
                headerLayout.setVisibility(View.VISIBLE);
            } else if (item != null && item.isFooter()) {
                // Footer inserts are capped so they land before the footerCount views appended by
                // addFooterView. Example: 5 children, footerCount 2, index 4 clamps to 3.
                int fcsize = (footerLayout.getChildCount() - footerCount);
                index = (index <= fcsize ? index : fcsize);
                footerLayout.addView(view, index);
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                // Content inserts clamp to the pages container's current child count.
                int csize = contentView.getPagesContainer().getChildCount();
                index = (index <= csize ? index : csize);
                contentView.addViewAt(view, index);
            }
        } else {
            int csize = contentView.getPagesContainer().getChildCount();
            index = (index <= csize ? index : csize);
            contentView.addViewAt(view, index);
        }
	}
	
	/**
	 * Unlike addChild, always uses the header stack, counts the view in headerCount and marks a
	 * SegmentItem or AnimatedLayout as a header.
	 */
	final public void addHeaderView(View view) {
		
	    ViewGroup parentLayout = (ViewGroup) view.getParent();
	    if (parentLayout != null) {
	        parentLayout.removeView(view);
	    }
		headerLayout.addView(view);
		headerLayout.setVisibility(View.VISIBLE);
		headerCount++;
		if(view instanceof SegmentItem) {
			((SegmentItem)view).setHeader(true);
		} else if(view instanceof AnimatedLayout) {
			((AnimatedLayout)view).setHeader(true);
		}
	}
	
	/**
	 * Footer twin of addHeaderView: appends to the footer stack, bumps footerCount and marks the
	 * view as a footer.
	 */
	final public void addFooterView(View view){
		ViewGroup parentLayout = (ViewGroup) view.getParent();
		if (parentLayout != null) {
			parentLayout.removeView(view);
		}
		footerLayout.addView(view);
		footerLayout.setVisibility(View.VISIBLE);
		footerCount++;
		if (view instanceof SegmentItem){
			((SegmentItem)view).setFooter(true);
		} else if (view instanceof AnimatedLayout){
			((AnimatedLayout)view).setFooter(true);
		}
	}

	final public void addContentViewAt(View view, int index, ViewGroup.LayoutParams lp) {
		// No clamping here, unlike addChildAt; the index and params go to the content view as
		// given.
		contentView.addViewAt(view, index, lp);
	}

	final public void addContentViewWithParams(View widget, ViewGroup.LayoutParams lp) {
		contentView.addChildView(widget, lp);
	}
	
	/**
	 * Stores the title so show() can pass it to the action bar helper. With the platform action
	 * bar hidden, only the title background is forwarded and the text view is left alone;
	 * otherwise null hides the text and any string shows it.
	 */
	final public void setTitle(String title) {
		this.title = title;
		if (ActionBarHelper.shouldHideHoloActionBar())
		{
			if (titleBackground != null)
			{
				ActionBarHelper.setBackground(titleBackground);
			}
			return;
		}
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			// The style's background is applied only when a style is set and setTitleBackground
			// has not supplied a drawable.
			if (titleStyle != null 
					&& 
				!titleBackgroundSet
				&&
				titleBackground != null) {
				titleContainer.setBackgroundDrawable(titleBackground);
			}
			// Announces the title only while no accessibility hint is set.
			if (accessibilityHint == null){
				LuaWidget.announceAccessibilityHint(title, null);
			}
        }
	}

	final public String getTitle() {
		return title;
	}

	final public void addMenuItem(ContextMenuEntry item) {
		menuItems.add(item);
	}

	/**
	 * Builds a new background drawable from the style, or clears it for null. The drawable reaches
	 * the screen only through show() or setBackgroundStyle.
	 */
	final public void setFormStyle(ViewStyle style) {
		formStyle = style;
		if (style != null) {
			formBackground = style.createDrawable();		
		} else {
			formBackground = null;
		}
	}

	@Override
	final public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds one fixed "Context Menu" entry whatever view is pressed.
		menu.add("Context Menu");
	}

	/**
	 * Applies padding, options menu, background, title and drawer state, then registers this as
	 * the activity's current form. Needs setFormType first, since applyInsets reads the content
	 * container.
	 */
	final public void show() {
		
		applyInsets();
		
		KonyMain.setOptionsMenuItems(menuItems);
		
		boolean titleVisible = false;
		if(titleContainer.getVisibility() == View.VISIBLE){
			titleVisible = true;
		}
		
		if (formBackground != null) {

			if (titleVisible)
			{
				// measure(0, 0) asks for the title's unspecified natural size so the background
				// can start below it. Example: a 120 px title gives an InsetDrawable with a 120 px
				// top inset.
				titleContainer.measure(0, 0);
				int titleHeight = titleContainer.getMeasuredHeight();
				
				InsetDrawable insetDrawable = new InsetDrawable(formBackground, 0, titleHeight, 0, 0);
				backgroundView.setBackgroundDrawable(insetDrawable);
			}
			else {
				backgroundView.setBackgroundDrawable(formBackground);
			}
		}
		
		// A null title is passed to the helper as the empty string.
		ActionBarHelper.setTitle(title != null? title : "", titleStyle);
		
		if(drawerEnabled) {
			String packageName = context.getPackageName();
			Resources resources = context.getResources();
	
			KonyMain ctx = KonyMain.getActContext();
			// The toggle left from an earlier form is unregistered first so that only this form's
			// toggle listens to the drawer.
			if(ctx.drawerToggle != null ) {
				drawerLayout.removeDrawerListener(ctx.drawerToggle);
			}
			// The drawer icon and the open and close hint strings are resolved by resource name;
			// getIdentifier returns 0 when a name is not found.
			ctx.drawerToggle = new DrawerToggle(
					KonyMain.getActContext(),
					drawerLayout,
					KonyMain.getAppContext().getResources().getIdentifier(
							KonyMain.getDrawerIcon(),
							"drawable",
							KonyMain.getAppContext().getPackageName()),
					resources.getIdentifier("open_drawer_hint", "string", packageName),
					resources.getIdentifier("close_drawer_hint", "string", packageName));
			drawerLayout.setDrawerListener(ctx.drawerToggle);
			
			// Types 0 and 1 show the drawer indicator; type 2 pins the drawer open with no scrim
			// and gives the content the remaining width. Example: 1080 px screen and 300 px drawer
			// give content 780 px wide, shifted 300 px right when left-aligned.
			switch(drawerType){
			
				case 0:
					ctx.drawerToggle.setDrawerIndicatorEnabled(true);
					break;
				case 1:
					ctx.drawerToggle.setDrawerIndicatorEnabled(true);
					break;
				case 2:
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
					drawerLayout.setScrimColor(Color.TRANSPARENT);
					if(drawerAlign.equalsIgnoreCase("left")){
						getScrollContainer().setTranslationX(drawerWidth);
					}
					getScrollContainer().getLayoutParams().width = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels - drawerWidth;
					getScrollContainer().requestLayout();
					break;
				default:
					break;
			}
		}
		
		KonyMain.getActContext().setCurrentForm(this);

	}

	/**
	 * Codes 1 to 5 use the platform's stock slide animations for 800 ms, and 6 to 10 load
	 * animation resources by name for 400 ms. Other codes, or a resource name that is not found,
	 * leave the view without an animation.
	 */
	final public void playTransition(int transitionType) {

		Animation animation = null;
		int duration = 800;

		switch(transitionType) {
		                case 1:
		                        animation = AnimationUtils.makeInChildBottomAnimation(context);
		                        break;
		                case 2:

		                        //Slide from Left to Right animation
		                        animation = AnimationUtils.makeInAnimation(context,true);

		                        break;

		                case 3:
		                        animation = AnimationUtils.makeInAnimation(context,false);
		                        break;
		                case 4:
		                        // Codes 4 and 5 are out-animations: true slides toward the right,
		                        // false toward the left.
		                        animation = AnimationUtils.makeOutAnimation(context,true);
		                        break;
		                case 5:
		                        animation = AnimationUtils.makeOutAnimation(context,false);
		                        break;

		                case 6:
		                        animation = loadAnimation("grow_fade_from_center");
		                        duration = 400;
		                        break;

		                case 7:
		                        animation = loadAnimation("grow_fade_from_topright");
		                        duration = 400;
		                        break;

		                case 8:
		                        animation = loadAnimation("grow_fade_from_bottomleft");
		                        duration = 400;
		                        break;

		                case 9:
		                  animation = loadAnimation("fancy_anim");
		                        duration = 400;
		                        break;
		                case 10:
		                  animation = loadAnimation("slide_in_down");
		                        duration = 400;
		                        break;
		                default:
		                	return;
		}

		if (animation == null) {
			return;
		}

		animation.setDuration(duration);
		this.setAnimation(animation);

	}

	/**
	 * Resolves an anim resource by name in the app package; getIdentifier gives 0 when it is
	 * absent, which maps to null.
	 */
	private Animation loadAnimation(String name) {

		Resources r = context.getResources();
		int resourceId = r.getIdentifier(name, "anim", context.getPackageName());

		if (resourceId > 0) {
			return AnimationUtils.loadAnimation(context, resourceId);
		} else {
			return null;
		}
	}

	final public void setSoftInputMode(int mode) {
		softInputMode = mode;
	}

	final public int getSoftInputMode() {
		return softInputMode;
	}

	/**
	 * Passes the first stored entry whose title equals the clicked item's title to the listener,
	 * so with duplicate titles the earlier entry wins. Returns false when there is no listener or
	 * no match, leaving the click to other handlers.
	 */
	@Override
	final public boolean onMenuItemClick(MenuItem item) {

		ContextMenuEntry menuEntry;

		if (menuItemClickListener != null) {

			for (int i = 0; i < menuItems.size(); i++) {

				menuEntry = (ContextMenuEntry)menuItems.elementAt(i);

				if (item.getTitle().toString().compareTo(menuEntry.title) == 0) {
					menuItemClickListener.onItemClick(menuEntry);
					return true;
				}
			}
		}

		return false;
	}

	final public void setMenuItemClickListener(ContextMenuListener listener) {
		this.menuItemClickListener = listener;
	}

	/**
	 * Only hides: passing true does nothing, so a hidden title container stays gone.
	 */
	final public void setTitleVisible(boolean isVisible) {
		if (!isVisible)
		{
			titleContainer.setVisibility(View.GONE);
		}
	}

	// Title Style related functions...
	
	final public void setTitleStyle(ViewStyle style) {
		// While the platform action bar is shown, the style goes to the text view; otherwise only
		// its title background goes to the helper. A null style changes nothing.
		titleStyle = style;
		if(titleStyle != null) {
			titleBackground = titleStyle.getTitleBackgroundDrawable();
			if (!ActionBarHelper.shouldHideHoloActionBar())
			{
				titleView.setTextColor(titleStyle.getTextColor());
				titleView.setTextSize(titleStyle.getFontSize());
				titleView.setBackgroundColor(Color.TRANSPARENT);
				titleView.setTypeface(titleStyle.getTypeface(), titleStyle.getFontStyle());
				
				// With background style 0 the text color is derived
				// from the background color.
				if(titleStyle.getBackgroundStyleId() == 0) {
					// With background style 0, the style's text color becomes the background color
					// with its RGB bits flipped and alpha kept: XOR with 16777215 (0xFFFFFF) turns
					// 0xFF336699 into 0xFFCC9966.
					titleStyle.setBackgroundColor(titleStyle.getBackgroundColor());					
					titleStyle.setTextColor(titleStyle.getBackgroundColor() ^ 16777215); 				
				}
				
				if (!titleBackgroundSet && titleBackground != null) {
					titleContainer.setBackgroundDrawable(titleBackground);
				}
			} else if (titleBackground != null) {
				ActionBarHelper.setBackground(titleBackground);
			}
		}
	}
	
	/**
	 * Marks the background as explicitly set so that later setTitle and setTitleStyle calls keep
	 * it.
	 */
	final public void setTitleBackground(Drawable drawable) {
		
		titleBackgroundSet = true;
		if (!ActionBarHelper.shouldHideHoloActionBar())
		{
			titleContainer.setBackgroundDrawable(drawable);
		} else {
			ActionBarHelper.setBackground(drawable);
		}
	}
	
	/**
	 * Repeating the current type returns at once. For form type 0, codes 5 to 10 lift the pages
	 * container out of its scrolling parent and put it straight into this form; code 0 reverses
	 * that. Codes 1 to 4 only record the type.
	 */
	final public void setTransitionType(int transitionType) {
		if(this.transitionType == transitionType) {
			return;
		}
		
		// This is the  latest transition set for a form, save it in the variable
        	this.transitionType = transitionType;
        	
        	// Only the default form type moves its content between layouts.
        	if (formType != 0) return;
        	
		// The parent checks keep each move from running twice: codes 5 to 10 act only while the
		// pages are not a direct child, and code 0 only while they are.
		if ((transitionType == 5
				|| transitionType == 6
				|| transitionType == 7
				|| transitionType == 8
			        || transitionType == 9
			        ||transitionType == 10) && contentView.getPagesContainer().getParent() != this) {
		  ViewGroup scroll = contentView.getParentContainer();
			int scrollIndex = indexOfChild(scroll);
			this.removeView(scroll);
			// The pages take over contentParams and the parent's index, so they keep the place and
			// rules the scroll container had.
			contentView.getPagesContainer().setLayoutParams(contentParams);
			scroll.removeView(contentView.getPagesContainer());
			this.addView(contentView.getPagesContainer(), scrollIndex,
					contentParams);
		} else if (transitionType == 0 && contentView.getPagesContainer().getParent() == this) {
			int scrollIndex = indexOfChild(contentView.getPagesContainer());
			this.removeView(contentView.getPagesContainer());
			// removeView does not clear the scroll container's own layout params, so re-adding it
			// at the saved index puts it back in place.
			contentView.getParentContainer().addView(contentView.getPagesContainer());
			this.addView(contentView.getParentContainer(), scrollIndex);

		}
	
	}

	/**
	 * Maps 0 to portrait, 1 to landscape and 2 to the user's preference; from Gingerbread on,
	 * portrait and landscape use the sensor variants that allow both rotations of that
	 * orientation.
	 */
	final public void setDisplayOrientation(int displayOrientation) {

		switch(displayOrientation) {
			
			case 0:

				if (KonyMain.mSDKVersion < Build.VERSION_CODES.GINGERBREAD) {
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				}
				
				break;
			case 1:

				if (KonyMain.mSDKVersion < Build.VERSION_CODES.GINGERBREAD) {
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else {
					this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}
				
				break;
			case 2:
				this.displayOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
				break;
			default:
				break;
		}
		
	}
	
	final public int getDisplayOrientation() {
		return displayOrientation;
	}
	
	/**
	 * Reports the keyboard as visible only for mode 2 and as hidden for any other value.
	 */
	final public void notifyKeyboardVisibility(int softInputMode){
		if (keyboardListener != null){
			keyboardListener.onKeyboardToggle(softInputMode == 2);
		}
	}
	
	final public void setKeyboardListener(KeyboardListener listener){
		keyboardListener = listener;
	}
	
	final public boolean hasKeyboardListener(){
		return keyboardListener != null;
	}
	
	/**
	 * Reports a scroll start only for state 2 and an end for any other value.
	 */
	final public void notifyScrollState(int scrollState){
		if (scrollStateListener != null){
			scrollStateListener.onScrollStateChanged(scrollState == 2);
		}
	}
	
	final public void setScrollStateListener(ScrollStateListener listener){
		scrollStateListener  = listener;
	}

	final public boolean hasScrollStateListener(){
		return scrollStateListener != null;
	}
	
	final public void setSwipeCallback(SwipeCallback callback){
		swipeCallback = callback;
	}
	final public SwipeCallback getSwipeCallback(){
		return swipeCallback;
	}

	final public void setHideListener(HideListener listener){
		hideListener = listener;
	}
	
	final public void setShowListener(ShowListener listener){
		showListener = listener;
	}
	
	/**
	 * With a swipe callback, a started swipe returns the callback's answer and an ended one always
	 * returns true; without a callback it returns false so the caller handles the back press.
	 */
	final public boolean handleBackPress(boolean started ){
		if (swipeCallback != null){
			if (started){
				return swipeCallback.onSwipeStart();
			} else {
				swipeCallback.onSwipeEnd();
				return true;
			}
		}
		return false;
	}
	
	final public void onFormHidden(){
		if (hideListener != null){
			hideListener.onHidden();
		}		
	}

	final public void onFormShown(){
		if (showListener != null){
			showListener.onShown();
		}		
	}

	final public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	final public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	public static interface ScrollStateListener{
		public void onScrollStateChanged(boolean started);
	}
	
	public static interface KeyboardListener{
		public void onKeyboardToggle(boolean visible);
	}
	
	public static interface SwipeCallback{
		boolean onSwipeStart();

		void onSwipeEnd();
	}
	
	public static interface HideListener{
		void onHidden();
	}
	
	public static interface ShowListener{
		void onShown();
	}
	
	/**
	 * Empties the form: clip state, content pages, backgrounds and all children. Drawable
	 * callbacks are dropped before release so the drawables stop invalidating this view;
	 * contentView itself stays set but detached.
	 */
	final public void cleanup(){
		clipView = null;
		clipRect = null;
		contentView.getPagesContainer().removeAllViews();
		//Stop the animation before setting the drawable to null.
		if (formBackground != null) {
			formBackground.setCallback(null);
		}
		
		ViewStyle.releaseDrawable(formBackground);

		if (titleBackground != null) {
			titleBackground.setCallback(null);	
		}

		ViewStyle.releaseDrawable(titleBackground);
		
		backgroundView.setBackgroundDrawable(null);
		formBackground = null;
		
		titleContainer.setBackgroundDrawable(null);
		// Removes every direct child, title, toolbar and content included; the header and footer
		// stacks are emptied separately since they are children only after
		// setHeaderFooterAttached(false).
		removeAllViews();
		headerLayout.removeAllViews();
		footerLayout.removeAllViews();

		accessibilityHint = null;
	}

	/**
	 * Resets the content through its clearPages.
	 */
	final public void scrollToTop() {
		contentView.clearPages();
	}

	/**
	 * Rebuilds the background from the style and shows it at once, without the title inset that
	 * show() applies. A null style clears formBackground but leaves the view's current drawable.
	 */
	final public void setBackgroundStyle(ViewStyle formStyle) {
		setFormStyle(formStyle);
		if (formBackground != null) {
			backgroundView.setBackgroundDrawable(formBackground);
		}
	}

	/**
	 * Keeps the navigation hint in step with the drawer and forwards each drawer event to this
	 * form's DrawerCallback; drawerType here is the static outer field.
	 */
	public final class DrawerToggle extends ActionBarDrawerToggle {


		private DrawerLayout drawerLayout;
		private FormLayout formLayout;
		
		public DrawerToggle(KonyMain activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
			formLayout = FormLayout.this;
			this.drawerLayout = drawerLayout;
			// The drawer starts closed, so the close hint is set first.
			ActionBarHelper.setNavigationHint(FormLayout.this.closeHint);
		}		
		
		/** Called when a drawer has settled in a completely closed state. */
		@Override
		public final void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			formLayout.fireDrawerClosed();
			ActionBarHelper.setNavigationHint(formLayout.closeHint);
		}

		/** Called when a drawer has settled in a completely open state. */
		@Override
		public final void onDrawerOpened(View view) {
			super.onDrawerOpened(view);
			// Raises the opened drawer above its siblings in drawing and touch order.
			view.bringToFront();
			formLayout.fireDrawerOpened();
			ActionBarHelper.setNavigationHint(formLayout.openHint);
		}

		@Override
		public final void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);
			// Persistent drawers push the whole form along by offset times drawer width, positive
			// for left and negative for right. Example: a 600 px drawer at offset 0.5 moves the
			// form 300 px.
			if(drawerType == 1){
				if(formLayout.drawerAlign.equalsIgnoreCase("left")){
					formLayout.setTranslationX(slideOffset*drawerView.getWidth());
				}
				if(formLayout.drawerAlign.equalsIgnoreCase("right")){
					formLayout.setTranslationX(-(slideOffset*drawerView.getWidth()));
				}
				drawerLayout.requestLayout();
			}
			formLayout.fireDrawerSlide(slideOffset);
		}

		@Override
		public final void onDrawerStateChanged(int newState) {
			super.onDrawerStateChanged(newState);
			// Permanent drawers are re-locked open, with the indicator off, on every state change.
			if(drawerType == 2){
				formLayout.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				setDrawerIndicatorEnabled(false);
				ActionBarHelper.setNavigationHint(formLayout.closeHint);
				syncState();
			}
			// While the drawer settles, the hint follows isDrawerOpen: the open hint when it is
			// open, the close hint otherwise.
			if(newState == DrawerLayout.STATE_SETTLING){
				if(drawerType != 2){
					if(formLayout.isDrawerOpen()){
						ActionBarHelper.setNavigationHint(formLayout.openHint);
					} else{
						ActionBarHelper.setNavigationHint(formLayout.closeHint);
					}
				}
			}
			formLayout.fireDrawerStateChanged(newState);
		}
		
	}


	/**
	 * Only one callback is kept; each fire method below does nothing without it.
	 */
	final protected void setDrawerCallback(DrawerCallback callback){
		drawerCallback  = callback;
	}
	protected interface DrawerCallback {

		public void onSlide(float slideOffset);
		public void onDrawerClosed();
		public void onDrawerOpened();
		public void onDrawerStateChanged(int newState);

	}
	
	final protected void fireDrawerOpened(){
		if(drawerCallback != null)
			drawerCallback.onDrawerOpened();
	}

	final protected void fireDrawerClosed(){
		if(drawerCallback != null)
			drawerCallback.onDrawerClosed();
	}
	
	final protected void fireDrawerSlide(float slideOffset){
		if(drawerCallback != null)
			drawerCallback.onSlide(slideOffset);
	}
	
	final protected void fireDrawerStateChanged(int newState){
		if(drawerCallback != null)
			drawerCallback.onDrawerStateChanged(newState);
	}

	/**
	 * Back and menu keys are reported unhandled without reaching child views, so the activity
	 * receives them; all other keys go through normally.
	 */
	@Override
	final public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| e.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return false;
		} else {
			return super.dispatchKeyEvent(e);
		}
	}
	
	/**
	 * When true, the fling detector also sees events from dispatchTouchEvent, and only flings
	 * starting near the left edge count.
	 */
	private boolean flingAtEdge = false;
	private GestureDetector flingDetector = null;
	private GestureDetector swipeDetector = null;
	/**
	 * Passed to AnimatedLayout.setFilter by setRecyclerMode.
	 */
	private boolean recyclerMode = false;

	private AnimatedLayout.Filter contentFilterListener;
	
	final public void setFlingAtEdge(boolean atEdge){
		flingAtEdge = atEdge;
	}

    /**
     * Turns a mostly horizontal left-to-right fling into a posted BackPressTask.
     */
    final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private FormLayout formLayout;

        FlingListener() {

            super();
            this.formLayout = FormLayout.this;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A missing start or end event is consumed without action.
            if (e1 == null || e2 == null) {
                return true;
            }
            KonyApplication.getLogger().log(0, "KonyForm", "SwipeGestureListner:OnFling is called");
            float x1 = e1.getX();
            float y1 = e1.getY();

            float x2 = e2.getX();
            float y2 = e2.getY();

            // The horizontal distance must exceed the vertical one and the fling must move
            // rightward; every other fling is still reported as handled.
            if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
                if (x2 > x1) {
                    KonyApplication.getLogger().log(0, "KonyForm", "KonyForm onFling left to right swipe gesture is called ");

                    // With flingAtEdge, the fling must start in the left tenth of the screen: on a
                    // 1080 px wide screen, x1 of 108 or less.
                    if (formLayout.flingAtEdge && (x1 <= (KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels * 0.1f))) {
                        // Posting runs the task from the message queue, after the current touch
                        // dispatch has returned.
                        formLayout.post(new BackPressTask(this));
                    } else if (!formLayout.flingAtEdge) {
                        formLayout.post(new BackPressTask(this));
                    }
                }
            }

            return true;
        }

    }
	
	// Detectors grouped by the id they were registered with.
	private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<>();
	/**
	 * Same two-level layout for scale detectors: outer key the caller's id, inner key a running
	 * number.
	 */
	private SparseArray<SparseArray<ScaleGestureDetector>> scaleDetectors = new SparseArray<>();

	/**
	 * The inner key is one past the largest existing key, or 0 for a new id; SparseArray keys are
	 * sorted, so keyAt(size - 1) is the maximum and keys 0, 1, 3 give 4. Adding one detector twice
	 * gives it two keys, so it sees each event twice.
	 */
	final public void addGestureDetector(GestureDetector detector, int id){
		SparseArray<GestureDetector> detectors;
		if (gestureDetectors.indexOfKey(id) < 0) {
			detectors = new SparseArray<>();
		} else {
			detectors = gestureDetectors.get(id);
		}
		int key = detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1;
		detectors.put(key, detector);
		gestureDetectors.put(id, detectors);
	}

	/**
	 * indexOfValue compares by identity and finds the first matching entry; the id's array is
	 * dropped once it is empty.
	 */
	final public void removeGestureDetector(GestureDetector detector, int id){
		SparseArray<GestureDetector> detectors = gestureDetectors.get(id);
		if (detectors != null) {
			detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
			if (detectors.size() == 0) {
				gestureDetectors.remove(id);
			}
		}
	}

	/**
	 * Mirrors addGestureDetector for scale detectors.
	 */
	final public void addScaleDetector(ScaleGestureDetector detector, int id){
		SparseArray<ScaleGestureDetector> detectors;
		if (scaleDetectors.indexOfKey(id) < 0) {
			detectors = new SparseArray<>();
		} else {
			detectors = scaleDetectors.get(id);
		}
		int key = detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1;
		detectors.put(key, detector);
		scaleDetectors.put(id, detectors);
	}
	
	final public void removeScaleDetector(ScaleGestureDetector detector, int id){
		SparseArray<ScaleGestureDetector> detectors = scaleDetectors.get(id);
		if (detectors != null) {
			detectors.remove(detectors.keyAt(detectors.indexOfValue(detector)));
			if (detectors.size() == 0) {
				scaleDetectors.remove(id);
			}
		}
	}
	
	/**
	 * On wear devices the fling detector's return value decides whether this form takes the
	 * gesture from its children; elsewhere the normal RelativeLayout rule applies.
	 */
	@Override
	final public boolean onInterceptTouchEvent(MotionEvent ev) {		
		if (flingDetector != null) {
			return flingDetector.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	private Rect clipRect = null;
	private View clipView = null;

	/**
	 * Touches outside clip, in scrolled coordinates, are swallowed by dispatchTouchEvent; a null
	 * rect turns the check off.
	 */
	final public void setClipRect(Rect clip, View clipView) {
		clipRect = clip;
		this.clipView = clipView;
	}

	final public boolean hasClipView() {
		return clipView != null;
	}

	final public View getClipView() {
		return clipView;
	}
	
	/**
	 * After normal dispatch, the same event goes to the touch interceptor, every gesture detector,
	 * every scale detector and, with flingAtEdge, the fling detector, whatever the children
	 * returned.
	 */
	@Override
	final public boolean dispatchTouchEvent(MotionEvent evt) {
		boolean ret = true;
		try {
			if (clipRect != null) {
				// The scroll offset is added so the point is compared in content coordinates.
				int x = (int) evt.getX() + getScrollX();
				int y = (int) evt.getY() + getScrollY();

				if (!clipRect.contains(x, y)) {
					// Outside the clip the event is consumed and nothing else sees it, detectors
					// included.
					return true;
				}
			}
			
			ret = super.dispatchTouchEvent(evt);
			
		} catch (Exception e) {
			
			// Other exceptions are logged and swallowed, leaving ret true; a LuaError is rethrown
			// to the caller.
			KonyApplication.getLogger().log(0, "KonyForm", " onTouchEvent Exception -- "+e);
			
			if(e instanceof LuaError) {
				throw (LuaError)e;
			}
		}
		
		if(touchInterceptor!=null){
			touchInterceptor.onDragEvent(evt);
		}		
		
        final int gesturesCount = gestureDetectors.size();
        for (int i = 0; i < gesturesCount; i++) {
                SparseArray<GestureDetector> gestures = gestureDetectors.valueAt(i);
                for (int j = 0; j < gestures.size(); j++) {
                        gestures.valueAt(j).onTouchEvent(evt);
                }
        }

		final int scalesCount = scaleDetectors.size();
		for (int i = 0; i < scalesCount; i++) {
			SparseArray<ScaleGestureDetector> scales = scaleDetectors.valueAt(i);
			for (int j = 0; j < scales.size(); j++) {
				scales.valueAt(j).onTouchEvent(evt);
			}
		}

		if (flingAtEdge && flingDetector != null) {
			flingDetector.onTouchEvent(evt);
		}

		return ret;
	}
	
	final public void setFormHeightListener(FormScrollView.FormHeightListener formHeightListener) {
		this.formHeightListener = formHeightListener;
	}

	/**
	 * Reports the height left for content to formHeightListener, but only while the parent is
	 * within a quarter of the root view's height. Example: root 2000 and parent 1600 differ by 400
	 * ≤ 500, so it reports; a parent of 1200 differs by 800 and does not.
	 */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		View layoutView = (View) this.getParent();
		if (layoutView != null && layoutView.getRootView() != null) {
			int rootViewHeight = layoutView.getRootView().getHeight();
			int layoutViewHeight = layoutView.getHeight();
			int heightDiff = rootViewHeight - layoutViewHeight;
			if (heightDiff <= rootViewHeight / 4) {
				// Below platformVersion 7000 the header and footer heights are always subtracted;
				// from 7000 only those not fixed, matching setHeaderFixed and setFooterFixed,
				// which anchor the content only to non-fixed stacks.
				if (KonyMain.platformVersion < 7000) {
					formHeightListener.onFormHeightChanged(this.getMeasuredHeight() - titleContainer.getMeasuredHeight() - headerLayout.getMeasuredHeight() - footerLayout.getMeasuredHeight());
				} else {
					int tempHeight = this.getMeasuredHeight() - titleContainer.getMeasuredHeight();
					if(!headerFixed){
						tempHeight -= headerLayout.getMeasuredHeight();
					}
					if(!footerFixed){
						tempHeight -= footerLayout.getMeasuredHeight();
					}
					formHeightListener.onFormHeightChanged(tempHeight);
				}
			}
		}
	}
	
	/**
	 * Expects at least four values in left, top, right, bottom order; they take effect at the next
	 * applyInsets.
	 */
	final public void setInsets(int[] values) {
		
		formPadding.left = values[0];
		formPadding.top = values[1];
		formPadding.right = values[2];
		formPadding.bottom = values[3];
	}
	
	/**
	 * Padding is the sum of markup padding, setInsets values and the style's content padding,
	 * applied to the content's parent. Example: base top 8, inset top 24 and style padding 4 give
	 * top 36.
	 */
	final public void applyInsets(){
		
		int padding = 0;
	
		if(formStyle != null) {
			padding = formStyle.getContentPadding();
		}
		
		// Update padding with the lua style
		int bottomPadding = basePadding.bottom + formPadding.bottom + padding;
		int leftPadding = basePadding.left + formPadding.left + padding;
		int rightPadding = basePadding.right + formPadding.right + padding;
		int topPadding = basePadding.top + formPadding.top + padding;
		
		contentView.getParentContainer().setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}

	/**
	 * Re-creates the background drawable from the current style and shows it.
	 */
	final public void refreshBackground(){
		setBackgroundStyle(formStyle);
	}

	/**
	 * false anchors the content below the header stack (id 3); true only records the flag and
	 * leaves any anchor already added. Needs setFormType first for contentParams.
	 */
	final public void setHeaderFixed(boolean fixed){
		headerFixed = fixed;
		if(fixed == false){
			contentParams.addRule(RelativeLayout.BELOW, 3);
		}
	}
	
	/**
	 * false anchors the content above the footer stack (id 4); true only records the flag. Needs
	 * setFormType first for contentParams.
	 */
	final public void setFooterFixed(boolean fixed){
		footerFixed = fixed;
		if(fixed == false){
			contentParams.addRule(RelativeLayout.ABOVE, 4);
		}
	}
	
	/**
	 * false adds the footer and header stacks to this form, and true means the markup supplies
	 * them. Adding a view that already has a parent throws, so false is passed at most once.
	 */
	final public void setHeaderFooterAttached(boolean attached){
		headerFooterAttached = attached;
		if(!attached){
			this.addView(footerLayout);
			this.addView(headerLayout);
		}
	}
	
	final public boolean isHeaderFooterAttached() {
		return headerFooterAttached;
	}
	
	final public View getHeaderView(){
		return headerLayout;
	}
	
	final public View getFooterView(){
		return footerLayout;
	}
	
    /**
     * Swaps the content's scroll container for a PullToRefreshView at the same index with the same
     * contentParams, then puts the container inside it. The animator's header and footer
     * visibility flags go to the new view, and the animator receives its refresh events.
     */
    final public void wrapContent(PullPushAnimator pullPushAnimator) {
        int scrollIndex = indexOfChild(contentView.getParentContainer());
        this.removeView(contentView.getParentContainer());
        PullToRefreshView pullToRefreshView = new PullToRefreshView(context, pullPushAnimator.isHeaderVisible(), pullPushAnimator.isFooterVisible(), null);
        this.addView(pullToRefreshView, scrollIndex, contentParams);
        pullToRefreshView.setContentView(contentView.getParentContainer());
        pullToRefreshView.setOnRefreshListener(pullPushAnimator);
    }

	/**
	 * Static pass-throughs to the action bar helper; they touch no instance state.
	 */
	final public static void setFullScreenFlag(boolean value){
		ActionBarHelper.setFullScreen(value);
	}

	final public static void setNoTitleFlag(boolean value){
		ActionBarHelper.setNoTitle(value);
	}
	
	final public static void setScreenName(String value) {
		ActionBarHelper.setScreenName(value);
	}
	
	
	public static interface BackPressListener {
		boolean onBackPressed();
	}
	
	private BackPressListener actionBarListener;
	
	/**
	 * A non-null listener also enables the home button; null clears the listener but leaves the
	 * button as it was.
	 */
	final public void setActionBarListener(BackPressListener listener) {
		actionBarListener = listener;
		if (listener != null)
			ActionBarHelper.setHomeButtonEnabled(true);
	}
	
	/**
	 * The listener's boolean result is ignored here.
	 */
	final public void notifyBackPressed(){
		if(actionBarListener != null)
			actionBarListener.onBackPressed();	
	}
	

	/**
	 * Acts above Cupcake only. A description is set and, from Jelly Bean, marked important; null
	 * marks the form unimportant on Jelly Bean and later, or blanks the description on older
	 * versions.
	 */
	final public void setAccessibilityDescription(String description)
	{
		if(KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE)
		{
			if(description != null)
			{
				setContentDescription(description);
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
				{
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}
			else
			{
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) 
				{
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				else
				{
					setContentDescription("");				
				}
			}
		}
	}

	/**
	 * A non-null hint is announced at once and then stops setTitle from announcing the title.
	 */
	final public void setAccessibilityHint(String hintText){
		accessibilityHint = hintText;
		if (accessibilityHint != null){
			LuaWidget.announceAccessibilityHint(hintText, null);
		}
	}
	
	//Call this function to stop announcing the last hint 
	final public void clearAccessibilityHint(){
		// Also clears the content description that setAccessibilityDescription may have set.
		accessibilityHint = null;
		setContentDescription(null);
	}
	
	/**
	 * Creates the content container and must run once before content, padding, transition and
	 * fixing calls. Types 1 and 3 get a two-page AnimatedLayout in flex and paging mode without
	 * scrollbar; other types get a ScrollableLinearLayout. Listeners stored earlier are handed to
	 * the new container.
	 */
	final public void setFormType(int type) {
		
		formType = type; 
		if (formType == 1 || 
		    formType == 3) {
		    contentView = new AnimatedLayout(context);
            contentView.setFlexMode(true);
            contentView.setPagingMode(true);
            contentView.setPageCount(2);
            contentView.setFormType(type);
            contentView.setScrollbarVisible(false);

		} else {
		    contentView = new ScrollableLinearLayout(context);
		}
		contentView.setTouchListener(contentModeListener);
		contentView.setPageListener(formContentListener);
		
		contentView.setOrientation(LinearLayout.VERTICAL);		 
		contentLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pages fill the width and take their natural height inside the container.
		contentView.getPagesContainer().setLayoutParams(contentLayoutParams);

		contentView.getParentContainer().setId(scrollLayoutId);

		contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		contentView.getParentContainer().setLayoutParams(contentParams);

		// The progress bar is added after the content so it draws above it.
		this.addView(contentView.getParentContainer());
		this.addView(progressBar);
		
		//Set the base paddings from the markup, kept apart from the lua specified padding.
		basePadding.left = contentView.getParentContainer().getPaddingLeft();
		basePadding.right= contentView.getParentContainer().getPaddingRight();
		basePadding.top = contentView.getParentContainer().getPaddingTop();
		basePadding.bottom = contentView.getParentContainer().getPaddingBottom();
	}

	/**
	 * The null check makes this a no-op before setFormType.
	 */
	final public void resetScroll(){
		if(contentView != null)
			contentView.refreshPages();
	}
	/**
	 * Manually scrolls the content to a specific position
	 */
	final public void scrollContentTo(int x, int y){
		if(contentView != null)
			contentView.setPageBounds(x, y);
	}
	
	/**
	 * X coordinate of current scrolled view
	 */
	final public int getContentScrollX(){ 
		// Reads the scroll offset of the container rather than the pages, and returns 0 before
		// setFormType.
		return contentView != null ? contentView.getParentContainer().getScrollX() : 0; 
	}

	/**
	 * Y coordinate of current scrolled view
	 */
	final public int getContentScrollY(){ 
		return contentView != null ? contentView.getParentContainer().getScrollY() : 0; 
	}
	
	/**
	 * Returns the scrollable view
	 */
	private View getScrollContainer(){
		return contentView != null ? contentView.getParentContainer() : null;
	}
	
	/**
	 * Returns the content view of the form
	 */
	final public ViewGroup getContentAsGroup(){
		// Returns the content view itself, which is null before setFormType.
		return (ViewGroup)contentView;
	}

	/**
	 * Passes the content layout params to the content view
	 */
	final public void setContentLayoutParams(AnimatedLayout.ContentLayoutParams lp) {
		if(contentView != null) {
			contentView.setContentLayoutParams(lp);
		}
	}
	
	final public void scrollToPosition(long x, long y, boolean smooth) {
		if(contentView != null) {
			contentView.scrollTo(x, y, smooth);
		}
	}

	/**
	 * For form type 0, paging on puts the pages back inside the scroll container (transition 0)
	 * and paging off lifts them out (transition 10); other types forward the flag to the content
	 * view.
	 */
	final public void setPagingMode(boolean enable) {

		if (formType == 0) {
			if (enable) {
				if (transitionType != 0) {
					setTransitionType(0);
				}
			} else {
				if (transitionType == 0) {
					setTransitionType(10);
				}
			}
		} else {
			if (contentView != null) {
				contentView.setPagingMode(enable);
			}
		}

	}

	final public void setPageCount(int pageCount){
		if (contentView != null){
			contentView.setPageCount(pageCount);
		}
	}
	
	final public void setBouncing(boolean enableBouncing){
		if (contentView != null){
			contentView.setBounceEnabled(enableBouncing);	
		}
	}
	
	final public void setOverscrollEnabled(boolean enableOverscroll){
		if (contentView != null){
			contentView.setOverscrollEnabled(enableOverscroll);
		}
	}
	
	final public void setPagingEnabled(boolean enable){
		if (contentView != null){
			contentView.setPagingEnabled(enable);
		}
	}
	
	/**
	 * Stored as well as forwarded, so setFormType can apply it to a container created later.
	 */
	final public void setTouchListener(AnimatedLayout.TouchListener listener){
		contentModeListener = listener;
		if (contentView != null){
			contentView.setTouchListener(listener);
		}
	}

	final public void setFormContentListener(StateListener listener){
		this.formContentListener = listener;
		if (contentView != null){
			contentView.setPageListener(listener);
		}
	}
	
	final public void scrollToIndex(long position){
		if (contentView != null){
			contentView.scrollToPosition(position);
		}		
	}
	
	final public void requestContentLayout(){
		if (contentView != null){
			contentView.getPagesContainer().requestLayout();
		}		
	}
    /**
     * The filter listener is taken only for types 1 and 3; for other types the one stored before,
     * null by default, goes to setFilter. Only AnimatedLayout content receives it.
     */
    final public void setRecyclerMode(boolean recyclerMode, AnimatedLayout.Filter filterListener) {
		this.recyclerMode=recyclerMode;
		if (formType == 1
		    || formType == 3) {
			contentFilterListener = filterListener;

		}
		if (contentView instanceof AnimatedLayout)
			((AnimatedLayout) contentView).setFilter(this.recyclerMode, contentFilterListener);
	}

    final public void markNestedScrollable(ViewGroup nestedScrollable) {
        // Flags nested animated layouts and walks into them, item containers,
        // segment items and recycler or collection views.
        for (int i = 0; i < nestedScrollable.getChildCount(); i++) {
            View v = nestedScrollable.getChildAt(i);
            // A flagged AnimatedLayout is not walked into; only item containers, segment items and
            // the two named typed views are. intern() returns the canonical string, so == matches
            // the literals by content.
            if (v instanceof AnimatedLayout) {
                ((AnimatedLayout) v).nestedFlag = 1;
            } else if (!(v instanceof ItemContainer || v instanceof SegmentItem
                       || (v instanceof TypedView && (((TypedView) v).getViewTypeName().intern() == "KonyRecyclerView" || ((TypedView) v).getViewTypeName()
                               .intern() == "KonyCollectionView")))) {
                continue;
            }
            markNestedScrollable((ViewGroup) v);
        }

    }

	final public void setTouchInterceptor(TouchInterceptor listener) {
		this.touchInterceptor = listener;
	}

	protected final void setActionBarEnabled(boolean isActionBarEnabled) {
		this.actionBarEnabled = isActionBarEnabled;
	}
	
	public final boolean isActionBarEnabled() {
	    return actionBarEnabled;
	  }


    //Drawer support.
    private DrawerLayout drawerLayout = null;
    private DrawerCallback drawerCallback;

    /**
     * Static, so shared by every form: the latest setDrawerType call applies to all forms and
     * their toggles. The initial -1 takes the default branch in createDrawer and matches no case
     * in show().
     */
    private static byte drawerType = -1;
    private String drawerAlign;
    private int drawerWidth;
    private String openHint;
    private String closeHint;
    private DrawerLayout.LayoutParams drawerParams;
    private boolean drawerEnabled = false;
    private boolean actionBarEnabled = true;

    /**
     * Creates the drawer layout for the current drawer type.
     */
    final protected void createDrawer(){
    	// Type 2 gets a drawer layout that never intercepts touches, so its children see every
    	// event; other types get a TouchDrawerLayout. drawerParams is reset to full size here, so
    	// setDrawerAlign and setDrawerWidth must follow this to keep their gravity and width.
    	ActionBarHelper.setHomeButtonEnabled(true);
        switch(drawerType) {

            case 2:
            	drawerLayout = new NoInterceptDrawerLayout(KonyMain.getActContext());
            	break;
           default:
        	   drawerLayout = new TouchDrawerLayout(KonyMain.getActContext());
               break;

        }
        drawerParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT); 
    }
    
    protected final class TouchDrawerLayout extends DrawerLayout{

		public TouchDrawerLayout(Context context) {
			super(context);
		}
		
		@Override
		public final boolean dispatchTouchEvent(MotionEvent event) {
			return super.dispatchTouchEvent(event);
		}
    	
    }
    
    protected final class NoInterceptDrawerLayout extends DrawerLayout{

		public NoInterceptDrawerLayout(Context context) {
			super(context);
		}

		@Override
		public final boolean onInterceptTouchEvent(MotionEvent event) {
			return false;
		}
    	
    }
    
    public final DrawerLayout getDrawerLayout(){
    	return drawerLayout;
    }
    

    /**
     * A value ending in % is a share of the activity's screen width; any other value loses its
     * last two characters as a unit and is scaled by display density, rounded half up. Example:
     * "40%" on 1080 px gives 432, and "240dp" at density 2.75 gives 660. drawerParams must already
     * exist.
     */
    protected final void setDrawerWidth(String value){
    	if(value.endsWith("%")){
    		Double percent = ((Double) LuaValues.toNumber(
				value.substring(0, value.length() - 1), 1)).doubleValue();
    		double screenWidth = KonyMain.getActContext().getScreenWidth();
    	drawerWidth = (int) (screenWidth * percent / 100.0);
    	}
    	else{
			Double pixels = (double) Math.round(((Double) LuaValues.toNumber(
					value.substring(0, value.length() - 2),
					1)).doubleValue());
			float density = getContext().getResources().getDisplayMetrics().density;

			drawerWidth = (int) (pixels * density + 0.5);
			
    	}
    	drawerParams.width = drawerWidth;
    }

    public final void setDrawerEnabled(boolean enabled){
    	this.drawerEnabled = enabled;
    }
    public final boolean isDrawerEnabled(){
    	return this.drawerEnabled;
    }
    
    /**
     * Turns the drawer on, detaches the view from its parent and puts it in the drawer with a
     * TouchConsumer. If the drawer already holds more than one child, the child at position 1 is
     * replaced; otherwise the view goes in at position 0. The drawer layout is created on first
     * use.
     */
    protected final void setDrawerContent(LuaWidget drawerContent){
    	this.drawerEnabled = true;
    	ActionBarHelper.setNavigationHint(closeHint);
    	drawerContent.setFlexLayoutParams();
    	View view = drawerContent.getWidget();
    	ViewGroup parent = (ViewGroup)view.getParent();
    	if(parent != null)
    		parent.removeView(view);
    	
    	int index = 0;
    	if (drawerLayout != null){
    		if (drawerLayout.getChildCount() > 1){
    			drawerLayout.removeViewAt(1);
    			index = 1;
    		}
    	}
    	
    	if(drawerLayout == null){
    		createDrawer();
    	}
		view.setOnTouchListener(new TouchConsumer(this));
    	drawerLayout.addView(view, index, drawerParams);
    }
    
    protected final void setDrawerAlign(String value){
    	drawerAlign = value;
    	if(drawerParams == null){
    		drawerParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    	}
    	if(value.equalsIgnoreCase("left")){
    		drawerParams.gravity = Gravity.START;
    	} else if(value.equalsIgnoreCase("right")){
    		drawerParams.gravity = Gravity.END;
    	} else {
    		// Any value but left or right, in any case, raises LuaError 101.
    		throw new LuaError(101, "Error", "Invalid 'drawerAlign' value passed: '" + value + "'. Valid values are 'left' or 'right'");
    	}
    }
    
    /**
     * Case-insensitive: temporary gives 0, persistent 1 and permanent 2; any other value raises
     * LuaError 101.
     */
    protected final void setDrawerType(String value){
        if(value.equalsIgnoreCase("temporary")){
    		drawerType = 0;
    	} else if(value.equalsIgnoreCase("persistent")){
    		drawerType = 1;
    	} else if(value.equalsIgnoreCase("permanent")){
    		drawerType = 2;
    	} else {
    		throw new LuaError(101, "Error", "Invalid 'drawerType' value passed: '" + value + "'. Valid types are 'Temporary', 'Persistent' or 'Permanent'");
    	}
    }
    
    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a named color and throws
     * IllegalArgumentException otherwise; the drawer layout must already exist.
     */
    protected final void setDrawerScrimColor(String value){
    	drawerLayout.setScrimColor(Color.parseColor(value));
    }
    
    protected final void setOpenHint(String value){
    	openHint = value;
    }
    
    protected final void setCloseHint(String value){
    	closeHint = value;
    }
    
    /**
     * False while no alignment is set; otherwise asks the drawer about its START or END edge.
     */
    public final boolean isDrawerOpen(){
    	boolean open = false;
    	if(drawerAlign != null){
    		if(drawerAlign.equalsIgnoreCase("left")){
    			open = drawerLayout.isDrawerOpen(Gravity.START);
    		} 
    		if(drawerAlign.equalsIgnoreCase("right")){
    			open = drawerLayout.isDrawerOpen(Gravity.END);
    		}
    	}
    	return open;
    }
    
    /**
     * Does nothing until setDrawerAlign has run; closeDrawer follows the same rule.
     */
    public final void openDrawer(){
    	if(drawerAlign != null){
    		if(drawerAlign.equalsIgnoreCase("left")){
    			drawerLayout.openDrawer(Gravity.START);
    		}  else if(drawerAlign.equalsIgnoreCase("right")){
    			drawerLayout.openDrawer(Gravity.END);
    		}
    	}
    }
    
	public final void closeDrawer() {
		if (drawerAlign != null) {
			if (drawerAlign.equalsIgnoreCase("left")) {
				drawerLayout.closeDrawer(Gravity.START);
			} else if (drawerAlign.equalsIgnoreCase("right")) {
				drawerLayout.closeDrawer(Gravity.END);
			}
		}
	}

	/**
	 * gestureExclusionEnabled is the requested state and lastGestureFlag the state onLayout last
	 * applied, so a change takes effect at the next layout pass even when the bounds are
	 * unchanged.
	 */
	private boolean gestureExclusionEnabled = true;
	private boolean lastGestureFlag = true;
	private List<Rect> gestureExclusionRects = new ArrayList<>();
	private Rect gestureExclusionRect;

	public final void setGestureExclusionEnabled(boolean enabled) {
		this.gestureExclusionEnabled = enabled;
	}

	/**
	 * From Android 10 on, sets the area where this view gets touches ahead of system gestures.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.Q) {
			if (changed || lastGestureFlag != gestureExclusionEnabled) {
				lastGestureFlag = gestureExclusionEnabled;
				// Disabled, the rect spans from x 0 to the right edge; enabled, the system gesture
				// insets are cut from both sides. Example: right 1080 with insets of 60 each gives
				// 60 to 1020.
				if(!gestureExclusionEnabled) {
					gestureExclusionRect = new android.graphics.Rect(0,t,r,b);
				} else {
					Insets systemGestureInsets = new WindowInsets(getRootWindowInsets()).getSystemGestureInsets();
					gestureExclusionRect = new Rect(systemGestureInsets.left, t, r - systemGestureInsets.right, b);

				}
				// The list is reused and holds just the one rect passed to
				// setSystemGestureExclusionRects.
				gestureExclusionRects.clear();
				gestureExclusionRects.add(gestureExclusionRect);
				setSystemGestureExclusionRects(gestureExclusionRects);
			}
		}
	}

	/**
	 * Identifies this view as a form to code that reads getViewTypeName.
	 */
	@Override
		public final String getViewTypeName() {
			return "KonyForm";
		}
}
