// Stand-in for REI's API: the alternatives of one slot.
package me.shedaniel.rei.api.common.entry;

import java.util.ArrayList;

/**
 * A mutable list here; REI's EntryIngredient is an immutable list.
 */
public final class EntryIngredient extends ArrayList<EntryStack<?>> {}
