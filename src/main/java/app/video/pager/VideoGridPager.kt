package app.video.pager

import attendee.Attendant
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Splits video ids into grid pages and, while enabled, reports the pages, the current page and
 * the videos of the current page to a listener.
 */
class VideoGridPager(private val manager: GridListener) {

  /* Change listener interface. */
  interface GridListener {
    /**
     * Sets the IDs of the videos to enable. An empty list is sent when the pager is disabled.
     */
    fun setEnabledIds(ids: List<Long>)
    /** Sets video streams to thumbnails by ID. The list will be split into pages. */
    fun setGridVideoPages(pages: List<List<Long>>)
    /** Sets the number of grid pages and the current page. */
    fun setGridPage(page: Pair<Int, Int>)
  }
  class GridFlowListener(
    private val enabledVideos : MutableStateFlow<List<Long>>,
    private val gridPage: MutableStateFlow<Pair<Int, Int>>,
    private val gridVideoPages: MutableStateFlow<List<List<Long>>>
  ): GridListener {
    override fun setEnabledIds(ids: List<Long>) {
      enabledVideos.value = ids
    }
    override fun setGridVideoPages(pages: List<List<Long>>) {
      gridVideoPages.value = pages
    }
    override fun setGridPage(page: Pair<Int, Int>) {
      gridPage.value = page
    }
  }

  private class EnabledIdsDelegate(
    private val pager: VideoGridPager
  ) : ObservableProperty<List<Long>>(emptyList()) {
    override fun afterChange(property: KProperty<*>, oldValue: List<Long>, newValue: List<Long>) {
      // Changes made while disabled are stored but not reported.
      if (oldValue != newValue && pager.isEnabled) {
        pager.manager.setEnabledIds(newValue)
      }
    }
  }
  private val enabledIdsDelegate = EnabledIdsDelegate(this)
  private var enabledVideoIds: List<Long> by enabledIdsDelegate

  private class VideoIdsDelegate(
    private val pager: VideoGridPager
  ) : ObservableProperty<List<Long>>(emptyList()) {
    override fun afterChange(property: KProperty<*>, oldValue: List<Long>, newValue: List<Long>) {
      if (oldValue != newValue) {
        pager.rebuildGrid()
      }
    }
  }
  private val videoIdsDelegate = VideoIdsDelegate(this)
  private var videoIds: List<Long> by videoIdsDelegate

  private class PageSizeDelegate(
    initialValue: Int,
    private val pager: VideoGridPager
  ) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
      if (oldValue != newValue) {
        pager.rebuildGrid()
      }
    }
  }
  private val pageSizeDelegate = PageSizeDelegate(4, this)
  @set:JvmName("updatePageSize")
  private var pageSize: Int by pageSizeDelegate

  private class CurrentPageDelegate(
    initialValue: Pair<Int, Int>,
    private val pager: VideoGridPager
  ) : ObservableProperty<Pair<Int, Int>>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Pair<Int, Int>, newValue: Pair<Int, Int>) {
      if (oldValue != newValue && pager.isEnabled) {
        pager.manager.setGridPage(newValue)
      }
    }
  }
  private val currentPageDelegate = CurrentPageDelegate(Pair(0, 0), this)
  private var currentPage: Pair<Int, Int> by currentPageDelegate

  private class GridPagesDelegate(
    private val pager: VideoGridPager
  ) : ObservableProperty<List<List<Long>>>(emptyList()) {
    override fun afterChange(property: KProperty<*>, oldValue: List<List<Long>>, newValue: List<List<Long>>) {
      if (oldValue != newValue && pager.isEnabled) {
        pager.manager.setGridVideoPages(newValue)
      }
    }
  }
  private val gridPagesDelegate = GridPagesDelegate(this)
  private var gridPages: List<List<Long>> by gridPagesDelegate

  private class EnabledDelegate(
      private val pager: VideoGridPager
  ) : ObservableProperty<Boolean>(false) {
      override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
          if (oldValue != newValue) {
              if (newValue) {
                  // Send the current state once enabled
                  pager.manager.setEnabledIds(pager.enabledVideoIds)
                  pager.manager.setGridPage(pager.currentPage)
                  pager.manager.setGridVideoPages(pager.gridPages)
              } else {
                  // On disabling, only the enabled IDs are cleared. The pages and the page count
                  // are left as last reported.
                  pager.manager.setEnabledIds(emptyList())
              }
          }
      }
  }
  private val enabledDelegate = EnabledDelegate(this)
  var isEnabled: Boolean by enabledDelegate

  private fun <T> paginate(list: List<T>, fromIndex: Int, toIndex: Int, size: Int, reverse: Boolean):
    List<List<T>> {
    // Invalid bounds give no pages. A toIndex past the end of the list still throws from subList.
    if (fromIndex < 0 || fromIndex > toIndex) {
      return emptyList()
    }
    val sublist = list.subList(fromIndex, toIndex)
    if (sublist.isEmpty()) {
      return emptyList()
    }

    val iter = if (reverse)
      sublist.asReversed().iterator()
    else
      sublist.iterator()

    var page: MutableList<T>? = null
    val pages = mutableListOf<List<T>>()
    while (iter.hasNext()) {
      // Pages are created lazily, so an empty range yields no empty page.
      if (page == null || page.size >= size) {
        page = mutableListOf()
        if (reverse) {
            pages.add(0, page)
        } else {
            pages.add(page)
        }
      }
      if (reverse) {
          // In reverse, items and pages are put at the front, so each page keeps the original
          // order and only the first page can be short.
          page.add(0, iter.next())
      } else {
          page.add(iter.next())
      }
    }
    return pages
  }

  /**
   * Sets the current page. Returning to the first page rebuilds the grid.
   */
  fun setCurrentPage(page: Int) {
    if (page != currentPage.first) {
      currentPage = Pair(page, currentPage.second)
      // Enable the videos of the new page
      updateGridPages()
      // Redistribute the videos when returning to the first page
      if (page == 0) {
        // Returning to page 0 rebuilds the grid, so the anchored layout is replaced with one
        // aligned to the start.
        rebuildGrid()
      }
    }
  }

  private fun updateGridPages() {
    // A page index past the end enables no videos.
    enabledVideoIds = gridPages.getOrElse(currentPage.first) { emptyList() }
  }

  /**
   * Builds the grid from the list of video ids. When there is more than one page, the first
   * visible video found in the list starts a page.
   */
  private fun rebuildGrid() {
    val attendees = videoIds
    val pageSize = pageSize
    // The enabled videos, or else the videos of the current page
    val visibleIds = if (enabledVideoIds.isNotEmpty()) {
      enabledVideoIds
    } else {
      gridPages.getOrElse(currentPage.first) { emptyList() }
    }

    gridPages = when {
      (visibleIds.isEmpty() || attendees.size <= pageSize) -> attendees.chunked(pageSize)
      // This case only applies when there are visible videos and the page size is negative,
      // because an empty list otherwise matches the case above.
      attendees.isEmpty() -> emptyList()
      else -> {
        // Index of the first visible video in the list, or 0 if none is in it
        val allIds = visibleIds.firstNotNullOfOrNull { attendees.indexOf(it).takeIf { it >= 0 } } ?: 0
        // Page backwards before that index so that the video starts a page
        val firstPage = paginate(attendees, 0, allIds, pageSize, true)
        val lastPage = paginate(attendees, allIds, attendees.size, pageSize, false)
        // Combine the pages before and after that index
        val combinedPages = mutableListOf<List<Long>>().apply {
          addAll(firstPage)
          addAll(lastPage)
        }
        // The fill-up is needed only when the first page is short, which happens when the anchored
        // paging leaves a partial page in front.
        if (combinedPages.size <= 1 || combinedPages[0].size == pageSize) {
          combinedPages
        } else {
          // Fill the first page from the second page
          val secondPage = combinedPages[1]
          // Videos copied into the first page are not removed from the second page, so a video can
          // appear on both pages.
          val newFirstPage = combinedPages.removeAt(0).toMutableList()
          val iter = secondPage.iterator()
          while (pageSize - newFirstPage.size > 0 && iter.hasNext()) {
            newFirstPage.add(iter.next())
          }
          combinedPages.add(0, newFirstPage)
          combinedPages
        }
      }
    }
    // Update the number of pages
    val value = gridPages.size
    // The current page index is moved back to the last page if it is now past it.
    currentPage = Pair(currentPage.first.coerceAtMost(maxOf(value - 1, 0)), value)
    updateGridPages()
  }

  /** Sets the list of attendees which the VideoGridPager will handle. */
  fun onAttendeesChanged(attendees: Collection<Attendant>) {
    // Keep the previous order of known videos and put new ones after them, ordered by id
    videoIds = attendees
      .filterNot { it.isVideoMuted || it.isCurrentUser }
      .mapNotNull { it.attendantId.toLongOrNull() }
      .sortedWith(VideoOrderComparator(videoIds))
  }

  /** Sets the number of videos on each page. */
  fun setPageSize(pageSize: Int) {
    // The grid is rebuilt only when the size actually changes. A size of 0 or less makes chunked
    // throw.
    this.pageSize = pageSize
  }

}
