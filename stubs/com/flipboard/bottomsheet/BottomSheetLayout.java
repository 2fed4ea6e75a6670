// Stand-in for the flipboard bottomsheet library's BottomSheetLayout (a widget, written from its callers).
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Shows one sheet view over its content, at its bottom; a touch above the sheet dismisses it. */
public class BottomSheetLayout extends FrameLayout {
    private View sheet;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sheet is added at once, with no slide-in animation, dimming or peek state as in the
     * library.
     */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        ViewGroup.LayoutParams params = sheetView.getLayoutParams();
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT,
                params == null ? LayoutParams.WRAP_CONTENT : params.height, Gravity.BOTTOM));
        sheet = sheetView;
    }

    public void dismissSheet() {
        if (sheet != null)
            removeView(sheet);
        sheet = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (sheet != null && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() < sheet.getTop()) {
            dismissSheet();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
