/*
 * A progression of Int values. The constructor checks the step and moves the given end back to the
 * last value the step actually reaches, and every other member reads the three stored values. All
 * empty progressions compare equal and share one hash.
 */
package kotlin.J

/**
 * A progression of Int values from [t] to [S] by [J] (the base of the range J): the last value is
 * the last one the step reaches without passing the given end, so t(1, 10, 4) goes 1, 5, 9.
 */
open class t(start: Int, endInclusive: Int, step: Int) {
    private val first: Int = start
    private val last: Int
    private val step: Int = step

    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
        last = when {
            // Pulls the end back by how far it overshoots the step's grid counted from start: t(1,
            // 10, 4) gives 10 - mod(2 - 1, 4) = 9.
            step > 0 && start < endInclusive -> endInclusive - mod(mod(endInclusive, step) - mod(start, step), step)
            // The same for a falling step: t(10, 1, -4) gives 1 + mod(2 - 1, 4) = 2, so the values
            // are 10, 6, 2.
            step < 0 && start > endInclusive -> endInclusive + mod(mod(start, -step) - mod(endInclusive, -step), -step)
            else -> endInclusive
        }
    }

    /** The first value. */
    fun t(): Int = first

    /** The last value. */
    fun S(): Int = last

    /** The step. */
    fun J(): Int = step

    /** Whether the progression has no values. */
    open fun z(): Boolean = if (step > 0) first > last else first < last

    override fun equals(other: Any?): Boolean =
        other is t && (z() && other.z() || first == other.first && last == other.last && step == other.step)

    override fun hashCode(): Int = if (z()) -1 else 31 * (31 * first + last) + step

    override fun toString(): String = if (step > 0) "$first..$last step $step" else "$first downTo $last step ${-step}"

    companion object {
        /** The progression from [start] to [end] by [step]. */
        fun t(start: Int, end: Int, step: Int): t = kotlin.J.t(start, end, step)

        /**
         * A remainder that is never negative for a positive b: mod(-3, 4) is 1, where -3 % 4 is
         * -3.
         */
        private fun mod(a: Int, b: Int): Int = (a % b + b) % b
    }
}
