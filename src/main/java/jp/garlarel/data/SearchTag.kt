/*
 * Pairs a label and click listener with an integer key, REMOVE or CHANGE.
 */
package jp.garlarel.data

import android.view.View

class SearchTag(val clickKey: Int, val label: String, val listener: View.OnClickListener) {
    companion object {
        const val REMOVE = 0
        const val CHANGE = 1
    }
}
