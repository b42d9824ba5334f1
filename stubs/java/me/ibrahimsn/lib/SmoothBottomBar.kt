// Stand-in for the SmoothBottomBar library's SmoothBottomBar.
package me.ibrahimsn.lib

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

/**
 * Unlike the library, which animates an indicator under the active item, this stub lays out plain
 * TextViews, reads only the sb_menu and sb_activeItem attributes and takes its colors from the
 * theme.
 */
class SmoothBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val items = ArrayList<TextView>()
    private var listener: OnItemSelectedListener? = null
    private var activeIndex = 0
    private var textColor = themeColor(android.R.attr.textColorSecondary)
    private var activeColor = themeColor(android.R.attr.colorAccent)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        var menuRes = 0
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                when (attrs.getAttributeName(i)) {
                    "sb_menu" -> menuRes = attrs.getAttributeResourceValue(i, 0)
                    "sb_activeItem" -> activeIndex = attrs.getAttributeIntValue(i, 0)
                }
            }
        }
        if (menuRes != 0) setMenuResource(menuRes)
    }

    private fun setMenuResource(menuRes: Int) {
        removeAllViews()
        items.clear()
        val popup = PopupMenu(context, this)
        popup.menuInflater.inflate(menuRes, popup.menu)
        val menu = popup.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val tv = TextView(context)
            tv.text = item.title
            tv.gravity = Gravity.CENTER
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tv.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null)
            tv.setOnClickListener {
                if (listener?.onItemSelect(i) != false) setItemActiveIndex(i)
            }
            items.add(tv)
            addView(tv, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        setItemActiveIndex(activeIndex)
    }

    private fun themeColor(attr: Int): Int {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        val color = array.getColor(0, Color.GRAY)
        array.recycle()
        return color
    }

    fun setItemActiveIndex(index: Int) {
        if (index < 0) return
        activeIndex = index
        items.forEachIndexed { i, tv ->
            tv.isSelected = i == index
            tv.setTextColor(if (i == index) activeColor else textColor)
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }
}
