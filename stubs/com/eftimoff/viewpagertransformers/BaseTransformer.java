// Stand-in for the android-viewpager-transformers library's BaseTransformer (served only for pre-AndroidX support libraries).
package com.eftimoff.viewpagertransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BaseTransformer implements ViewPager.PageTransformer {
    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        // Only onTransform runs here; the library also runs its pre- and post-transform steps
        // around it.
        onTransform(page, position);
    }
}
