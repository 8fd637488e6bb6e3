/*
 * Shows a horizontal bottom menu bar, drawn with Jetpack Compose inside a fragment. The host fills
 * it with addMenuItems, sets colours, a click listener and a counter, and onCreateView renders
 * showMenu into the layout's ComposeView. The items list and count are snapshot state, so adding,
 * clearing or reselecting items and changing the counter after the view exists all redraw the bar.
 * The two colours are plain fields that are only read during composition, so changing them shows
 * only at the next redraw. A tap selects the item first and then calls the listener, and a badge
 * on the fourth item shows the counter.
 */
package uk.co.syrodex.myschoolapp.app.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Badge
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import uk.co.syrodex.myschoolapp.app.R

/**
 * A simple [Fragment] subclass.
 * Use the [BottomMenuFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BottomMenuFragment : Fragment() {

    /**
     * Observable list: add, clear and indexed set all notify the composition that reads it, which
     * is why selection changes replace elements with copies.
     */
    val items: SnapshotStateList<BottomMenuItem> = mutableStateListOf()
    /**
     * Reading count.value inside showMenu subscribes the badge, so setCounter redraws it.
     */
    val count: MutableState<Int> = mutableStateOf(0)
    var backgroundColor = Color.LightGray
    var inactiveColor = Color.White
    /**
     * Receives the index of the tapped item, and setListener replaces it.
     */
    var onClick: (Int) -> Boolean = { true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_bottom_menu, container, false)
        // The !! throws if the inflated layout has no compose_view.
        val composeView =  view.findViewById<ComposeView>(R.id.compose_view)!!
        // Keeps the composition alive while the view is detached and disposes it only when the
        // view tree's lifecycle is destroyed.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            MaterialTheme {
                this.showMenu()
            }
        }
        return view
    }

    @Composable
    fun dpToSp(dp: Dp): TextUnit {
        // Converting through the current density divides by the font scale, so the result ignores
        // the user's text size setting.
        return with(LocalDensity.current) {
            dp.toSp()
        }
    }

    @Composable
    fun getNonScaledSp(sp: Int): TextUnit {
        // This divides by fontScale so that the system's later scaling cancels out. For example,
        // 12 at fontScale 1.5 gives 8.sp, which draws at the size 12.sp has at scale 1.
        return (sp / LocalDensity.current.fontScale).sp
    }

    /**
     * Removes all menu items
     */
    fun clearItems() {
        items?.clear()
    }

    fun addMenuItems(title: String, icon: Int, color: Int) {
        // Empty or whitespace-only titles are ignored. New items start unselected, and the Int is
        // taken as packed ARGB.
        if (!title.isBlank()) {
            items?.add(BottomMenuItem(title, icon, Color(color), false))
        }
    }

    fun setDefaultBackgroundColor(color: Int)
    {
        backgroundColor = Color(color)
    }

    fun setInactiveColor(color: Int)
    {
        inactiveColor = Color(color)
    }

    /**
     * Clears every other selected item, then selects idx only if it is in range. With four items,
     * idx 2 leaves only item 2 selected. An out-of-range value such as -1 deselects all items and
     * selects none.
     */
    fun setSelectedIndex(idx: Int) {
        if (items.size > 0) {
            for ((index, _) in items.withIndex()) {
                if (index != idx) {
                    if (items[index].selected) {
                        // Only items whose flag actually changes are rewritten, which limits the
                        // state writes that trigger redraws.
                        items[index] = items[index].copy(selected = false)
                    }
                }
            }
            if ((idx >= 0) && (idx < items.size)) {
                items[idx] = items[idx].copy(selected = true)
            }
        }
    }

    fun setListener(fn: (Int) -> Boolean) {
        onClick = fn
    }

    fun setCounter(cnt: Int) {
        count.value = cnt
    }

    @Composable
    fun showMenu() {
        // Each item is 64dp wide. SpaceAround spreads the items when they fit, and horizontal
        // scrolling takes over when they overflow the width.
        Row(Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically ) {
            // Iterating items here subscribes the bar to list changes.
            items?.forEachIndexed { idx, item ->
                Box(contentAlignment = Alignment.TopEnd) {
                    Column(
                        Modifier
                            .width(64.dp)
                            .padding(vertical = 3.dp)
                            .fillMaxHeight()
                            .clickable(true, onClick = {
                                setSelectedIndex(idx)
                                onClick(idx)
                            }),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    )
                    {
                        // The tint is applied only when selected, so unselected icons draw with
                        // their own colours.
                        Image(
                            painter = painterResource(item.icon),
                            contentDescription = "",
                            modifier = Modifier
                                .size(26.dp)
                                .padding(0.dp),
                            colorFilter = if (item.selected) ColorFilter.tint((item.color)) else null
                        )
                        // The font size is fixed at 12 regardless of accessibility scaling. Font
                        // padding and line-height trimming keep the label tight under the icon.
                        Text(
                            item.title,
                            Modifier.fillMaxWidth().padding(top = 2.dp, bottom = 0.dp),
                            color = if (item.selected) item.color else inactiveColor,
                            fontSize = getNonScaledSp(12),
                            textAlign = TextAlign.Center,
                            style = LocalTextStyle.current.merge(TextStyle(
                                platformStyle = PlatformTextStyle(
                                    includeFontPadding = false
                                ),
                                lineHeightStyle = LineHeightStyle(
                                    alignment = LineHeightStyle.Alignment.Center,
                                    trim = LineHeightStyle.Trim.Both
                                ) )))
                    }
                    // Badge is only displayed on the 4th element of the menu (index = 3)
                    if (idx == 3 && count.value > 0) {
                        // The enclosing Box's TopEnd alignment places the badge over the item's
                        // top-right corner.
                        Badge(Modifier) {
                            Text(text = count.value.toString())
                        }
                    }
                }

            }
        }
    }

    /**
     * newInstance attaches an empty argument bundle, so arguments is non-null in onCreate.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment
         *
         * @return A new instance of BottomMenuFragment.
         */
        @JvmStatic
        fun newInstance() =
            BottomMenuFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
