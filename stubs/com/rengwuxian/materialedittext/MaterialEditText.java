// Stand-in for the MaterialEditText library's widget (served only for pre-AndroidX support libraries): a plain AppCompatEditText.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * This widget lacks the library's floating label, error text and validation methods, and it has
 * only the constructor that takes attributes.
 */
public class MaterialEditText extends AppCompatEditText {
    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
