// Stand-in for androidx.cardview's CardView (its registry, Google's Maven, is out of reach): a plain FrameLayout.
package androidx.cardview.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Draws no rounded corners, elevation or card background, unlike androidx's CardView.
 */
open class CardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
