/*
 * Provides a toolbar view that switches between a title bar and a search bar. The title bar holds
 * a title, a subtitle, a back icon and up to three menu icons; the search bar holds a text field
 * and a close button. The constructor inflates the layout, applies XML attributes for text,
 * colours, sizes and icons, then wires click, text and editor listeners that forward events to one
 * optional SearchToolbarListener. openSearch and closeSearch flip searchMode and swap which layout
 * is visible, and a back key press while searching closes search. The gift views are shown or
 * hidden by setupToolbarGift, and their switching is stopped on detach.
 */
package com.fenvaro.musicplayer8.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kx.music.equalizer.player.R;

import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import app.styles.StyleableIds;

import net.fenvaro.android.xmlparser.PromotionUtils;

import logging.EventLogger;

import app.util.KeyboardUtil;
import util.ViewUtils;

public class SearchToolbar extends FrameLayout {

    private EditText searchInput;
    private LinearLayout searchLayout, toolLayout;
    private TextView titleView, subtitleView;
    private ImageView backView, menu1View, menu2View, menu3View, closeView;
    private GiftBadgeActionView giftBadgeView;
    private GiftSwitchView giftSwitchView;
    /**
     * The single receiver of toolbar events, which may be null. Every callback checks it first, so
     * events fired before setOnToolbarListener are dropped.
     */
    private SearchToolbarListener toolbarListener;

    /**
     * True from openSearch until closeSearch. It is read by isSearching and dispatchKeyEvent.
     */
    private boolean searchMode = false;

    public SearchToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Letting the toolbar itself take focus, even in touch mode, lets back key presses reach
        // dispatchKeyEvent below when no child holds focus.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // initViews must run before bindListeners, because the listeners are attached to the
        // fields it assigns.
        initViews(context, attrs);
        bindListeners();
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with this as parent adds the layout's views as children of this FrameLayout,
        // which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.search_toolbar, this);
        toolLayout = findViewById(R.id.tool_layout);
        searchLayout = findViewById(R.id.search_layout);
        backView = findViewById(R.id.iv_back);
        menu1View = findViewById(R.id.iv_menu1);
        menu2View = findViewById(R.id.iv_menu2);
        menu3View = findViewById(R.id.iv_menu3);
        closeView = findViewById(R.id.iv_close);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        searchInput = findViewById(R.id.et_search);
        giftBadgeView = findViewById(R.id.gift_badge_view);
        giftSwitchView = findViewById(R.id.gift_switch_view);

        // With null attrs, every child keeps the text, size and visibility given by the inflated
        // layout.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.searchToolbar);

            String title = a.getString(R.styleable.SearchToolbar_sbTitle);
            // Colours are read as resource ids, defaulting to white, and are resolved through
            // getColor further down.
            int titleColor = a.getResourceId(R.styleable.SearchToolbar_sbTitleColor, R.color.white);

            String subtitle = a.getString(R.styleable.SearchToolbar_sbSubtitle);
            int subtitleColor = a.getResourceId(R.styleable.SearchToolbar_sbSubtitleColor, R.color.white);

            // getDimension returns pixels, so the defaults are also converted to pixels. pxToSp
            // converts back below because setTextSize(float) takes sp.
            float titleSize = a.getDimension(R.styleable.SearchToolbar_sbTitleSize, ViewUtils.dpToPx(context, 20.0F));
            float subtitleSize = a.getDimension(R.styleable.SearchToolbar_sbSubtitleSize, ViewUtils.dpToPx(context, 14.0F));

            // Zero means no icon was given, and the matching button is then hidden below.
            int iconBack = a.getResourceId(R.styleable.SearchToolbar_sbBackIcon, 0);
            int iconMenu1 = a.getResourceId(R.styleable.SearchToolbar_sbMenu1Icon, 0);
            int iconMenu2 = a.getResourceId(R.styleable.SearchToolbar_sbMenu2Icon, 0);
            int iconMenu3 = a.getResourceId(R.styleable.SearchToolbar_sbMenu3Icon, 0);

            // The TypedArray is recycled only after every attribute has been read, since it must
            // not be used afterwards.
            a.recycle();

            // An empty or missing title leaves the layout's own text in place.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            titleView.setTextColor(context.getResources().getColor(titleColor));
            titleView.setTextSize(ViewUtils.pxToSp(context, titleSize));

            // The search field reuses the title colour, so typed text matches the title bar.
            searchInput.setTextColor(context.getResources().getColor(titleColor));

            // A missing subtitle is set to GONE so it takes no space in the title bar.
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(VISIBLE);
            } else {
                subtitleView.setVisibility(GONE);
            }
            subtitleView.setTextColor(context.getResources().getColor(subtitleColor));
            subtitleView.setTextSize(ViewUtils.pxToSp(context, subtitleSize));

            if (iconBack != 0) {
                backView.setImageResource(iconBack);
                backView.setVisibility(VISIBLE);
            } else {
                backView.setVisibility(GONE);
            }

            if (iconMenu1 != 0) {
                menu1View.setImageResource(iconMenu1);
                menu1View.setVisibility(VISIBLE);
            } else {
                menu1View.setVisibility(GONE);
            }

            if (iconMenu2 != 0) {
                menu2View.setImageResource(iconMenu2);
                menu2View.setVisibility(VISIBLE);
            } else {
                menu2View.setVisibility(GONE);
            }

            if (iconMenu3 != 0) {
                menu3View.setImageResource(iconMenu3);
                menu3View.setVisibility(VISIBLE);
            } else {
                menu3View.setVisibility(GONE);
            }
        }
    }

    private void bindListeners() {
        // Back is only forwarded; it does not leave search mode, which the key handler and close
        // button do.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onBackClick();
                }
            }
        });

        menu1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onMenu1Click(v);
                }
            }
        });

        menu2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onMenu2Click(v);
                }
            }
        });

        menu3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onMenu3Click(v);
                }
            }
        });

        // Close is handled here rather than forwarded; closeSearch itself notifies the listener
        // with an empty keyword.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit with isConfirm false, including the setText("") in
            // closeSearch, so listeners see each keystroke as a live keyword.
            @Override
            public void afterTextChanged(Editable s) {
                if (toolbarListener != null) {
                    toolbarListener.onSearchChanged(false, s.toString());
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action counts as a confirmed search. Returning false
                // leaves the event unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (toolbarListener != null) {
                        toolbarListener.onSearchChanged(true, v.getText().toString());
                    }
                }
                return false;
            }
        });
    }


    public boolean isSearching() {
        return searchMode;
    }

    /**
     * Reads the field directly, so it also works in title mode, where it returns the empty string
     * after closeSearch.
     */
    public String getSearch() {
        return searchInput.getText().toString();
    }

    public void refreshGiftBadge() {
        giftBadgeView.refreshBadge();
    }

    public void setGiftBadgeViewVisibility(int visibility) {
        giftBadgeView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Each icon setter also forces the button visible; hiding it again needs the matching
     * visibility setter.
     */
    public void setBackBtn(int iconId) {
        backView.setImageResource(iconId);
        backView.setVisibility(VISIBLE);
    }

    public void setMenuBtn1(int iconId) {
        menu1View.setImageResource(iconId);
        menu1View.setVisibility(VISIBLE);
    }

    public void setMenuBtn2(int iconId) {
        menu2View.setImageResource(iconId);
        menu2View.setVisibility(VISIBLE);
    }

    public void setMenuBtn3(int iconId) {
        menu3View.setImageResource(iconId);
        menu3View.setVisibility(VISIBLE);
    }

    public void setMenuBtn1Visibility(int visibility) {
        menu1View.setVisibility(visibility);
    }

    public void setMenuBtn2Visibility(int visibility) {
        menu2View.setVisibility(visibility);
    }

    public void setMenuBtn3Visibility(int visibility) {
        menu3View.setVisibility(visibility);
    }

    /**
     * The subtitle is made visible even when the given string is empty.
     */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(VISIBLE);
    }

    /**
     * The existing search text is kept, so reopening shows the last keyword until closeSearch
     * clears it.
     */
    public void openSearch() {
        searchMode = true;
        toolLayout.setVisibility(GONE);
        searchLayout.setVisibility(VISIBLE);
        KeyboardUtil.showKeyboard(searchInput);
    }

    /**
     * Resets to title mode, empties the field and reports an empty keyword, so a listener can drop
     * any filter it applied.
     */
    public void closeSearch() {
        searchMode = false;
        KeyboardUtil.hideKeyboard(searchInput);
        toolLayout.setVisibility(VISIBLE);
        searchLayout.setVisibility(GONE);
        searchInput.setText("");
        if (toolbarListener != null) {
            toolbarListener.onSearchChanged(false, "");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of back is consumed while searching; every other key, and back outside
        // search mode, goes to the normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isSearching()) {
                closeSearch();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnToolbarListener(SearchToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    /**
     * x and y must be in the same window coordinates as getLocationInWindow, and are truncated to
     * int. For a toolbar at (0, 48) sized 1080 by 168, the rect spans x 0 to 1080 and y 48 to 216.
     * Rect.contains excludes the right and bottom edges, so a touch at y 216 counts as outside.
     */
    public boolean isTouchOutside(float x, float y) {
        int[] location = {0, 0};
        getLocationInWindow(location);

        int left = location[0];
        int top = location[1];
        int right = left + getWidth();
        int bottom = top + getHeight();

        Rect rect = new Rect(left, top, right, bottom);
        return !rect.contains((int) x, (int) y);
    }

    /**
     * The gift switch is set up only when gifts are available; otherwise it is hidden and never
     * started.
     */
    public void setupToolbarGift(Activity activity) {
        if (EventLogger.isGiftAvailable(activity)) {
            giftSwitchView.setVisibility(VISIBLE);
            PromotionUtils.setupGiftSwitch(activity, giftSwitchView);
        } else {
            giftSwitchView.setVisibility(GONE);
        }
    }

    /**
     * Stops switching only when the view is visible, matching setupToolbarGift, which sets up only
     * a visible switch.
     */
    public void stopGiftSwitch() {
        if (giftSwitchView.getVisibility() == VISIBLE) {
            giftSwitchView.stopSwitch();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach ends the gift switching once the toolbar leaves its window.
        stopGiftSwitch();
    }

    /**
     * An abstract class rather than an interface, so only onBackClick must be implemented and the
     * other callbacks default to doing nothing.
     */
    public abstract static class SearchToolbarListener {
        public abstract void onBackClick();

        public void onMenu1Click(View v) {
        }

        public void onMenu2Click(View v) {
        }

        public void onMenu3Click(View v) {
        }

        /**
         * isConfirm is true only for the keyboard search action; typing and closing search pass
         * false.
         */
        public void onSearchChanged(boolean isConfirm, String keyword) {
        }
    }
}
