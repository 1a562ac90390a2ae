package model;

/**
 * Two values kept together, e.g. an x/y position or a DMX start/end range.
 */
public class Pair<F, S>
{
    private final F first;
    private final S second;

    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }
}
