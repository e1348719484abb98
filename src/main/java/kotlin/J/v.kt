package kotlin.J

/** Checks that step is positive. */
fun t(isPositive: Boolean, step: Number) {
    // step is only used in the message; the check relies on isPositive alone.
    if (!isPositive) throw IllegalArgumentException("Step must be positive, was: $step.")
}
