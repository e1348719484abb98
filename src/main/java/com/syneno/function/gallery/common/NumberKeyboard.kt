/*
 * Draws a phone-style keypad (digits 1–9, then 0 and X) as text inside outlined circles, with
 * positions computed once at construction from the screen size. onTouchEvent hands a press to
 * selectKeyAt, which maps it to a key through square hit boxes around the stored circle centres.
 * pressedX, pressedY, selectedKey and state are the state shared between touch handling and
 * onDraw, which uses them to paint the held key. Listener calls follow the gesture: onPress on a
 * down that hits a key, then onDelete or onNumber and onRelease on up, or onRelease alone on
 * cancel.
 */
package com.syneno.function.gallery.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.android.absbase.utils.DimenUtils

class NumberKeyboard @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : View(mContext, attrs, defStyleAttr) {

  val paint = Paint()
  private var cellSize = 0f
  private var rowTop = 0f
  private val columnX = FloatArray(3)
  private val rowY = FloatArray(4)

  private var pressedX = 0f
  private var pressedY = 0f
  /**
   * selectedKey is 0–9 for a digit, -2 for the X key and -1 when nothing is hit; state is 0 while
   * a key is held, 1 on release and -1 after reset.
   */
  private var selectedKey = -1
  private var state = -1

  /**
   * hitRadius truncates radius to whole pixels and serves as the half-width of every key's square
   * hit box in selectKeyAt.
   */
  private val radius = DimenUtils.dpToPxFloat(30f)
  private val offsetY = DimenUtils.dpToPx(7.5f)
  private val padding = DimenUtils.dpToPx(5f)
  private val hitRadius = radius.toInt()

  /**
   * Read from the display metrics on each access, so the keypad is sized to the whole screen
   * rather than to this view's measured bounds.
   */
  private val windowHeight: Int
    get() {
      val resources = context.resources
      return resources.displayMetrics.heightPixels
    }

  private val windowWidth: Int
    get() {
      val resources = context.resources
      return resources.displayMetrics.widthPixels
    }

  init {
    initLayout(context)
  }

  /**
   * Runs once, from init. On a 1080x1920 screen cellSize is 1080/4 = 270 and rowTop is (1920 -
   * 640)/2 = 640, so column centres are 270, 540 and 810 plus padding and row centres are 640,
   * 910, 1180 and 1450 minus offsetY. The integer division happens before the conversion to Float.
   */
  private fun initLayout(context: Context) {
    cellSize = (windowWidth / 4).toFloat()
    rowTop = ((windowHeight - windowHeight / 3) / 2).toFloat()
    this.columnX[0] = cellSize + padding
    this.columnX[1] = cellSize * 2 + padding
    this.columnX[2] = cellSize * 3 + padding
    this.rowY[0] = rowTop - offsetY
    this.rowY[1] = rowTop + cellSize - offsetY
    this.rowY[2] = rowTop + cellSize * 2 - offsetY
    this.rowY[3] = rowTop + cellSize * 3 - offsetY
  }

  interface OnNumberClickListener {
    fun onPress()
    fun onDelete()
    fun onNumber(number: Int)
    fun onRelease()
  }

  private var numberClickListener: OnNumberClickListener? = null

  fun setOnNumberClick(onNumberClick: OnNumberClickListener) {
    this.numberClickListener = onNumberClick
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Resetting first keeps the centred alignment and colours set for the pressed key from
    // carrying into the next frame's digits.
    paint.reset()
    paint.color = Color.WHITE
    paint.textSize = DimenUtils.dpToPxFloat(20f)
    paint.strokeWidth = 2f

    // Digits are drawn with their left baseline corner at multiples of cellSize; the circles below
    // are shifted by +padding and -offsetY so they sit around each glyph.
    canvas.drawText("1", cellSize, rowTop, paint)
    canvas.drawText("2", cellSize * 2, rowTop, paint)
    canvas.drawText("3", cellSize * 3, rowTop, paint)

    canvas.drawText("4", cellSize, rowTop + cellSize, paint)
    canvas.drawText("5", cellSize * 2, rowTop + cellSize, paint)
    canvas.drawText("6", cellSize * 3, rowTop + cellSize, paint)

    canvas.drawText("7", cellSize, rowTop + cellSize * 2, paint)
    canvas.drawText("8", cellSize * 2, rowTop + cellSize * 2, paint)
    canvas.drawText("9", cellSize * 3, rowTop + cellSize * 2, paint)

    canvas.drawText("0", cellSize * 2, rowTop + cellSize * 3, paint)
    canvas.drawText("X", cellSize * 3, rowTop + cellSize * 3, paint)

    paint.color = Color.WHITE
    paint.isAntiAlias = true
    paint.style = Paint.Style.STROKE

    canvas.drawCircle(cellSize + padding, rowTop - offsetY, radius, paint)
    canvas.drawCircle(cellSize * 2 + padding, rowTop - offsetY, radius, paint)
    canvas.drawCircle(cellSize * 3 + padding, rowTop - offsetY, radius, paint)

    canvas.drawCircle(cellSize + padding, rowTop + cellSize - offsetY, radius, paint)
    canvas.drawCircle(cellSize * 2 + padding, rowTop + cellSize - offsetY, radius, paint)
    canvas.drawCircle(cellSize * 3 + padding, rowTop + cellSize - offsetY, radius, paint)

    canvas.drawCircle(cellSize + padding, rowTop + cellSize * 2 - offsetY, radius, paint)
    canvas.drawCircle(cellSize * 2 + padding, rowTop + cellSize * 2 - offsetY, radius, paint)
    canvas.drawCircle(cellSize * 3 + padding, rowTop + cellSize * 2 - offsetY, radius, paint)

    canvas.drawCircle(cellSize * 2 + padding, rowTop + cellSize * 3 - offsetY, radius, paint)
    canvas.drawCircle(cellSize * 3 + padding, rowTop + cellSize * 3 - offsetY, radius, paint)

    paint.color = Color.BLACK
    paint.style = Paint.Style.FILL_AND_STROKE

    // A highlight is drawn only after selectKeyAt has set both coordinates; zero in either one
    // means no key centre was hit.
    if (pressedX > 0 && pressedY > 0) {

      // State 0 fills the circle white and redraws the key's number centred in black; state 1
      // draws an outline and clears the coordinates so the following frame shows no highlight.
      if (state == 0) {

        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL_AND_STROKE

        canvas.drawCircle(pressedX, pressedY, radius, paint)

        paint.textAlign = Paint.Align.CENTER
        paint.color = Color.BLACK
        canvas.drawText("" + selectedKey, pressedX, pressedY + DimenUtils.dpToPx(10f), paint)

      } else if (state == 1) {

        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(pressedX, pressedY, radius, paint)

        pressedX = 0f
        pressedY = 0f
      }
    }
  }

  /**
   * Returning true for down, up and cancel keeps the gesture routed to this view; other actions,
   * such as moves, return false and change nothing.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val touchX = event.x
    val touchY = event.y

    var isHandle = true
    val listener = numberClickListener

    when (event.action) {

      MotionEvent.ACTION_DOWN -> {
        // onPress fires only when the down landed on a key, X included.
        selectKeyAt(touchX, touchY)
        if (listener != null && selectedKey != -1) {
          listener.onPress()
        }
      }
      MotionEvent.ACTION_CANCEL -> {
        reset()
        listener?.onRelease()
      }

      MotionEvent.ACTION_UP -> {
        // With a listener set, X (-2) triggers onDelete, a digit triggers onNumber, and onRelease
        // follows in either case; reset then clears the selection for the next press.
        state = 1
        invalidate()
        if (listener != null) {
          if (selectedKey == -2) {
            listener.onDelete()
          } else if (selectedKey != -1) {
            listener.onNumber(selectedKey)
          }
          listener.onRelease()
        }
        reset()
      }

      else -> {
        isHandle = false
      }
    }
    return isHandle
  }

  private fun reset() {
    pressedX = 0f
    pressedY = 0f
    state = -1
    selectedKey = -1
  }

  /**
   * The column is tested first, then the rows within that column, each against a square of side
   * 2*hitRadius around the stored centres. The first column has no fourth row because no key is
   * drawn there. A press between boxes keeps the -1 that reset left in selectedKey.
   */
  private fun selectKeyAt(touchX: Float, touchY: Float) {
    if (touchX >= columnX[0] - hitRadius && touchX <= columnX[0] + hitRadius) {
      pressedX = columnX[0]
      if (touchY >= rowY[0] - hitRadius && touchY <= rowY[0] + hitRadius) {
        pressedY = rowY[0]
        selectedKey = 1
      } else if (touchY >= rowY[1] - hitRadius && touchY <= rowY[1] + hitRadius) {
        pressedY = rowY[1]
        selectedKey = 4
      } else if (touchY >= rowY[2] - hitRadius && touchY <= rowY[2] + hitRadius) {
        pressedY = rowY[2]
        selectedKey = 7
      }
    } else if (touchX >= columnX[1] - hitRadius && touchX <= columnX[1] + hitRadius) {
      pressedX = columnX[1]
      if (touchY >= rowY[0] - hitRadius && touchY <= rowY[0] + hitRadius) {
        pressedY = rowY[0]
        selectedKey = 2
      } else if (touchY >= rowY[1] - hitRadius && touchY <= rowY[1] + hitRadius) {
        pressedY = rowY[1]
        selectedKey = 5
      } else if (touchY >= rowY[2] - hitRadius && touchY <= rowY[2] + hitRadius) {
        pressedY = rowY[2]
        selectedKey = 8
      } else if (touchY >= rowY[3] - hitRadius && touchY <= rowY[3] + hitRadius) {
        pressedY = rowY[3]
        selectedKey = 0
      }
    } else if (touchX >= columnX[2] - hitRadius && touchX <= columnX[2] + hitRadius) {
      // In this column the fourth row is X; that branch leaves pressedY untouched, so after a
      // reset it stays 0 and onDraw skips the filled highlight for X.
      pressedX = columnX[2]
      if (touchY >= rowY[0] - hitRadius && touchY <= rowY[0] + hitRadius) {
        pressedY = rowY[0]
        selectedKey = 3
      } else if (touchY >= rowY[1] - hitRadius && touchY <= rowY[1] + hitRadius) {
        pressedY = rowY[1]
        selectedKey = 6
      } else if (touchY >= rowY[2] - hitRadius && touchY <= rowY[2] + hitRadius) {
        pressedY = rowY[2]
        selectedKey = 9
      } else if (touchY >= rowY[3] - hitRadius && touchY <= rowY[3] + hitRadius) {
        // -2 marks the "X" (delete) key
        selectedKey = -2
      }
    }
    // This is set even when no key was hit, so every down triggers a redraw.
    state = 0
    invalidate()
  }
}
