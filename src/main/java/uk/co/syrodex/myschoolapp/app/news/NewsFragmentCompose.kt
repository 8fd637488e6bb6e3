/*
 * Builds a Compose news screen whose root sets up navigation between a "news" list route and a
 * "detail" route, handing both the same NewsViewModel so they share its state. The list screen
 * observes the view model's categories and, once a value arrives, shows a scrollable tab row kept
 * in step with a horizontal pager. Tapping a tab animates the pager to that page, and the pager's
 * current page in turn drives the selected tab and its indicator. Each page fills a lazy list for
 * that page's category.
 */
package uk.co.syrodex.myschoolapp.app.news

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

@Composable
fun NewsRoot() {
    val navController = rememberNavController()
    // Created once here and passed to both destinations, so this instance is used on this path
    // rather than the viewModel() defaults of the content functions.
    val model: NewsViewModel = androidx.lifecycle.viewmodel.compose.viewModel()

    NavHost(navController, startDestination = "news") {
        composable("news") { NewsListContent(navController, model) }
        composable("detail") { NewsDetailContent(navController, model) }
    }
}

@Composable
fun NewsListContent(navController: NavController, model: NewsViewModel = viewModel()) {
    // observeAsState yields null until the LiveData emits, so the run block below renders nothing
    // until categories exist.
    val newsCategories by model.newsCategory.observeAsState()
    newsCategories?.run {
        // The page count comes from the observed categories through a lambda, so it follows the
        // current value rather than being fixed when the state is created.
        val pagerState = rememberPagerState {
            categoriesCount()
        }
        val coroutineScope = rememberCoroutineScope()
        // Keyed on Unit, this runs once when this block enters the composition, which happens only
        // after categories are non-null, and later recompositions do not rerun it.
        LaunchedEffect(Unit) {
            model.loadNewsCompose("All")
        }
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both the selected tab and the indicator read pagerState.currentPage, so swiping
            // moves the highlight. Indexing tabPositions by that page needs the page count to
            // match the number of tabs built from categories().
            ScrollableTabRow(
                selectedTabIndex = pagerState.currentPage,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                containerColor = Color.Yellow,
                contentColor = Color.Blue,
                indicator = { tabPositions ->
                    TabRowDefaults.Indicator(
                        Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]),
                        height = 8.dp,
                        color = Color.Red,
                    )
                },
                edgePadding = 0.dp
            ) {
                categories().forEachIndexed { index, item ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = {
                            coroutineScope.launch {
                                // animateScrollToPage suspends, so it is launched in the
                                // remembered scope instead of being called from the click
                                // callback.
                                pagerState.animateScrollToPage(index)
                            }
                        },
                        text = { newsTabText(item) }
                    )
                }
            }
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .weight(1f)
                    .padding(top = 4.dp)
            ) { page ->
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Called inside the LazyColumn's item scope with the observed categories
                        // object and the pager's page index, so each page lists the items for its
                        // own category.
                        newsCategoryItems(this@run, page)
                    }
                }
            }
        }
    }
}

@Composable
fun NewsCategoryRow(modifier: Modifier = Modifier) {

}

@Composable
fun NewsList(modifier: Modifier = Modifier, list: List<News>) {
}

@Composable
fun NewsDetailContent(navController: NavController, model: NewsViewModel = viewModel()) {
    // Reads the shared view model's news value, which is null until it emits.
    val link by model.news.observeAsState()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
    }
}

@Preview
@Composable
fun FragmentPreview() {
    // Renders the whole root, starting at the "news" route.
    NewsRoot()
}
