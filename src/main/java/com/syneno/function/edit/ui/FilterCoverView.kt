/*
 * Overlays a view with one of three sub-layouts inflated from filter_cover_layout: a default
 * panel, a download panel, or a progress panel holding a ProgressBar capped at 100. The three
 * constructors do the same lookup and click wiring, so the view behaves the same whether it is
 * built in code or from XML. showState keeps exactly one panel visible for a recognised code, and
 * onFinishInflate selects the default panel. Only taps on the default panel are passed on, through
 * OnDefaultClickListener.
 */
package com.syneno.function.edit.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.syneno.R

class FilterCoverView : RelativeLayout, View.OnClickListener {
  /**
   * These codes, together with defaultState (0), are what showState compares against; any other
   * value leaves all three visibilities as they were.
   */
  private val downloadState = 1
  private val progressState = 2
  var mode = 0
  private var defaultState = 0
  private var view: View? = null
  private var defaultLayout: RelativeLayout? = null
  private var downloadLayout: RelativeLayout? = null
  private var progressLayout: RelativeLayout? = null
  private var progressBar: ProgressBar? = null
  var mDefaultClickListener: OnDefaultClickListener? = null
  var start = 0
  var second = 0

  constructor(context: Context) : super(context) {
    view = inflate(getContext(), R.layout.filter_cover_layout, this)
    defaultLayout = view?.findViewById(R.id.rl_filter_select_default)
    downloadLayout = view?.findViewById(R.id.rl_filter_select_download)
    progressLayout = view?.findViewById(R.id.rl_filter_select_progress_bar)
    progressBar = view?.findViewById(R.id.filter_select_progress_bar)
    progressBar?.max = 100
    // Setting a listener makes each panel clickable, so taps on the download and progress panels
    // are consumed here even though onClick does nothing with them.
    defaultLayout?.setOnClickListener(this)
    downloadLayout?.setOnClickListener(this)
    progressLayout?.setOnClickListener(this)
    mode = defaultState
    start = 10
    second = 30
  }

  constructor(context: Context,
      attrs: AttributeSet?) : super(context, attrs) {
    view = inflate(getContext(), R.layout.filter_cover_layout, this)
    defaultLayout = view?.findViewById(R.id.rl_filter_select_default)
    downloadLayout = view?.findViewById(R.id.rl_filter_select_download)
    progressLayout = view?.findViewById(R.id.rl_filter_select_progress_bar)
    progressBar = view?.findViewById(R.id.filter_select_progress_bar)
    progressBar?.max = 100
    defaultLayout?.setOnClickListener(this)
    downloadLayout?.setOnClickListener(this)
    progressLayout?.setOnClickListener(this)
    mode = defaultState
    start = 10
    second = 30
  }

  constructor(context: Context, attrs: AttributeSet?,
      defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    view = inflate(getContext(), R.layout.filter_cover_layout, this)
    defaultLayout = view?.findViewById(R.id.rl_filter_select_default)
    downloadLayout = view?.findViewById(R.id.rl_filter_select_download)
    progressLayout = view?.findViewById(R.id.rl_filter_select_progress_bar)
    progressBar = view?.findViewById(R.id.filter_select_progress_bar)
    progressBar?.max = 100
    defaultLayout?.setOnClickListener(this)
    downloadLayout?.setOnClickListener(this)
    progressLayout?.setOnClickListener(this)
    mode = defaultState
    start = 10
    second = 30
  }

  /**
   * The framework calls this after inflating the view from XML, once the child panels exist, so
   * the default panel is the one shown at that point.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    showState(defaultState)
  }

  private fun showState(state: Int) {
    if (state == defaultState) {
      // 默认状态
      defaultLayout?.visibility = View.VISIBLE
      downloadLayout?.visibility = View.GONE
      progressLayout?.visibility = View.GONE
    } else if (state == downloadState) {
      defaultLayout?.visibility = View.GONE
      downloadLayout?.visibility = View.VISIBLE
      progressLayout?.visibility = View.GONE
    } else if (state == progressState) {
      defaultLayout?.visibility = View.GONE
      downloadLayout?.visibility = View.GONE
      progressLayout?.visibility = View.VISIBLE
    }
  }

  /**
   * Dispatch is by the id of the tapped panel; only the default panel is forwarded, and a tap is
   * dropped while mDefaultClickListener is null.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.rl_filter_select_default -> {
        mDefaultClickListener?.onDefaultClick()
      }
    }
  }

  interface OnDefaultClickListener {
    fun onDefaultClick()
  }
}
