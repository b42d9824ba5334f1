// Stand-in for the SmoothBottomBar library's OnItemSelectedListener.
package me.ibrahimsn.lib

interface OnItemSelectedListener {
    fun onItemSelect(pos: Int): Boolean
}
