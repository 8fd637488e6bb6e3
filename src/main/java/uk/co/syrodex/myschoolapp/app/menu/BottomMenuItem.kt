package uk.co.syrodex.myschoolapp.app.menu

import androidx.compose.ui.graphics.Color

/**
 * One entry of BottomMenuFragment: label, drawable id, tint of the selected state, selection.
 */
data class BottomMenuItem(val title: String, val icon: Int, val color: Color, val selected: Boolean)
