package timeline

/** The end of an effect's block on the timeline that a handle moves. */
enum class HandleSide {
    START,
    END
}
