package app.video.pager

/** Compares IDs of videos based on the order to an initial list of IDs. */
class VideoOrderComparator(private val originalList: List<Long>): Comparator<Long> {

  override fun compare(a: Long, b: Long): Int {
    // indexOf is linear, so sorting n ids costs O(n² log n).
    val aIdx = originalList.indexOf(a)
    val bIdx = originalList.indexOf(b)
    return when {
      // Known IDs keep their previous relative order and come before unknown ones. Unknown IDs
      // sort by value, so with [7, 3] the input 5, 3, 7 becomes 7, 3, 5.
      aIdx >= 0 && bIdx >= 0 -> aIdx.compareTo(bIdx)
      aIdx >= 0 -> -1
      bIdx >= 0 -> 1
      else -> a.compareTo(b)
    }
  }

}
