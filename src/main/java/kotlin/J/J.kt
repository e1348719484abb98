package kotlin.J

class J(start: Int, endInclusive: Int) : kotlin.J.t(start, endInclusive, 1) {

    public fun v(): Int = t()
    public fun Y(): Int = S()

    /**
     * Checks if the range is empty.
     *
     * The range is empty if its start value is greater than the end value.
     */
    override fun z(): Boolean = t() > S()

    /**
     * All empty instances are equal whatever their bounds, so J(1, 0) equals J(5, 2).
     */
    override fun equals(other: Any?): Boolean =
        other is J && (z() && other.z() ||
                t() == other.t() &&
                S() == other.S())

    /**
     * Every empty instance hashes to -1 to stay consistent with equals; J(2, 5) hashes to 31 * 2 +
     * 5 = 67.
     */
    override fun hashCode(): Int =
        if (z()) -1 else (31 * t() + S())

    override fun toString(): String = "${t()}..${S()}"

    companion object t {
        /** An empty range of values of type Int. */
        private val J_4 = J(1, 0)

        fun t(): J = J_4
    }
}
